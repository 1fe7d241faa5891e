/*
 * Resets a forgotten password in two stages: first it sends an email address to request a 6-digit
 * code, then a second dialog takes the code and a new password. onclick_sendCode checks the
 * address, shows a confirm dialog and posts the code request. On a true result it dismisses that
 * dialog and calls openCodeResetDialog. That dialog validates its input and hands off to
 * submitResetByCode, which sends the reset and then routes the user by whether the session is
 * logged in. The loading dialog and session set up in initViews are shared by both requests.
 */
package com.manager.farmer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatEditText;

import cn.valretra.androidcore.base.BaseActivity;
import com.farmhelper.app.R;

import app.callback.TaskCallback;
import app.loading.LoadingDialog;
import app.ui.Toaster;
import app.util.AlertHelper;
import app.util.ApiRequest;
import app.util.UserStore;
import androidx.appcompat.app.AlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class findPass extends BaseActivity {

    public Context context;
    public UserStore userSession;
    public LoadingDialog loadingDialog;
    public AppCompatEditText emailInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pass);

        initViews();
    }

    /**
     * Stage one of the reset flow. The email text is captured once here and reused by the dialog's
     * button.
     */
    public void onclick_sendCode(View view) {
        final String email = emailInput.getText().toString();

        // Only emptiness and an "@" are checked, so "a@" passes while "user.example" is rejected.
        if (email.isEmpty() || !email.contains("@")) {
            Toaster.show("请输入正确的邮箱地址");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("我们接下来会向你的邮箱发送一个6位数的验证码。");
        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
            }
        });
        // A null listener still creates the positive button, which is needed for getButton to find
        // it after show.
        builder.setPositiveButton("确定", null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The positive button is wired after show() so a click does not close the dialog by itself
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    JSONObject postObj = new JSONObject();
                    postObj.put("Type", 2080);
                    postObj.put("Token", userSession.getToken());
                    postObj.put("Email", email);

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
                                boolean result = rootObj.getBoolean("result");

                                // Success closes the confirm dialog and opens the code dialog; on
                                // failure the dialog stays open so the user can retry or cancel.
                                if (result) {
                                    dialog.dismiss();

                                    openCodeResetDialog();
                                }
                                String message = rootObj.getString("msg");
                                Toaster.show(message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toaster.show("服务器繁忙");
                                new AlertHelper(context, e.toString());
                            }
                        }
                    });
                } catch (Exception e) {
                    Toaster.show("网络连接失败");
                }
            }
        });
    }

    public final void initViews() {
        context = this;
        userSession = new UserStore(this);
        loadingDialog = new LoadingDialog(context, R.style.CustomDialog);
        emailInput = findView(R.id.activity_find_pass_AppCompatEditText_email);
    }

    /**
     * Builds and shows the second-stage dialog from an inflated layout; its buttons are wired
     * after show, and only a valid submission reaches submitResetByCode.
     */
    public final void openCodeResetDialog() {

        View inflate = View.inflate(context, R.layout.view_set_pass_by_code, null);

        final AppCompatEditText codeInput = inflate.findViewById(R.id.view_set_pass_by_code_AppCompatEditText_code);
        final AppCompatEditText newPassInput = inflate.findViewById(R.id.view_set_pass_by_code_AppCompatEditText_newPass1);
        final AppCompatEditText confirmPassInput = inflate.findViewById(R.id.view_set_pass_by_code_AppCompatEditText_newPass2);
        Button cancelButton = inflate.findViewById(R.id.view_set_pass_by_code_Button_cancel);
        Button okButton = inflate.findViewById(R.id.view_set_pass_by_code_Button_ok);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(inflate);
        // Not cancelable; only the cancel button or a successful reset dismisses it.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        dialog.show();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = codeInput.getText().toString();
                String newPass = newPassInput.getText().toString();
                String confirmPass = confirmPassInput.getText().toString();
                // The email is read again from the activity's field at click time, not taken from
                // stage one.
                String email = emailInput.getText().toString();

                try {
                    // parseInt rejects non-numeric text such as "12a456", giving the same toast as
                    // a wrong length; "12345" parses but fails the length check.
                    Integer.parseInt(code);

                    if (code.length() != 6) {
                        Toaster.show("请输入6位数验证码");
                        return;
                    }
                } catch (Exception e) {
                    Toaster.show("请输入6位数验证码");
                    return;
                }

                if (!newPass.equals(confirmPass)) {
                    Toaster.show("两次输入密码不一致");
                    return;
                }

                // confirmPass equals newPass at this point, so the strength rule is effectively
                // applied to the new password.
                if (!(hasDigit(confirmPass) && hasUpperCase(confirmPass) && hasLowerCase(confirmPass) && confirmPass.length() >= 6)) {
                    new AlertHelper(context, "密码必须同时包含数字，大写和小写字母，且最低长度为6位");
                    return;
                }

                // The dialog is passed along so a successful reset can dismiss it.
                submitResetByCode(dialog, email, code, newPass);
            }
        });
    }

    /**
     * Sends email, code and new password with the session token. The dialog stays open on failure
     * so the user can correct the input.
     */
    public final void submitResetByCode(final AlertDialog dialog, String email, String code, String newPass) {
        try {
            //提交修改密码请求
            JSONObject postObj = new JSONObject();
            postObj.put("Type", 2081);
            postObj.put("Token", userSession.getToken());
            postObj.put("Email", email);
            postObj.put("Code", code);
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
                        boolean result = rootObj.getBoolean("result");
                        // On success the code dialog closes; a logged-in user is then sent to
                        // MainActivity with update=true and this activity finishes.
                        if (result) {
                            dialog.dismiss();
                            if (userSession.isLoggedIn()) {
                                //返回主界面
                                Intent intent = new Intent(context, MainActivity.class);
                                intent.putExtra("update", true);
                                startActivity(intent);
                                finish();
                            }
                        }
                        // The server msg is a toast for a logged-in user but an alert otherwise,
                        // since that user stays on this screen.
                        if (userSession.isLoggedIn()) {
                            String message = rootObj.getString("msg");
                            Toaster.show(message);
                        } else {
                            new AlertHelper(context, rootObj.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toaster.show("服务器繁忙");
                        new AlertHelper(context, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }
    }

    /**
     * True if any character is upper case per Character.isUpperCase. An empty string gives false.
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
     * Scans with Character.isLowerCase and returns on the first match; an empty string gives
     * false.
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
     * Matches ASCII 0-9 anywhere in the string, so "Pass1" gives true; the regex is compiled again
     * on each call.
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
