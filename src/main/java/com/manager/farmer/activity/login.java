/*
 * Decides at launch between skipping to MainActivity and showing the login form. The form's button
 * sends the account and password as a Type 2001 request through ApiRequest. A successful reply is
 * stored in UserStore and InfoPrefs before MainActivity opens. userStore is created first in
 * onCreate and is shared by the logged-in check, the account prefill and the reply handler. The
 * view fields and loadingDialog are set only when the form is built.
 */
package com.manager.farmer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pxyjioq.iiu.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callback.TaskCallback;
import app.loading.LoadingDialog;
import app.ui.Toaster;
import app.util.ApiRequest;
import app.util.InfoPrefs;
import app.util.UserStore;
import cn.valretra.androidcore.base.BaseActivity;

/**
 * 登录 (the launcher): a logged-in member goes straight on to the main screen.
 */
public class login extends BaseActivity {

    public EditText accountInput, passInput;
    public Button loginButton;
    public UserStore userStore;
    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userStore = new UserStore(this);
        // A stored logged-in flag skips the form entirely; the return comes before setContentView,
        // so on this path the view fields and loadingDialog stay null.
        if (userStore.isLoggedIn()) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);
        loadingDialog = new LoadingDialog(this, R.style.CustomDialog);
        accountInput = findView(R.id.activity_login_EditText_account);
        passInput = findView(R.id.activity_login_EditText_pass);
        loginButton = findView(R.id.activity_login_Button_login);
        // Prefills the account saved by the last successful login, so only the password has to be
        // typed again.
        accountInput.setText(userStore.getAccount());
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is trimmed but the password is sent as typed, so spaces inside or
                // around a password count.
                login(accountInput.getText().toString().trim(), passInput.getText().toString());
            }
        });
    }

    public void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish drops this screen from the back stack, so Back from the main screen does not
        // return to the form.
        finish();
    }

    public void login(final String account, final String pass) {
        // Runs after the account was trimmed, so an account of only spaces is rejected here and no
        // request is sent.
        if (account.isEmpty() || pass.isEmpty()) {
            Toaster.show("账号和密码不能为空");
            return;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("Type", 2001);
            request.put("Account", account);
            request.put("Pass", pass);
            // AgentToken is added only when UserStore reports an agent file; otherwise the key is
            // left out of the request.
            if (UserStore.hasAgentFile()) {
                request.put("AgentToken", UserStore.getAgentToken());
            }
            new ApiRequest(this, request, new TaskCallback() {
                @Override
                public void onReply(String reply) {
                    try {
                        JSONObject json = new JSONObject(reply);
                        // A false result shows the server's msg, or the fallback text when msg is
                        // missing, and stores nothing.
                        if (!json.getBoolean("result")) {
                            Toaster.show(json.optString("msg", "登录失败"));
                            return;
                        }
                        // Token is read with getString, so a success reply without it throws to
                        // the catch below before anything is stored. The optional fields after it
                        // fall back to empty text, an empty JSON array or false.
                        userStore.setToken(json.getString("Token"));
                        userStore.setAccount(account);
                        userStore.setPass(pass);
                        userStore.setNotice(json.optString("Notice", ""));
                        InfoPrefs.setBanners(json.optString("Banners", "[]"));
                        userStore.setViDownloadSum(json.optBoolean("isViDownloadSum"));
                        InfoPrefs.setAppNotice(json.optString("AppNotice", ""));
                        // Each home tab title is stored under its index; a missing array stores
                        // none, and the condition checks null before length.
                        JSONArray titles = json.optJSONArray("HomeTitles");
                        for (int i = 0; titles != null && i < titles.length(); i++) {
                            InfoPrefs.setHomeTitle(i, titles.getString(i));
                        }
                        // The logged-in flag is set only after every field is stored, so an
                        // exception part-way leaves the next launch on the form.
                        userStore.setLoggedIn();
                        Toaster.show("登录成功");
                        openMain();
                    } catch (Exception e) {
                        Toaster.show("服务器繁忙");
                    }
                }

                @Override
                public void onMessage(String msg) {
                    Toaster.show("网络连接失败");
                }

                @Override
                public void onStart() {
                    // The dialog is shown while the request runs and dismissed in onFinish.
                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }
            });
        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }
    }

    public void onclick_enter_signup(View view) {
        openActivity(signup.class);
    }

    public void onclick_enter_findPass(View view) {
        openActivity(findPass.class);
    }
}
