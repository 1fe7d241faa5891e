/*
 * Agent menu screen. On creation it stores the context and fetches a tip text from the server
 * (request type 2068), showing it in a TextView with each '#' turned into a line break. The
 * buttons open configuration screens. Both ad entries open the same agentADList activity and
 * differ only in their ADType extra: 2 for normal ads, 1 for scrolling ads.
 */
package com.manager.farmer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.valretra.androidcore.base.BaseActivity;
import com.pxyjioq.iiu.R;

import app.callback.TaskCallback;
import app.ui.Toaster;
import app.util.ApiRequest;
import app.util.UserStore;
import app.loading.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class agent extends BaseActivity {
    // common
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent);

        // initSession must run before loadTip, because it sets the context that ApiRequest and the
        // intents use.
        initSession();
        loadTip();
    }

    public void onclick_enter_agentAppConfig(View view) {
        openActivity(agentAppConfig.class);
    }

    // 跳转APP广告界面
    public void onclick_enter_agent_ads(View view) {
        Intent intent = new Intent(context, agentADList.class);
        // ADType 2 makes agentADList read the Name and Icon fields of each ad.
        intent.putExtra("ADType", 2);
        startActivity(intent);
    }

    public void onclick_enter_agent_scrollads(View view) {
        Intent intent = new Intent(context, agentADList.class);
        // ADType 1 selects the scrolling (carousel) ads, read through their Title and Photo
        // fields.
        intent.putExtra("ADType", 1);
        startActivity(intent);
    }

    //  跳转入RawAPPs列表界面
    public void onclick_enter_rawApp(View view) {
        openActivity(rawApp.class);
    }

    public void onclick_enter_unvipConfig(View view) {
        openActivity(unvipConfig.class);
    }

    // 弹窗设置 (popup settings of the agent's build)
    public void onclick_enter_CRSetting3(View view) {
        openActivity(CRSetting3.class);
    }

    //上传应用
    public void onclick_enter_upload(View view){
        openActivity(uploadapp.class);
    }

    public void loadTip() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Unlike the ad requests, this one carries no token.
            jsonObject.put("Type", 2068);

            new ApiRequest(context, jsonObject, new TaskCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onReply(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // If the server reports no success, the tip view keeps its layout text and
                        // no message is shown.
                        if (object.getBoolean("result")) {
                            String value = object.getString("value");
                            // For example "line one#line two" is shown as two lines.
                            value = value.replace("#", "\n");

                            TextView textView = findView(R.id.activity_agent_TextView_tip);
                            textView.setText(value);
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
            });
        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }
    }

    // 初始化
    public void initSession() {
        context = this;
        // ** 实例化 **
        UserStore userSession = new UserStore(this);
        LoadingDialog loadingDialog = new LoadingDialog(context, R.style.CustomDialog);
    }
}
