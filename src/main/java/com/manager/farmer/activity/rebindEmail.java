/*
 * Changes the signed-in user's email in two server steps. Pressing OK on the main screen shows a
 * confirmation dialog, and its positive button posts a request carrying only the stored token.
 * Only when that reply's result is true does the confirmation close and the code dialog from
 * buildCodeDialog open. That dialog checks the code and address locally and passes them to
 * requestEmailChange, which posts the second request. Both requests share the loading dialog and
 * user store that initViews creates, so initViews must run before any click can reach them.
 */
package com.manager.farmer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import cn.valretra.androidcore.base.BaseActivity;
import com.pxyjioq.iiu.R;

import app.callback.TaskCallback;
import app.loading.LoadingDialog;
import app.ui.Toaster;
import app.util.AlertHelper;
import app.util.ApiRequest;
import app.util.UserStore;

import org.json.JSONException;
import org.json.JSONObject;

public class rebindEmail extends BaseActivity {
    
    /**
     * Set to this activity in initViews, and used as the context for every dialog, request and
     * intent here.
     */
    public Context context;
    public UserStore userPrefs;
    public LoadingDialog loadingDialog;

    public Button cancelButton;
    public Button okButton;

    /**
     * Inflates the code-and-email layout into a dialog and wires its two buttons. The dialog
     * reference is handed to requestEmailChange so that only a successful reply closes it.
     */
    public final void buildCodeDialog() {
        View view = View.inflate(context, R.layout.view_set_email_by_code, null);
        AppCompatEditText codeInput = view.findViewById(R.id.view_set_email_by_code_AppCompatEditText_code);
        AppCompatEditText emailInput = view.findViewById(R.id.view_set_email_by_code_AppCompatEditText_email);
        Button cancel = view.findViewById(R.id.view_set_email_by_code_Button_cancel);
        Button ok = view.findViewById(R.id.view_set_email_by_code_Button_ok);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // Not cancelable, so back presses and outside taps leave it open; it closes only through
        // its cancel button or a successful change.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString();
                String email = emailInput.getText().toString();
                // The code must parse as an int and be exactly 6 characters long. For example,
                // "012345" passes. "12345" parses but fails the length check. "12a456" throws and
                // lands in the catch, which shows the same toast.
                try {
                    Integer.parseInt(code);
                    if (code.length() != 6) {
                        Toaster.show("请输入6位数验证码");
                        return;
                    }
                } catch (Exception e) {
                    Toaster.show("请输入6位数验证码");
                    return;
                }
                // Only an empty string or one without "@" is rejected here; any text containing
                // "@" goes on to the server.
                if (email.isEmpty() || !email.contains("@")) {
                    Toaster.show("请输入正确的邮箱地址");
                    return;
                }
                
                // The dialog stays open while the request runs, so a rejected code leaves the
                // fields in place for another try.
                requestEmailChange(dialog, email, code);
            }
        });
    }
    /**
     * Sends Type 2083 with the token, new email and code. On success it closes the code dialog,
     * restarts MainActivity with update=true and finishes this screen.
     */
    public final void requestEmailChange(AlertDialog dialog, String email, String code) {
        // Any exception while building the JSON or starting the request only shows the
        // network-error toast.
        try {
            JSONObject obj = new JSONObject();
            obj.put("Type", 2083); // changeEmailByCode
            obj.put("Token", userPrefs.getToken());
            obj.put("newEmail", email);
            obj.put("Code", code);
            new ApiRequest(context, obj, new TaskCallback() {
                @Override
                public void onStart() {
                    // Shown when the request starts and dismissed in onFinish, so the same dialog
                    // covers both this request and the first one.
                    loadingDialog.show();
                }

                @Override
                public void onMessage(String str) {
                    Toaster.show("网络连接失败");
                }

                @Override
                public void onReply(String str) {
                    try {
                        JSONObject rsp = new JSONObject(str);
                        // The server's msg is toasted whether result is true or false. A reply
                        // that is not JSON, or that lacks result or msg, goes to the catch, which
                        // shows a busy toast and an alert with the exception text.
                        if (rsp.getBoolean("result")) {
                            dialog.dismiss();
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.putExtra("update", true);
                            startActivity(intent);
                            finish();
                        }
                        Toaster.show(rsp.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toaster.show("服务器繁忙");
                        new AlertHelper(context, e.toString());
                    }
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run after setContentView and before the listeners below, because it finds
        // the buttons and sets the fields the handlers use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rebind_email);
        
        initViews();
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("我们接下来会向你的邮箱发送一个6位数的验证码。");
                builder.setCancelable(false);
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The positive button gets a null listener here and its real listener after
                // show(), because getButton returns the button only once the dialog is shown. A
                // View listener set this way replaces the dialog's own click handling, so the
                // dialog stays up until the reply succeeds.
                builder.setPositiveButton("确定", null);
                AlertDialog dialog = builder.create();
                dialog.show();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject obj = new JSONObject();
                            // The first request sends only the token; the server picks the address
                            // the code goes to.
                            obj.put("Type", 2082); // sendResetEmailCode
                            obj.put("Token", userPrefs.getToken());
                            new ApiRequest(context, obj, new TaskCallback() {
                                @Override
                                public void onStart() {
                                    loadingDialog.show();
                                }

                                @Override
                                public void onMessage(String str) {
                                    Toaster.show("网络连接失败");
                                }

                                @Override
                                public void onReply(String str) {
                                    try {
                                        JSONObject rsp = new JSONObject(str);
                                        // On a true result the confirmation closes and the code
                                        // dialog opens. A false result keeps the confirmation up,
                                        // and msg is toasted in either case.
                                        if (rsp.getBoolean("result")) {
                                            dialog.dismiss();
                                            buildCodeDialog();
                                        }
                                        Toaster.show(rsp.getString("msg"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toaster.show("服务器繁忙");
                                        new AlertHelper(context, e.toString());
                                    }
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
                });
            }
        });
    }
    
    public final void initViews() {
        // Set first, because the LoadingDialog below and every later handler use it.
        context = this;
        userPrefs = new UserStore(this);
        loadingDialog = new LoadingDialog(context, R.style.CustomDialog);
        
        cancelButton = findView(R.id.activity_rebind_email_Button_cancel);
        okButton = findView(R.id.activity_rebind_email_Button_ok);
    }
}
