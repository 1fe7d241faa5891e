/*
 * Form screen for adding one ad. The user types a title and a link, and picks a single photo with
 * the photo picker; the picked file path lands in the photo field. submit checks the three inputs
 * in order, compresses the photo to JPEG and builds a JSON upload request with the token, the
 * file's size, its MD5 and its path, plus the title, link and adType. UploadTask sends the request
 * while a horizontal progress dialog follows its progress. When the server reports success, the
 * activity sets result code 3 and finishes; the ad list waits for that code to reload.
 */
package com.manager.farmer.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import cn.valretra.androidcore.base.BaseActivity;
import com.pxyjioq.iiu.R;

import app.loading.LoadingDialog;
import app.ui.Toaster;
import app.util.AlertHelper;
import app.util.FileUtils;
import app.util.UploadTask;
import app.util.UserStore;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened for a result by the ad list, with the ad kind passed in the "Type" extra.
 */
public class addAD extends BaseActivity implements View.OnClickListener {
    // common
    public Context context;
    public LoadingDialog loadingDialog;
    public UserStore userSession;

    public Toolbar toolbar;
    public EditText titleEdit;
    public EditText photoEdit;
    public EditText urlEdit;

    public FloatingActionButton submitButton;
    /**
     * Stays 0 when the "Type" extra is missing; 1 and 2 each pick a toolbar title in onCreate, and
     * any value is sent unchanged as ADType.
     */
    public int adType = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 11 matches the picker launch in onClick. The picker is limited to one
            // photo, so only the first path is taken, and submit later reads it back from the
            // field.
            if (requestCode == 11) {
                ArrayList<String> photos = data.getStringArrayListExtra("select_result");
                String imageFile = photos.get(0);
                photoEdit.setText(imageFile);

            } else if (requestCode == 22) {
                data.getStringArrayListExtra("preview_result");
            }
        }
    }

    @Override
    public void onClick(View sender) {
        int sender_id = sender.getId();
        // The photo field cannot take focus, so a tap reaches this click handler instead of
        // opening the keyboard.
        if (sender_id == R.id.activity_add_ad_EditText_photo) {
            PhotoPickerIntent intent = new PhotoPickerIntent(context);
            intent.setSelectModel(SelectModel.SINGLE);
            // Camera capture is hidden and at most one photo can be picked, matching the
            // single-path handling in onActivityResult.
            intent.setShowCarema(false);
            intent.setMaxTotal(1);
            startActivityForResult(intent, 11);

        } else if (sender_id == R.id.activity_add_ad_FloatingActionButton) {
            submit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ad);
        initViews();

        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        // Extra key "Type" is the one agentADList puts when it opens this screen.
        adType = getIntent().getIntExtra("Type", 0);
        if (adType == 1) {
            getSupportActionBar().setTitle("添加轮播广告");
        } else if (adType == 2) {
            getSupportActionBar().setTitle("添加广告");
        }
    }

    // 初始化控件
    public void initViews() {
        context = this;
        userSession = new UserStore(this);
        loadingDialog = new LoadingDialog(context, R.style.CustomDialog);

        toolbar = findView(R.id.activity_add_ad_Toolbar);
        titleEdit = findView(R.id.activity_add_ad_EditText_title);
        photoEdit = findView(R.id.activity_add_ad_EditText_photo);
        urlEdit = findView(R.id.activity_add_ad_EditText_url);

        submitButton = findView(R.id.activity_add_ad_FloatingActionButton);

        // The field can't be typed into, so its text only ever comes from the picker result.
        photoEdit.setFocusable(false);
        photoEdit.setFocusableInTouchMode(false);

        photoEdit.setOnClickListener(this);
        submitButton.setOnClickListener(this);


    }

    // 提交
    public void submit() {
        String title = titleEdit.getText().toString();
        String photo = photoEdit.getText().toString();
        String url = urlEdit.getText().toString();

        // The checks run in order (title, photo file, link); the first one that fails shows a
        // toast and nothing is uploaded.
        if (title.isEmpty()) {
            Toaster.show("标题不能为空");

        } else {
            // Rejects a path that no longer points to an existing file, for example an image
            // deleted after it was picked.
            if (!(new File(photo)).exists()) {
                Toaster.show("图片不存在");

            } else {
                // startsWith("http") also accepts "https" links.
                if (url.isEmpty() || !url.startsWith("http")) {
                    Toaster.show("跳转链接不能为空,且以http开头");
                } else {
                    try {
                        // The dialog is built here but shown only from onStart. Its maximum of 100
                        // means values from onProgress are read as percentages.
                        ProgressDialog progressDialog = new ProgressDialog(context);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage("正在上传");
                        progressDialog.setMax(100);

                        // The photo is re-encoded as quality-80 JPEG into a "jpg" folder under the
                        // app cache. This compressed copy, not the picked original, is what gets
                        // measured, hashed and uploaded.
                        Compressor compressor = new Compressor(context);
                        compressor.setQuality(80);
                        compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
                        compressor.setDestinationDirectoryPath(getCacheDir() + "/jpg");
                        File compressedFile = compressor.compressToFile(new File(photo));
                        JSONObject jsonObject = new JSONObject();
                        // Request type 2074 with the session token; Length and MD5 describe the
                        // compressed file, so the receiving side can check what arrives.
                        jsonObject.put("Type", 2074);
                        jsonObject.put("Token", userSession.getToken());
                        jsonObject.put("Length", compressedFile.length());
                        jsonObject.put("MD5", FileUtils.fileMd5(compressedFile.getAbsolutePath()));
                        jsonObject.put("File", compressedFile.getAbsolutePath());

                        jsonObject.put("Title", title);
                        jsonObject.put("Url", url);
                        // ADType makes the new ad show up in the list it was added from.
                        jsonObject.put("ADType", adType);

                        new UploadTask(context, jsonObject, new UploadTask.UploadCallback() {
                            @Override
                            public void onStart() {
                                progressDialog.show();
                            }

                            @Override
                            public void onProgress(int progress) {
                                progressDialog.setProgress(progress);
                            }

                            @Override
                            public void onSuccess(String response) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    // On success, result code 3 tells agentADList (request code
                                    // 10) to reload its list before this screen closes.
                                    if (object.getBoolean("result")) {
                                        Toaster.show("添加成功");
                                        setResult(3);
                                        finish();
                                    } else {
                                        // When the server refuses, its own "msg" text is shown in
                                        // an alert.
                                        new AlertHelper(context, object.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    // A reply that is not JSON, or that lacks "result", ends up
                                    // here.
                                    e.printStackTrace();
                                    new AlertHelper(context, "服务器繁忙");
                                }
                            }

                            @Override
                            public void onError(String message) {
                                new AlertHelper(context, "网络连接失败：" + message);
                            }

                            @Override
                            public void onFinish() {
                                // Both dialogs are dismissed once the upload finishes.
                                progressDialog.dismiss();
                                loadingDialog.dismiss();
                            }

                        });
                    } catch (Exception e) {
                        // Catches failures from compression, MD5 hashing or JSON building before
                        // any upload starts, and puts the exception text in the alert.
                        new AlertHelper(context, "操作失败：" + e);
                    }
                }
            }
        }
    }
}
