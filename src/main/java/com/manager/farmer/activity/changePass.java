/*
 * Lets a user change their password by giving the old password and the new one twice, or jump to
 * findPass for the email-code route instead. onCreate calls initViews, which fills the shared
 * fields (context, session, loading dialog, three inputs) that onclick_ok later reads, so
 * initViews must run first. onclick_ok checks the input locally, then posts one request through
 * ApiRequest whose callback shows and hides the loading dialog around the call. On a true result
 * it opens MainActivity and closes this screen. The three static helpers hold the
 * password-strength rule.
 */
package com.manager.farmer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import cn.valretra.androidcore.base.BaseActivity;
import com.farmhelper.app.R;

import app.callback.TaskCallback;
import app.loading.LoadingDialog;
import app.ui.Toaster;
import app.util.AlertHelper;
import app.util.ApiRequest;
import app.util.UserStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class changePass extends BaseActivity {

    public Context context;
    public UserStore userSession;
    public LoadingDialog loadingDialog;
    public AppCompatEditText oldPassInput;
    public AppCompatEditText newPassInput;
    public AppCompatEditText confirmPassInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);

        initViews();
    }

    /**
     * Opens findPass, which resets the password through an emailed code rather than the old
     * password.
     */
    public void onclick_enter_findPass(View view) {
        openActivity(findPass.class);
    }

    /**
     * Checks run in order and stop at the first failure. A new and confirm pair that are both
     * empty pass the equality check but then fail the strength rule on length.
     */
    public void onclick_ok(View view) {
        String oldPass = oldPassInput.getText().toString();
        String newPass = newPassInput.getText().toString();
        String confirmPass = confirmPassInput.getText().toString();

        // Only the old password is tested for emptiness here; an empty new password is caught by
        // the strength rule below.
        if (oldPass.isEmpty()) {
            Toaster.show("输入不能为空");
            return;
        }

        if (!newPass.equals(confirmPass)) {
            Toaster.show("两次输入密码不一致");
            return;
        }

        // Rule: at least one digit 0-9, one upper-case letter, one lower-case letter,
        // and six characters. For example "Abc123" passes and "abc123" fails.
        if (!(hasDigit(newPass) && hasUpperCase(newPass) && hasLowerCase(newPass) && newPass.length() >= 6)) {
            new AlertHelper(context, "密码必须同时包含数字，大写和小写字母，且最低长度为6位");
            return;
        }

        // The outer catch covers failures while building the JSON body or constructing ApiRequest;
        // errors in the reply are handled inside onReply.
        try {
            //提交修改密码请求
            JSONObject postObj = new JSONObject();
            postObj.put("Type", 2079);
            postObj.put("Token", userSession.getToken());
            postObj.put("oldPass", oldPass);
            postObj.put("newPass", newPass);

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
                    try {
                        JSONObject rootObj = new JSONObject(msg);
                        // getBoolean throws JSONException when result is missing or not a boolean,
                        // which falls to the catch below.
                        boolean result = rootObj.getBoolean("result");
                        // On success MainActivity gets login=true and this activity finishes, yet
                        // the server msg is still toasted afterwards in both cases.
                        if (result) {
                            //返回主界面
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.putExtra("login", true);
                            startActivity(intent);
                            finish();
                        }
                        //提示信息
                        String message = rootObj.getString("msg");
                        Toaster.show(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toaster.show("服务器繁忙");
                        // Besides the toast, the exception text is shown in an alert.
                        new AlertHelper(context, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }
    }

    /**
     * Must run after setContentView, since findView looks the inputs up in the content view just
     * set.
     */
    public final void initViews() {
        context = this;
        userSession = new UserStore(this);
        loadingDialog = new LoadingDialog(context, R.style.CustomDialog);
        oldPassInput = findView(R.id.activity_change_pass_AppCompatEditText_oldPass);
        newPassInput = findView(R.id.activity_change_pass_AppCompatEditText_newPass1);
        confirmPassInput = findView(R.id.activity_change_pass_AppCompatEditText_newPass2);
    }

    /**
     * Uses Character.isUpperCase, so non-ASCII capitals such as "É" count too; an empty string
     * returns false.
     */
    public static boolean hasUpperCase(String str) {
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isUpperCase(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as hasUpperCase but with Character.isLowerCase; "ABC1" returns false, "ABc1" true.
     */
    public static boolean hasLowerCase(String str) {
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isLowerCase(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only ASCII 0-9 matches, found anywhere in the string: "ab3" gives true, "abc" false. The
     * pattern is compiled again on every call.
     */
    public static boolean hasDigit(String str) {
        String regEx = "[0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }
}
