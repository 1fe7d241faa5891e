/*
 * Handles taps on btn3: when animations are off the target opens as a web address at once,
 * otherwise btn3 spins for 1000 ms and ThirdButtonAnimationListener opens, reports and dismisses.
 */
package app.share;

import android.animation.ObjectAnimator;
import android.view.View;

public class ThirdButtonClickListener implements View.OnClickListener{
    public final ShareDialog2 shareDialog;
    public final boolean directOpen;
    public final String target;
    /**
     * ShareDialog2 passes its hide-enter-button flag here, so when that button is hidden a tap
     * here also closes the dialog.
     */
    public final boolean dismissAfter;
    public ThirdButtonClickListener(ShareDialog2 shareDialog, boolean directOpen, String target, boolean dismissAfter) {
        this.shareDialog = shareDialog;
        this.directOpen = directOpen;
        this.target = target;
        this.dismissAfter = dismissAfter;
    }

    @Override
    public void onClick(View v) {
        if (directOpen) {
            // A bad URL shows a AlertHelper hint, and the dialog may still be dismissed right
            // after it.
            shareDialog.openUrl(target);
            if (dismissAfter) {
                shareDialog.dialog.dismiss();
            }
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(shareDialog.btn3, "rotation", 0, 360, 0).setDuration(1000);
            animator.addListener(new ThirdButtonAnimationListener(this));
            animator.start();
        }
    }
}
