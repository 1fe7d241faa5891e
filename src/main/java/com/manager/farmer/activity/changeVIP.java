/*
 * Sends a request that sets a number of VIP days for a given account, using the session token.
 * onCreate calls initViews to fill the shared fields, then wires the change button to submitVip.
 * submitVip rejects empty input and posts one ApiRequest; its callback shows the loading dialog
 * for the duration and reports the server's msg or a failure toast.
 */
package com.manager.farmer.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.valretra.androidcore.base.BaseActivity;
import com.farmhelper.app.R;

import app.callback.TaskCallback;
import app.loading.LoadingDialog;
import app.ui.Toaster;
import app.util.ApiRequest;
import app.util.UserStore;

import org.json.JSONException;
import org.json.JSONObject;

public class changeVIP extends BaseActivity {

    public Context context;
    public UserStore userSession;
    public LoadingDialog loadingDialog;
    public EditText accountInput;
    public EditText daysInput;
    public Button changeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_vip);

        initViews();

        // The listener is attached after initViews, because changeButton is only assigned there.
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                submitVip();
            }
        });
    }

    /**
     * No numeric check is done on days, so any non-empty text is sent. For example "30" goes as
     * the JSON string "30", not the number 30.
     */
    public void submitVip() {
        String days = daysInput.getText().toString();
        String account = accountInput.getText().toString();

        if (days.isEmpty() || account.isEmpty()) {
            Toaster.show("输入不能为空");
            return;
        }

        // Catches failures while building the body or constructing ApiRequest and shows the
        // network-failure toast.
        try {
            JSONObject postObj = new JSONObject();
            postObj.put("Type", 2057);
            postObj.put("Token", userSession.getToken());
            // The field's layout id says money, but its text is the number of VIP days.
            postObj.put("Days", days);
            postObj.put("Account", account);

            new ApiRequest(context, postObj, new TaskCallback() {

                @Override
                public void onStart() {
                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onMessage(String msg) {
                    Toaster.show("网络连接失败");
                }

                @Override
                public void onReply(String msg) {
                    // A reply shows the server's msg, whether result is true or false. A reply
                    // that cannot be parsed shows "服务器繁忙".
                    try {
                        JSONObject rootObj = new JSONObject(msg);
                        String message = rootObj.getString("msg");
                        Toaster.show(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toaster.show("服务器繁忙");
                    }
                }
            });
        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }
    }

    /**
     * Must follow setContentView, since every findView lookup reads the layout set there.
     */
    public void initViews() {
        context = this;
        userSession = new UserStore(this);
        loadingDialog = new LoadingDialog(context, R.style.CustomDialog);
        accountInput = findView(R.id.activity_change_vip_EditText_account);
        daysInput = findView(R.id.activity_change_vip_EditText_money);
        changeButton = findView(R.id.activity_change_vip_Button_change);
    }
}
