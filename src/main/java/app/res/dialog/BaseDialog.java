package app.res.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import app.res.StyleIds;

/**
 * Dialog  base.
 */
public abstract class BaseDialog {
    /**
     * Created in the constructor, so it is never null once construction returns.
     */
    public Dialog dialog;
    public Context context;

    /**
     * This constructor calls createConfig and initViews itself, before any subclass constructor
     * body runs. Fields that a subclass assigns in its own constructor or initialisers are
     * therefore still unset inside those two methods.
     */
    public BaseDialog(Context context) {
        this.context = context;
        // create dialog
        dialog = new Dialog(context);

        // Read once, here. Changing the config after construction has no effect on the dialog.
        DialogConfig config = createConfig();
        // config
        dialog.setCancelable(config.isCancelable());
        // A transparent window background lets the layout draw its own shape without the default
        // dialog frame showing behind it.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (!config.isDimBehind()) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // The layout must be set before initViews, or findViewById would find nothing.
        dialog.setContentView(getLayoutId());

        // findViews
        initViews();

        // window attributes
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width comes from a cast of context to Activity, so a context that is not an Activity
        // throws a ClassCastException here. The dialog is sized to the full screen width.
        int width = dm.widthPixels;
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.gravity = Gravity.TOP;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.width = width;
        // p is the window's own attribute object, so this gravity replaces the TOP set above
        // before setAttributes applies it.
        dialog.getWindow().setGravity(config.getGravity());
        dialog.getWindow().setAttributes(p);
        dialog.getWindow().setWindowAnimations(StyleIds.ActionSheetDialogAnimation);
    }

    public <T extends View> T findViewById(int id) {
        return dialog.findViewById(id);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public View findView(int id) {
        return findViewById(id);
    }

    public void dismissDialog() {
        dismiss();
    }

    /**
     * onShown runs only after show returns, so subclasses can rely on the window being attached
     * when it is called.
     */
    public void show() {
        dialog.show();
        onShown();
    }

    public abstract int getLayoutId();

    public abstract DialogConfig createConfig();

    public abstract void initViews();

    /**
     * Called after the dialog has been shown.
     */
    public abstract void onShown();

    /**
     * This is an inner, non-static class, so creating one needs a BaseDialog instance. Unset
     * fields default to not cancelable, no dim and gravity 0.
     */
    public class DialogConfig {
        public boolean cancelable;
        public boolean dimBehind;

        public int gravity;

        public boolean isCancelable() {
            return cancelable;
        }

        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public boolean isDimBehind() {
            return dimBehind;
        }

        public void setDimBehind(boolean dimBehind) {
            this.dimBehind = dimBehind;
        }

        public int getGravity() {
            return gravity;
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }
    }

}
