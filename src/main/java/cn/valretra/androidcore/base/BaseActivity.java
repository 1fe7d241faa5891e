/*
 * Base screen that other activities extend for shared setup and small helpers. onCreate drops the
 * window title, builds a loading dialog and tints the status bar with the color from
 * ValueHolder.getValue(). The two static status bar methods pick a path by API level. From
 * Lollipop up the window paints the bar itself, on KitKat a translucent bar is covered by a tint
 * view, and below KitKat nothing changes.
 */
package cn.valretra.androidcore.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import app.res.ValueHolder;
import app.loading.LoadingDialog;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before a content view is set, so this has to run
        // before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        createLoadingDialog();
        setStatusBarColor(this,ValueHolder.getValue());
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 沉浸式状态栏方法
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void makeStatusBarTranslucent(
            Activity activity) {
        // Clearing the translucent flag and drawing a transparent background, plus the fullscreen
        // and stable layout flags, let content extend under a still visible status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat has no status bar color call, so the translucent flag is how content shows
            // through here.
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 设置状态栏颜色
     */
    public static void setStatusBarColor(
            Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, added just above.
            activity.getWindow().setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            makeStatusBarTranslucent(activity);
            // The tint manager puts a colored view behind the now translucent bar, standing in for
            // the Lollipop color.
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);

            tintManager.setStatusBarTintEnabled(true);

            tintManager.setStatusBarTintColor(color);
        }
    }


    /**
     * The View parameter fits the android:onClick signature, so a layout button can close the
     * screen.
     */
    public void finish(View view) {
        this.finish();
    }

    /**
     * The return type is inferred from the assignment target, so callers need no cast.
     */
    public <T extends View> T findView(int resId) {
        return findViewById(resId);
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /** The toolbar becomes the action bar, with a back arrow that closes the screen. */
    public void initToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    public Context dialogContext;

    /**
     * Built with this activity as context and the same message text LoadingDialog uses by default.
     */
    public final void createLoadingDialog() {
        this.dialogContext = this;
        new LoadingDialog(dialogContext, "\u52a0\u8f7d\u4e2d");
    }


}
