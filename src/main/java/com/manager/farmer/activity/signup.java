/*
 * Runs the account registration screen: it checks the form on the device, then posts a Type 2002
 * request through ApiRequest and shows the server's msg. onCreate must call initViews first,
 * because initViews sets context, session and loadingDialog and binds every view that
 * refreshCaptcha, the checkbox listener and submitSignup use. The submit button stays disabled
 * until the agreement checkbox is ticked, and pressing it asks for confirmation before
 * submitSignup runs. The captcha is drawn and checked locally: refreshCaptcha stores the expected
 * code in captchaCode, and submitSignup compares the typed text against it. Tapping the agreement
 * text fetches the licence with a Type 2093 request and shows it.
 */
package com.manager.farmer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import cn.valretra.androidcore.base.BaseActivity;
import com.farmer.app.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.callback.TaskCallback;
import app.loading.LoadingDialog;
import app.ui.Toaster;
import app.util.AlertHelper;
import app.util.ApiRequest;
import app.lib.core.util.CaptchaManager;
import app.util.UserStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class signup extends BaseActivity{

    public Context context ;
    /**
     * Expected captcha answer, already lower-cased by refreshCaptcha; it stays empty until the
     * first refresh in onCreate.
     */
    public String captchaCode = "" ;
    public MaterialEditText accountInput ;
    public MaterialEditText passwordInput ;
    public MaterialEditText confirmPasswordInput ;
    public MaterialEditText emailInput ;
    public MaterialEditText inviteCodeInput ;
    public EditText captchaInput ;
    public ImageView captchaImage ;
    public Button signupButton ;
    public CheckBox agreementCheckBox;
    public TextView agreementText ;

    /**
     * Created in initViews; it supplies the token sent with the licence request.
     */
    public UserStore session ;
    /**
     * Shared by both requests: each request's callback shows it in onStart and dismisses it in
     * onFinish.
     */
    public LoadingDialog loadingDialog ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        initViews();
        refreshCaptcha();
        // Starts disabled so the form cannot be sent before the agreement is ticked; the checkbox
        // listener below is the only code that enables it.
        signupButton.setEnabled(false);

        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unticking disables the button again, so its enabled state always follows the
                // checkbox.
                if (isChecked) {
                    signupButton.setEnabled(true);
                } else {
                    signupButton.setEnabled(false);
                }
            }
        });

        // The link text is the last 8 of the 12 characters, so the span set in setAgreementLink
        // covers indices 4 to 12.
        setAgreementLink(agreementText, "我已同意《用户使用协议》", "《用户使用协议》");
    }

    public void onclick_alert(View v){
        new AlertHelper(context,"收不到邮箱验证码主要是被拦截了，你可以尝试在邮箱的垃圾箱里找找看。另外，邮件发送可能会延迟1分钟左右，请你耐心等待。");
    }

    public void onclick_back(View v){
        finish();
    }

    public void onclick_enter_login(View v){
        openActivity(login.class);
    }

    /**
     * Draws a new captcha and replaces the expected code, so any text already typed for the old
     * image no longer matches.
     */
    public void onclick_refreshCode(View v){
        refreshCaptcha();
    }

    /**
     * Only asks for confirmation; validation and the request happen in submitSignup once the
     * positive button is pressed. The dialog is not cancelable, so it closes only through one of
     * its two buttons.
     */
    public void onclick_startsignup(View v){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context) ;
        alertDialogBuilder.setMessage("绑定邮箱后无法更换，请务必使用正确邮箱") ;
        alertDialogBuilder.setCancelable(false) ;
        alertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss() ;
            }
        });
        alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss() ;
                submitSignup();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create() ;
        alertDialog.show() ;

    }

    /**
     * Takes both the bitmap and the code from the CaptchaManager singleton. Lower-casing here
     * makes the check in submitSignup case-insensitive: an image code of AbC9 is stored as abc9
     * and also accepts ABC9.
     */
    public void refreshCaptcha(){
        captchaImage.setImageBitmap(CaptchaManager.getInstance().getBitmap());
        captchaCode = CaptchaManager.getInstance().getCode().toLowerCase();
    }

    /**
     * Requests the licence with Type 2093 and the session token. A true result shows the license
     * field in a titled dialog, while a false result or an unparseable reply only gives a busy
     * toast; an exception while building the request is shown in a dialog.
     */
    public void showLicense(){

        try{

            JSONObject requestData = new JSONObject();
            requestData.put("Type",2093);
            requestData.put("Token",session.getToken());

            new ApiRequest(context,requestData, new TaskCallback() {
                @Override
                public void onStart() {
                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onReply(String response) {

                    try{

                        JSONObject jsonObject = new JSONObject(response);

                        if(jsonObject.getBoolean("result")) {

                            String licenseMessage = jsonObject.getString("license") ;
                            new AlertHelper(context,"用户使用协议",licenseMessage) ;

                        } else {
                            Toaster.show("服务器繁忙");
                        }

                    }catch (Exception e){
                        e.printStackTrace() ;
                        Toaster.show("服务器繁忙");
                    }

                }

                // Called when the request cannot be delivered; msg is ignored and a fixed
                // network-error toast is shown.
                @Override
                public void onMessage(String msg) {
                    Toaster.show("网络连接失败");
                }
            });

        }catch (Exception e){
            new AlertHelper(context,e.toString()) ;
        }

    }

    public class CodeCountDownTimer extends CountDownTimer{

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {

        }

    }

    /**
     * Must run before anything touches the views, the session or the loading dialog. It also sets
     * context, which the dialogs and ApiRequest receive.
     */
    public void initViews(){

        context = this ;
        session = new UserStore(this) ;
        loadingDialog = new LoadingDialog(context, R.style.CustomDialog);

        accountInput = findViewById(R.id.activity_signup_MaterialEditText_account) ;
        emailInput = findView(R.id.activity_signup_MaterialEditText_email) ;
        passwordInput = findViewById(R.id.activity_signup_MaterialEditText_pass1) ;
        confirmPasswordInput = findViewById(R.id.activity_signup_MaterialEditText_pass2) ;
        agreementCheckBox = findView(R.id.activity_signup_CheckBox) ;
        agreementText = findView(R.id.activity_signup_TextView_text) ;
        signupButton = findViewById(R.id.activity_signup_Button1);

        inviteCodeInput = findView(R.id.activity_signup_MaterialEditText_inv_code) ;
        captchaInput = findView(R.id.activity_signup_EditText_pscode) ;
        captchaImage = findView(R.id.activity_signup_ImageView_code) ;

        CodeCountDownTimer codeCountDownTimer = new CodeCountDownTimer(60000,1000) ;

        // SRC_ATOP tints only the drawable's existing pixels, so the button keeps its shape while
        // taking the stored theme colour.
        signupButton.getBackground().setColorFilter(UserStore.getThemeColor(), PorterDuff.Mode.SRC_ATOP);

    }

    /**
     * Runs its checks in a fixed order and stops at the first failure with a toast or dialog, so
     * only a form that passes every check reaches the Type 2002 request.
     */
    public final void submitSignup(){

        // isCharactersCountValid tests each field against the character limits set on that
        // MaterialEditText; all five fields, the invite code included, must pass.
        if(!accountInput.isCharactersCountValid()){
            Toaster.show("你的输入不合法") ;
            return;
        }
        if(!passwordInput.isCharactersCountValid()){
            Toaster.show("你的输入不合法") ;
            return;
        }
        if(!confirmPasswordInput.isCharactersCountValid()){
            Toaster.show("你的输入不合法") ;
            return;
        }
        if(!inviteCodeInput.isCharactersCountValid()){
            Toaster.show("你的输入不合法") ;
            return;
        }
        if(!emailInput.isCharactersCountValid()){
            Toaster.show("你的输入不合法") ;
            return;
        }

        String email = emailInput.getText().toString() ;

        // Only the presence of an @ is checked: a@ passes and ab fails.
        if(!email.contains("@")){
            Toaster.show("请输入正确的邮箱地址") ;
            return;
        }

        if(!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())){
            Toaster.show("两次输入密码不一致") ;
            return;
        }

        String password = passwordInput.getText().toString() ;

        // This runs only after the two passwords match. Worked example: Abc123 passes all four
        // tests, abc123 fails for lack of an upper-case letter, and Ab1 fails for being shorter
        // than six characters.
        if(!hasDigit(password) || !hasUpperCase(password) || !hasLowerCase(password) || password.length() < 6){
            new AlertHelper(context,"密码必须同时包含数字，大写和小写字母，且最低长度为6位");
            return;
        }

        // The answer must be exactly four characters and equal captchaCode ignoring case. On any
        // mismatch a new captcha is drawn, so the user has to read the new image.
        if(captchaInput.getText().toString().length() != 4 || !captchaInput.getText().toString().toLowerCase().equals(captchaCode.toLowerCase())) {
            Toaster.show("验证码错误");
            refreshCaptcha();
            return;
        }

        loadingDialog.show();

        String account = accountInput.getText().toString() ;

        try{

            JSONObject requestData = new JSONObject();
            requestData.put("Type",2002);
            requestData.put("Account",account);
            requestData.put("Email",email);
            requestData.put("Password",password);
            requestData.put("INVCode",inviteCodeInput.getText().toString());

            // The agent token is added only when UserStore reports an agent file; otherwise the
            // request has no AgentToken field.
            if(UserStore.hasAgentFile()){
                requestData.put("AgentToken",UserStore.getAgentToken());
            }

            new ApiRequest(context,requestData, new TaskCallback() {
                @Override
                public void onStart() {
                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onReply(String response) {

                    try{

                        JSONObject jsonObject = new JSONObject(response);

                        // On a true result the server message appears both as a toast and in a
                        // dialog; on a false result only in a dialog. A reply that is not JSON, or
                        // that lacks result or msg, falls into the catch and gives a busy toast.
                        if(jsonObject.getBoolean("result")) {

                            Toaster.show(jsonObject.getString("msg"));
                            new AlertHelper(context,jsonObject.getString("msg")) ;

                        } else {
                            new AlertHelper(context,jsonObject.getString("msg")) ;
                        }

                    }catch (Exception e){
                        e.printStackTrace() ;
                        Toaster.show("服务器繁忙");
                    }

                }

                @Override
                public void onMessage(String msg) {
                    Toaster.show("网络连接失败");
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Uses a regex find, so one ASCII digit anywhere is enough: ab3 gives true, while an empty
     * string gives false.
     */
    public static boolean hasDigit(String str) {
        String regex = "[0-9]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }

    /**
     * Stops at the first upper-case character; Character.isUpperCase also accepts capitals outside
     * ASCII. An empty string gives false.
     */
    public static boolean hasUpperCase(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (Character.isUpperCase(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as hasUpperCase, but for lower-case letters; an empty string gives false.
     */
    public static boolean hasLowerCase(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (Character.isLowerCase(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The span range comes from lengths only: it covers the last linkText.length() characters of
     * fullText. linkText should therefore be a suffix of fullText and no longer than it, or
     * setSpan gets a negative start. The span's own click does nothing.
     */
    public void setAgreementLink(TextView textView, String fullText, String linkText) {
        Editable editableText = textView.getEditableText();
        SpannableString spannableString = new SpannableString(fullText);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 此处不需要实现点击事件
            }
        }, fullText.length() - linkText.length(), fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);

        // A tap anywhere on the TextView, not only on the span, calls showLicense.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLicense();
            }
        });
    }
}
