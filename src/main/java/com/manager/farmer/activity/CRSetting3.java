/*
 * Lets a user edit a popup configuration and store it on a server. On create, the views are bound,
 * then a token-carrying request loads the saved configuration as KeyValueConfig text and fills the
 * form, and when that request finishes a second request fills four link buttons. The floating
 * button serializes every form field through KeyValueConfig and sends it back with the token, and
 * a success reply closes the screen. One menu entry previews the current form through
 * ShareDialog2, and another fetches a notice and shows it in an alert. Every request shares one
 * loading dialog, and a session without valid VIP status gets some fields locked after a load.
 */
package com.manager.farmer.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import cn.valretra.androidcore.base.BaseActivity;
import com.pxyjioq.iiu.R;

import app.share.ShareDialog2;
import app.manager.common.dialog.ColorPicker;
import app.callback.TaskCallback;
import app.loading.LoadingDialog;
import app.ui.Toaster;
import app.util.AlertHelper;
import app.util.ApiRequest;
import app.util.KeyValueConfig;
import app.util.UrlOpener;
import app.util.UserStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRSetting3 extends BaseActivity {
    /**
     * Set to this activity in initViews; every request, dialog and picker built here uses it, so
     * initViews must run before any of them.
     */
    public Context context;
    /**
     * Supplies the token sent by loadConfig and saveConfig and the VIP check used by
     * applyVipRestrictions.
     */
    public UserStore session;
    /**
     * A single dialog shared by all four request methods: each shows it in onStart and dismisses
     * it in onFinish, which is why loadButtons is started only from loadConfig's onFinish.
     */
    public LoadingDialog loadingDialog;

    public FloatingActionButton fab;

    /**
     * The form fields below map one-to-one onto keys written by buildConfigString and read by
     * applyConfig, so adding a field means changing initViews, both of those methods and the
     * layout.
     */
    public EditText title;
    public EditText logoUrl;
    public EditText content;
    public SwitchCompat showQQGroup;
    public EditText joinGroupBtnName;
    public EditText QQGroupKey;
    public SwitchCompat showQQ;
    public EditText joinQQBtnName;
    public EditText QQNum;
    public SwitchCompat showUrl;
    public EditText openUrlBtnName;
    public EditText url;
    /**
     * These five color fields get tap listeners in onCreate that open a ColorPicker attached to
     * the tapped field.
     */
    public EditText bgColor;
    public EditText titleBgColor;
    public EditText titleFontColor;
    public EditText contentFontColor;
    public EditText btnColor;

    public SwitchCompat isSharing;
    public EditText shareSum;
    public EditText shareContent;


    public SwitchCompat canCancel;
    public SwitchCompat oneDayOneTip;
    public SwitchCompat hideEnterBtn;
    public SwitchCompat visibleContentBorder;
    public SwitchCompat closeAnim;

    public SwitchCompat isCustomTime;
    /**
     * Filled with "0" when the loaded configuration has no customTime key.
     */
    public EditText customTime;

    public EditText ad1;
    public EditText adUrl1;
    /**
     * For a session without valid VIP status this second ad pair is disabled and overwritten with
     * a notice after a load.
     */
    public EditText ad2;
    public EditText adUrl2;

    /**
     * Filled from positions 5 to 8 of the list returned by the button request, in that order.
     */
    public TextView btn1;
    public TextView btn2;
    public TextView btn3;
    public TextView btn4;
    /**
     * Counts failed button requests; retrying stops once it reaches 3 and nothing resets it, so
     * the screen makes at most three attempts: failures one and two retry, failure three stops.
     */
    public int buttonRetries = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findView call looks up a view in
        // it.
        setContentView(R.layout.activity_crsetting3);

        // Binds every field and creates the shared context, session and dialog; each later step in
        // onCreate dereferences them.
        initViews();

        Toolbar toolbar = findViewById(R.id.activity_crsetting3_toolbar);
        toolbar.setTitle("模式三");
        toolbar.setTitleTextColor(Color.WHITE);
        initToolbar(toolbar);


        // Tapping the floating button sends the whole form through saveConfig.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveConfig();
            }
        });
        // Starts the load chain: the configuration first, then the link buttons from that
        // request's onFinish.
        loadConfig();

        // colors
        attachColorPicker(bgColor);
        attachColorPicker(titleBgColor);
        attachColorPicker(titleFontColor);
        attachColorPicker(contentFontColor);
        attachColorPicker(btnColor);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mode2_menu, m);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The preview is built from the current, possibly unsaved, form values; any exception
            // while building it is shown as a toast instead of ending the screen.
            case R.id.action_mode2_demo:
                try {
                    new ShareDialog2(context, buildConfigString());
                } catch (Exception ex) {
                    Toaster.show(ex.toString());
                }
                break;
            case R.id.action_mode2_description:
                // The notice is fetched from the server on every selection, not cached.
                showNotice();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends request type 2032 with the session token; the reply is JSON with a boolean result and
     * a value string holding the KeyValueConfig text.
     */
    public void loadConfig() {
        try {
            JSONObject json = new JSONObject();
            json.put("Type", 2032);
            json.put("Token", session.getToken());

            new ApiRequest(context, json, new TaskCallback() {
                @Override
                public void onReply(String data) {
                    // A reply whose result is true is the success path here.
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.getBoolean("result")) {
                            String value = json.getString("value");
                            // A value of 10 characters or fewer is ignored and the form keeps its
                            // layout defaults, e.g. "" or a 10-character string is skipped while
                            // an 11-character one goes to applyConfig; in the skipped case the VIP
                            // restrictions are not applied either.
                            if (value.length() > 10) {
                                applyConfig(value);
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged; the form stays as laid out and button
                        // loading still follows from onFinish.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMessage(String message) {
                    // A network failure closes the screen, since nothing was loaded to edit.
                    Toaster.show("网络连接失败");
                    finish();
                }

                @Override
                public void onStart() {
                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                    // Buttons are requested only after this request has finished, so the two
                    // requests never show the shared loadingDialog at the same time; not once a
                    // failure has closed the screen.
                    if (!isFinishing()) {
                        loadButtons();
                    }
                }
            });
        } catch (Exception ex) {
            // Reached when building or sending the request throws; unlike onMessage this path
            // leaves the screen open.
            Toaster.show("网络连接失败");
        }
    }

    public final void loadButtons() {
        try {
            JSONObject json = new JSONObject();
            // Request type 2091 carries no token; the reply's data array is read at fixed
            // positions.
            json.put("Type", 2091);


            new ApiRequest(context, json, new TaskCallback() {
                @Override
                public void onReply(String data) {
                    try {
                        JSONObject reply = new JSONObject(data);
                        if (reply.getBoolean("result")) {
                            // Each of the four bindings is attempted on its own, so an array
                            // shorter than nine entries or an entry missing Name or Url leaves
                            // just that button unchanged.
                            JSONArray values = reply.getJSONArray("data");

                            bindButtonFor(values, 5, btn1);
                            bindButtonFor(values, 6, btn2);
                            bindButtonFor(values, 7, btn3);
                            bindButtonFor(values, 8, btn4);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        // A reply that cannot be parsed shows a busy-server toast and is not
                        // retried; only network failures reach the retry below.
                        Toaster.show("服务器繁忙");
                    }
                }

                @Override
                public void onMessage(String message) {
                    Toaster.show("网络连接失败");
                    // A network failure re-issues the same request a few times while the screen
                    // is open.
                    if (!isFinishing() && ++buttonRetries < 3) {
                        loadButtons();
                    }
                }

                @Override
                public void onStart() {
                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }
            });
        } catch (Exception ex) {
            Toaster.show("网络连接失败");
        }
    }

    /**
     * Reads Name and Url from the object at pos, shows the name as the button text and opens the
     * url on tap through UrlOpener. Any failure, such as an index out of range or a missing key,
     * is logged and leaves the button's text and listener as they were.
     */
    public final void bindButtonFor(JSONArray values, final int pos, TextView button) {
        try {
            final String name = values.getJSONObject(pos).getString("Name");
            final String url = values.getJSONObject(pos).getString("Url");
            button.setText(name);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlOpener.open(context, url);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every form field and writes it under its KeyValueConfig key, switches through
     * setBoolean and texts through setValue, returning the serialized text used both for saving
     * and for the menu preview. The keys must match those read in applyConfig character for
     * character, or a saved value will not come back on load.
     */
    public String buildConfigString() {
        String strTitle = title.getText().toString();
        String strLogoUrl = logoUrl.getText().toString();
        // Line breaks are stored as the three letters nnn, e.g. "Hi\nthere" becomes "Hinnnthere";
        // the share text below gets the same encoding.
        String strContent = content.getText().toString().replace("\n", "nnn");
        boolean bShowQQGroup = showQQGroup.isChecked();
        String strJoinGroupBtnName = joinGroupBtnName.getText().toString();
        String strQQGroupKey = QQGroupKey.getText().toString();
        boolean bShowQQ = showQQ.isChecked();
        String strJoinQQBtnName = joinQQBtnName.getText().toString();
        String strQQNum = QQNum.getText().toString();
        boolean bShowUrl = showUrl.isChecked();
        String strOpenUrlBtnName = openUrlBtnName.getText().toString();
        String strUrl = url.getText().toString();
        String strBgColor = bgColor.getText().toString();
        String strTitleBgColor = titleBgColor.getText().toString();
        String strTitleFontColor = titleFontColor.getText().toString();
        String strContentFontColor = contentFontColor.getText().toString();
        String strBtnColor = btnColor.getText().toString();

        boolean bIsSharing = isSharing.isChecked();
        String strShareSum = shareSum.getText().toString();
        String strShareContent = shareContent.getText().toString().replace("\n", "nnn");

        boolean bCanCancel = canCancel.isChecked();
        boolean bOneDayOneTip = oneDayOneTip.isChecked();
        boolean bHideEnterBtn = hideEnterBtn.isChecked();
        boolean bVisibleContentBorder = visibleContentBorder.isChecked();

        boolean bCloseAnim = closeAnim.isChecked();

        boolean bIsCustomTime = isCustomTime.isChecked();
        String strCustomTime = customTime.getText().toString();

        KeyValueConfig config = new KeyValueConfig();
        // This on/off key has no form control and is written as on in every saved configuration.
        config.setValue("开关", "开");
        config.setValue("标题", strTitle);
        config.setValue("图标地址", strLogoUrl);
        config.setValue("广告语", strContent);
        config.setBoolean("是否显示加QQ群按钮", bShowQQGroup);
        config.setValue("加入QQ群按钮名称", strJoinGroupBtnName);
        config.setValue("QQ群Key或者加群链接", strQQGroupKey);
        config.setBoolean("是否显示加QQ按钮", bShowQQ);
        config.setValue("加QQ按钮名称", strJoinQQBtnName);
        config.setValue("QQ", strQQNum);
        config.setBoolean("是否显示打开网址按钮", bShowUrl);
        config.setValue("打开网址按钮名称", strOpenUrlBtnName);
        config.setValue("网址", strUrl);
        config.setValue("弹窗背景颜色", strBgColor);
        config.setValue("标题背景颜色", strTitleBgColor);
        config.setValue("标题字体颜色", strTitleFontColor);
        config.setValue("广告语字体颜色", strContentFontColor);
        config.setValue("按钮颜色", strBtnColor);
        config.setBoolean("是否使用分享功能", bIsSharing);
        config.setValue("分享次数", strShareSum);
        config.setValue("分享内容", strShareContent);
        config.setBoolean("是否可按返回键取消", bCanCancel);
        config.setBoolean("是否一天显示一次", bOneDayOneTip);
        config.setBoolean("隐藏进入软件按钮", bHideEnterBtn);
        config.setBoolean("显示广告语边框", bVisibleContentBorder);
        config.setBoolean("是否关闭动画效果", bCloseAnim);
        // The custom time and ad keys are plain ASCII, and applyConfig reads them with explicit
        // fallbacks.
        config.setBoolean("isCustomTime", bIsCustomTime);
        config.setValue("customTime", strCustomTime);
        config.setValue("ad1", ad1.getText().toString());
        config.setValue("adUrl1", adUrl1.getText().toString());
        config.setValue("ad2", ad2.getText().toString());
        config.setValue("adUrl2", adUrl2.getText().toString());
        return config.toString();
    }

    public void showNotice() {
        try {
            JSONObject json = new JSONObject();
            // Request type 2042 needs no token; the notice text in value uses '#' as its line
            // separator.
            json.put("Type", 2042);


            new ApiRequest(context, json, new TaskCallback() {
                @Override
                public void onReply(String data) {
                    try {
                        JSONObject reply = new JSONObject(data);
                        if (reply.getBoolean("result")) {
                            // Each '#' becomes a line break, e.g. "Step1#Step2" is shown as two
                            // lines.
                            final String value = reply.getString("value").replace("#", "\n");


                            new AlertHelper(context, value);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        Toaster.show("服务器繁忙");
                    }
                }

                @Override
                public void onMessage(String message) {
                    Toaster.show("网络连接失败");
                }

                @Override
                public void onStart() {
                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }
            });
        } catch (Exception ex) {
            Toaster.show("网络连接失败");
        }
    }

    /**
     * Called first in onCreate; context, session and loadingDialog are created here, before any
     * request or listener can use them.
     */
    public void initViews() {
        context = this;
        session = new UserStore(this);
        // The dialog is styled with the CustomDialog theme and reused by every request on this
        // screen.
        loadingDialog = new LoadingDialog(context, R.style.CustomDialog);

        fab = findView(R.id.activity_crsetting3_floatingActionButton);
        title = findView(R.id.dialog_mode2_EditText_title);
        logoUrl = findView(R.id.dialog_mode2_EditText_logoUrl);
        content = findView(R.id.dialog_mode2_EditText_content);
        showQQGroup = findView(R.id.dialog_mode2_SwitchCompat_showQQGroup);
        joinGroupBtnName = findView(R.id.dialog_mode2_EditText_joinGroupBtnName);
        QQGroupKey = findView(R.id.dialog_mode2_EditText_QQGroupKey);
        showQQ = findView(R.id.dialog_mode2_SwitchCompat_showQQ);
        joinQQBtnName = findView(R.id.dialog_mode2_EditText_joinQQBtnName);
        QQNum = findView(R.id.dialog_mode2_EditText_QQNum);
        showUrl = findView(R.id.dialog_mode2_SwitchCompat_showUrl);
        openUrlBtnName = findView(R.id.dialog_mode2_EditText_openUrlBtnName);
        url = findView(R.id.dialog_mode2_EditText_url);
        customTime = findView(R.id.activity_crsetting3_EditText_customTime);

        bgColor = findView(R.id.dialog_mode2_EditText_bgColor);
        titleBgColor = findView(R.id.dialog_mode2_EditText_titleBgColor);
        titleFontColor = findView(R.id.dialog_mode2_EditText_titleFontColor);
        contentFontColor = findView(R.id.dialog_mode2_EditText_contentFontColor);
        btnColor = findView(R.id.dialog_mode2_EditText_btnColor);

        isSharing = findView(R.id.dialog_mode2_SwitchCompat_isSharing);
        shareSum = findView(R.id.dialog_mode2_EditText_shareSum);
        shareContent = findView(R.id.dialog_mode2_EditText_shareContent);

        // The switch fields, text fields and color fields must each be bound to their exact layout
        // id, or buildConfigString and applyConfig will fail on a null view.
        canCancel = findView(R.id.dialog_mode2_SwitchCompat_canCancle);
        oneDayOneTip = findView(R.id.dialog_mode2_SwitchCompat_oneDayOneTip);
        hideEnterBtn = findView(R.id.dialog_mode2_SwitchCompat_hideEnterBtn);
        visibleContentBorder = findView(R.id.dialog_mode2_SwitchCompat_visibleContentBorder);

        closeAnim = findView(R.id.dialog_mode2_SwitchCompat_closeAnim);
        isCustomTime = findView(R.id.activity_crsetting3_SwitchCompat_isCustomTime);

        ad1 = findView(R.id.activity_crsetting3_EditText_ad1);
        adUrl1 = findView(R.id.activity_crsetting3_EditText_ad_url1);
        ad2 = findView(R.id.activity_crsetting3_EditText_ad2);
        adUrl2 = findView(R.id.activity_crsetting3_EditText_ad_url2);

        // Placeholder views whose text and click target come from loadButtons.
        btn1 = findView(R.id.TextView_btn1);
        btn2 = findView(R.id.TextView_btn2);
        btn3 = findView(R.id.TextView_btn3);
        btn4 = findView(R.id.TextView_btn4);
    }

    public void saveConfig() {
        try {
            JSONObject json = new JSONObject();
            // Request type 2033 sends the token and the serialized form under data.
            json.put("Type", 2033);
            json.put("Token", session.getToken());
            json.put("data", buildConfigString());

            new ApiRequest(context, json, new TaskCallback() {
                @Override
                public void onReply(String data) {
                    try {
                        JSONObject reply = new JSONObject(data);
                        // Only a true result shows the success toast and closes the screen; a
                        // false result leaves it open with no message, so the user can try again.
                        if (reply.getBoolean("result")) {
                            Toaster.show("保存成功");
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        // An unparseable reply keeps the screen open so the edits are not lost.
                        Toaster.show("服务器繁忙");
                    }
                }

                @Override
                public void onMessage(String message) {
                    Toaster.show("网络连接失败");
                }

                @Override
                public void onStart() {
                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }
            });
        } catch (Exception ex) {
            Toaster.show("网络连接失败");
        }
    }

    /**
     * 给颜色选择添加事件
     */
    public void attachColorPicker(final EditText target) {
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is created on each tap and attached to the same field it was opened
                // from.
                new ColorPicker(context).attach(target);
            }
        });
    }

    /**
     * Parses the text with KeyValueConfig and copies each key onto its view, the reverse of
     * buildConfigString; loadConfig calls it only for values longer than 10 characters.
     */
    public void applyConfig(String source) {
        KeyValueConfig config = new KeyValueConfig(source);

        String strTitle = config.getValue("标题");
        String strLogoUrl = config.getValue("图标地址");
        String strContent = config.getValue("广告语");
        boolean bShowQQGroup = config.getBoolean("是否显示加QQ群按钮");
        String strJoinGroupBtnName = config.getValue("加入QQ群按钮名称");
        String strQQGroupKey = config.getValue("QQ群Key或者加群链接");
        boolean bShowQQ = config.getBoolean("是否显示加QQ按钮");
        String strJoinQQBtnName = config.getValue("加QQ按钮名称");
        String strQQNum = config.getValue("QQ");
        boolean bShowUrl = config.getBoolean("是否显示打开网址按钮");
        String strOpenUrlBtnName = config.getValue("打开网址按钮名称");
        String strUrl = config.getValue("网址");
        String strBgColor = config.getValue("弹窗背景颜色");
        String strTitleBgColor = config.getValue("标题背景颜色");
        String strTitleFontColor = config.getValue("标题字体颜色");
        String strContentFontColor = config.getValue("广告语字体颜色");
        String strBtnColor = config.getValue("按钮颜色");

        boolean bIsSharing = config.getBoolean("是否使用分享功能");
        String strShareSum = config.getValue("分享次数");
        String strShareContent = config.getValue("分享内容");

        boolean bCanCancel = config.getBoolean("是否可按返回键取消");
        boolean bOneDayOneTip = config.getBoolean("是否一天显示一次");
        boolean bHideEnterBtn = config.getBoolean("隐藏进入软件按钮");
        boolean bVisibleContentBorder = config.getBoolean("显示广告语边框");
        boolean bCloseAnim = config.getBoolean("是否关闭动画效果");

        boolean bIsCustomTime = config.getBoolean("isCustomTime");
        // Only customTime and the four ad keys have explicit fallbacks: "0" for the time and empty
        // text for the ads, so older configurations without those keys still fill the form.
        String strCustomTime = config.getValueOrDefault("customTime", "0");

        title.setText(strTitle);
        logoUrl.setText(strLogoUrl);
        content.setText(strContent);
        showQQGroup.setChecked(bShowQQGroup);
        joinGroupBtnName.setText(strJoinGroupBtnName);
        QQGroupKey.setText(strQQGroupKey);
        showQQ.setChecked(bShowQQ);
        joinQQBtnName.setText(strJoinQQBtnName);
        QQNum.setText(strQQNum);
        showUrl.setChecked(bShowUrl);
        openUrlBtnName.setText(strOpenUrlBtnName);
        url.setText(strUrl);
        bgColor.setText(strBgColor);
        titleBgColor.setText(strTitleBgColor);
        titleFontColor.setText(strTitleFontColor);
        contentFontColor.setText(strContentFontColor);
        btnColor.setText(strBtnColor);
        isSharing.setChecked(bIsSharing);
        shareSum.setText(strShareSum);
        shareContent.setText(strShareContent);

        canCancel.setChecked(bCanCancel);
        oneDayOneTip.setChecked(bOneDayOneTip);
        hideEnterBtn.setChecked(bHideEnterBtn);
        visibleContentBorder.setChecked(bVisibleContentBorder);
        closeAnim.setChecked(bCloseAnim);

        isCustomTime.setChecked(bIsCustomTime);
        customTime.setText(strCustomTime);
        ad1.setText(config.getValueOrDefault("ad1", ""));
        adUrl1.setText(config.getValueOrDefault("adUrl1", ""));
        ad2.setText(config.getValueOrDefault("ad2", ""));
        adUrl2.setText(config.getValueOrDefault("adUrl2", ""));

        // Must run after the texts above are set; in the other order the loaded group key, button
        // name and second ad values would overwrite the notice for sessions without valid VIP
        // status.
        applyVipRestrictions();
    }

    /**
     * For a session failing isVipValid, disables the group switch, group key, group button name
     * and second ad pair, and replaces the four texts with a notice; a valid VIP session keeps
     * everything as loaded. The disabled fields are still read by buildConfigString, so a save
     * from such a session sends the notice text under those keys.
     */
    public final void applyVipRestrictions() {


        if (!session.isVipValid()) {
            showQQGroup.setEnabled(false);
            QQGroupKey.setEnabled(false);
            joinGroupBtnName.setEnabled(false);

            QQGroupKey.setText("VIP可调整，维护不易，望体谅");
            joinGroupBtnName.setText("VIP可调整，维护不易，望体谅");

            ad2.setEnabled(false);
            adUrl2.setEnabled(false);
            ad2.setText("VIP可调整，维护不易，望体谅");
            adUrl2.setText("VIP可调整，维护不易，望体谅");
        }
    }
}
