/*
 * Shows a non-cancelable, centered login form and, when the stored remember flag is set, pre-fills
 * it with the saved username and password. The login button checks that both fields are non-empty,
 * stores the remember choice (and, if checked, the credentials), then runs a LoginClient on a new
 * thread while a loading dialog is visible. Success closes both dialogs on the UI thread, shows a
 * toast and calls the optional listener; failure shows an error toast. onShown uses the view
 * fields that initViews assigns, so it relies on initViews having run first.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;

import com.apkmanager.client.R;

import app.ixnofen.LoginClient;
import app.util.PrefsStore;
import app.loading.LoadingDialog;
import app.ui.Toaster;
import app.res.dialog.BaseDialog;

public class LoginDialog extends BaseDialog {
    /**
     * Optional callback fired after a successful login; it may be null, which login() checks
     * before calling it.
     */
    public LoginSuccessListener listener;

    public ImageView closeView;
    public AppCompatEditText usernameInput;
    public AppCompatEditText passwordInput;
    public CheckBox rememberCheck;
    public Button loginButton;

    public Activity activity;
    public LoadingDialog loadingDialog;

    public LoginDialog(Context context, LoginSuccessListener callback) {
        super(context);
        // The context must be an Activity or this cast throws ClassCastException; the activity is
        // kept so background results can be posted with runOnUiThread.
        activity = (Activity) context;
        loadingDialog = new LoadingDialog(context);
        listener = callback;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_login_ixnofen;
    }

    @Override
    public DialogConfig createConfig() {
        DialogConfig config = new DialogConfig();
        // With back and outside taps disabled, the shown code closes the dialog only through the
        // close icon or a successful login.
        config.setCancelable(false);
        config.setDimBehind(true);
        config.setGravity(Gravity.CENTER);
        return config;
    }

    @Override
    public void initViews() {
        closeView = (ImageView) findView(R.id.ImageView_close);
        usernameInput = (AppCompatEditText) findView(R.id.AppCompatEditText_username);
        passwordInput = (AppCompatEditText) findView(R.id.AppCompatEditText_password);
        rememberCheck = (CheckBox) findView(R.id.CheckBox_remember);
        loginButton = (Button) findView(R.id.Button_login);
    }

    public boolean isRemember(){
        return PrefsStore.getBoolean("ixnofen","isRemember");
    }

    public String getSavedUsername(){
        return PrefsStore.getEncryptedString("ixnofen","username");
    }

    public String getSavedPassword(){
        return PrefsStore.getEncryptedString("ixnofen","password");
    }

    @Override
    public void onShown() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        // The checkbox mirrors the stored flag, and the saved fields are loaded only when that
        // flag is true.
        rememberCheck.setChecked(isRemember());
        if(isRemember()) {
            usernameInput.setText(getSavedUsername());
            passwordInput.setText(getSavedPassword());
        }
    }

    public final void login(){
        // Both texts are read on the UI thread before the worker starts and are final so the
        // anonymous classes below can capture them.
        final String username = usernameInput.getText().toString();
        final String password = passwordInput.getText().toString();

        // Only truly empty strings are rejected; a value of spaces passes this check.
        if(username.isEmpty() || password.isEmpty()){
            Toaster.show("账号或密码不能为空");
            return;
        }

        // The flag is written whether or not the box is checked. Unchecking it leaves the old
        // credentials stored, but onShown will no longer load them.
        saveRemember(rememberCheck.isChecked());
        if(rememberCheck.isChecked()) {
            saveUsername(username);
            savePassword(password);
        }

        // The loading dialog appears before the thread starts and is dismissed by whichever
        // callback LoginClient reports.
        loadingDialog.show();
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Callbacks may arrive on a non-UI thread, so the success branch posts all view
                // work through runOnUiThread.
                new LoginClient(username, password, new LoginClient.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        // 登录成功
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                dismissDialog();
                                Toaster.show("登陆成功");
                                if(listener != null) {
                                    listener.onLoginSuccess();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        loadingDialog.dismiss();
                        // 登录失败
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toaster.show("账号或密码错误");
                            }
                        });
                    }
                });
            }
        }.start();
    }

    public void saveUsername(String username){
        PrefsStore.putEncryptedString("ixnofen", "username", username);
    }

    public void savePassword(String password){
        PrefsStore.putEncryptedString("ixnofen", "password", password);
    }

    public void saveRemember(boolean isRemember) {
        PrefsStore.putBoolean("ixnofen", "isRemember", isRemember);
    }

    /**
     * Implemented by the caller to react once login has succeeded and this dialog is closed.
     */
    public interface LoginSuccessListener{
        void onLoginSuccess();
    }
}
