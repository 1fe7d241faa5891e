/*
 * Shows a modal, non-cancelable progress dialog whose custom layout holds a message and an image
 * that spins endlessly. The message comes from the constructor, either supplied or a fixed
 * default. It is written into the layout when onCreate calls initViews, which also looks up the
 * image, and the spin can only start after that lookup. show starts the spin again after the
 * window is displayed, so each showing restarts the rotation from zero.
 */
package app.loading;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StyleIds;

public class LoadingDialog extends ProgressDialog {

    public ImageView loadingImage;
    public TextView messageView;
    public String message;

    /**
     * Uses the CustomDialog style with the caller's message.
     */
    public LoadingDialog(Context context, String message) {
        super(context, StyleIds.CustomDialog);
        this.message = message;
    }

    /**
     * Accepts any theme but always uses the fixed default message.
     */
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.message = "\u52a0\u8f7d\u4e2d";
    }

    public LoadingDialog(Context context) {
        this(context, StyleIds.CustomDialog);
    }

    public final void initViews(Context context) {
        setContentView(LayoutIds.dialog_progress);
        loadingImage = findViewById(ResourceIds.dialog_progress_ImageView_loading);
        messageView = findViewById(ResourceIds.dialog_progress_TextView);
        // Neither the back key nor a touch outside closes the dialog, so only dismiss hides it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Wrap-content sizing makes the window as small as its layout instead of the default
        // dialog width.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        messageView.setText(message);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(getContext());

        startSpinAnimation();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void show() {
        // Dialog.show runs onCreate on the first display, so loadingImage is already set when the
        // spin starts here.
        super.show();
        startSpinAnimation();
    }

    public AnimationSet animationSet;

    public final void startSpinAnimation() {
        animationSet = new AnimationSet(true);
        // Pivots at half the image's own width and height, so it turns about its center, from 0 to
        // 359 degrees.
        RotateAnimation rotate = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setStartOffset(0L);
        // One turn per second; the linear interpolator keeps the speed even, and INFINITE repeats
        // it until the view's animation is cleared.
        rotate.setDuration(1000L);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotate.setInterpolator(interpolator);
        animationSet.setInterpolator(interpolator);
        animationSet.addAnimation(rotate);

        loadingImage.startAnimation(rotate);
    }
}
