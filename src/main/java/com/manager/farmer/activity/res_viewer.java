/*
 * Shows one resource and lets the member download it once bought, buy it otherwise, open its
 * screenshots full size, or, as an admin, edit it. onCreate shows the name and icon from the
 * extras at once, then loadDetail asks the server for the full detail. Both requests go through
 * send, whose reply handler either redraws the screen with showDetail or, after a purchase,
 * reloads the detail and the member data. url and bought are set by showDetail and read by the
 * download button. photos is rebuilt by showDetail and handed whole to photo_view.
 */
package com.manager.farmer.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.pxyjioq.iiu.R;

import cn.valretra.androidcore.base.BaseActivity;

import app.callback.TaskCallback;
import app.ui.Toaster;
import app.util.ApiRequest;
import app.util.ListParser;
import app.util.UserStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One resource, opened from the lists with extras ID, Name and Icon: its detail from the server
 * (Type 2011) with its screenshots; a screenshot opens photo_view, and an admin reaches editApp.
 * A paid app not yet bought is bought from the balance (Type 2013, this server's choice).
 */
public class res_viewer extends BaseActivity {

    public UserStore userStore;
    public String id;
    /**
     * Empty until a detail arrives; opened by the download button only when bought is true.
     */
    public String url = "";
    /**
     * Set from isBought by showDetail; decides whether the button downloads or asks to buy.
     */
    public boolean bought;
    /**
     * Full screenshot URLs in display order; a thumbnail's index is its page in photo_view.
     */
    public ArrayList<String> photos = new ArrayList<>();

    public ImageView iconView;
    public TextView nameView;
    public TextView infoView;
    public TextView contentView;
    public LinearLayout photosView;
    public Button downloadButton;
    public Button editButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_res_viewer);
        userStore = new UserStore(this);
        id = getIntent().getStringExtra("ID");

        iconView = findView(R.id.activity_res_viewer_ImageView_icon);
        nameView = findView(R.id.activity_res_viewer_TextView_name);
        infoView = findView(R.id.activity_res_viewer_TextView_info);
        contentView = findView(R.id.activity_res_viewer_TextView_content);
        photosView = findView(R.id.activity_res_viewer_LinearLayout_photos);
        downloadButton = findView(R.id.activity_res_viewer_Button_download);
        editButton = findView(R.id.activity_res_viewer_Button_edit);

        nameView.setText(getIntent().getStringExtra("Name"));
        Glide.with(this).load(getIntent().getStringExtra("Icon")).into(iconView);
        // Disabled until showDetail has set url and bought, so a tap cannot act on the defaults.
        downloadButton.setEnabled(false);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bought app opens url with ACTION_VIEW, so the download is left to whichever
                // app handles the link.
                if (bought) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return;
                }
                // Buying needs confirmation: only the positive button calls buy, and the negative
                // one just closes the dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(res_viewer.this);
                dialog.setTitle("温馨提示");
                dialog.setMessage("你确定要购买吗？");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buy();
                    }
                });
                dialog.setNegativeButton("取消", null);
                dialog.create().show();
            }
        });
        // Non-admins do not see the edit button at all, since it is set to GONE rather than
        // disabled.
        editButton.setVisibility(userStore.isAdmin() ? View.VISIBLE : View.GONE);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(res_viewer.this, editApp.class);
                intent.putExtra("ID", id);
                startActivity(intent);
            }
        });
        // Requested last, after every view and listener exists, so showDetail has all the views it
        // writes to.
        loadDetail();
    }

    public void loadDetail() {
        send(2011);
    }

    /** Buys this app from the balance; on success the detail and the member data reload. */
    public void buy() {
        send(2013);
    }

    /** One request about this app: its detail (2011) or its purchase (2013). */
    public void send(final int type) {
        try {
            JSONObject request = new JSONObject();
            request.put("Type", type);
            request.put("Token", userStore.getToken());
            request.put("ID", id);
            new ApiRequest(this, request, new TaskCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onMessage(String result) {
                    Toaster.show("网络连接失败");
                }

                @Override
                public void onReply(String result) {
                    try {
                        JSONObject reply = new JSONObject(result);
                        // A purchase shows the server's msg whether it succeeded or not, while a
                        // detail request shows it only on failure. optString gives empty text when
                        // msg is missing.
                        if (type == 2013 || !reply.getBoolean("result")) {
                            Toaster.show(reply.optString("msg"));
                        }
                        if (!reply.getBoolean("result")) {
                            return;
                        }
                        // After a successful purchase the detail is reloaded, which updates bought
                        // and the button, and the member data is refreshed through UserStore.
                        if (type == 2013) {
                            loadDetail();
                            userStore.refreshUserInfo(false, null);
                        } else {
                            showDetail(reply);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toaster.show("服务器繁忙");
                    }
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }
    }

    public void showDetail(JSONObject detail) throws JSONException {
        nameView.setText(detail.getString("Name"));
        Glide.with(this).load(detail.getString("Icon")).into(iconView);
        // UpdateTime is shown when present, else CreateTime. The getString fallback is evaluated
        // before optString runs, so a detail without CreateTime throws even when it has
        // UpdateTime.
        infoView.setText("版本：" + detail.getString("VersionName") + "\n大小：" + detail.getString("Size")
                + "\n价格：" + detail.getString("Money") + "元\n更新时间：" + detail.optString("UpdateTime", detail.getString("CreateTime")));
        contentView.setText(detail.getString("Content"));
        url = detail.getString("Url");
        bought = detail.getBoolean("isBought");
        // Disabled only when the app is bought and has no url. For example, bought true with url
        // "" gives false, while an unbought app stays enabled so it can be bought.
        downloadButton.setEnabled(!bought || url.length() > 0);
        downloadButton.setText(bought ? "下载" : "购买（" + detail.getString("Money") + "元）");

        // Each screenshot URL is this base, built from the server host and the app's PakName,
        // followed by one file name from Photos.
        String base = "http://" + UserStore.getServerHost() + "/apk/" + detail.getString("PakName") + "/img/";
        // Clears both the URLs and the thumbnails first, so a reload such as the one after a
        // purchase does not double them.
        photos.clear();
        photosView.removeAllViews();
        List<String> names = ListParser.parse(detail.getString("Photos"));
        // 200 dp in pixels; at density 3 that is 600 px, and the right margin below is 600 / 20 =
        // 30 px.
        int height = (int) (200 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < names.size(); i++) {
            photos.add(base + names.get(i));
            // A final copy of i lets each listener open photo_view at its own thumbnail.
            final int position = i;
            ImageView photo = new ImageView(this);
            // With a fixed height and a wrap-content width, adjustViewBounds lets each thumbnail
            // take the width its aspect ratio needs.
            photo.setAdjustViewBounds(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
            params.rightMargin = height / 20;
            photosView.addView(photo, params);
            Glide.with(this).load(photos.get(i)).into(photo);
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(res_viewer.this, photo_view.class);
                    // The whole list is passed, so photo_view can page through every screenshot
                    // starting from the one tapped.
                    intent.putExtra("extra_photos", photos);
                    intent.putExtra("extra_current_item", position);
                    startActivity(intent);
                }
            });
        }
    }
}
