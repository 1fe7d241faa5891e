/*
 * Handles taps on btn1: with directOpen the target opens at once, otherwise btn1 spins and
 * FirstButtonAnimationListener opens, reports and dismisses when the spin ends.
 */
package app.share;

import android.animation.ObjectAnimator;
import android.view.View;

public class FirstButtonClickListener implements View.OnClickListener {
    public final ShareDialog2 shareDialog;
    /**
     * Carries the config's animation-off flag from ShareDialog2.
     */
    public final boolean directOpen;
    public final String target;
    public final boolean dismissAfter;
    public FirstButtonClickListener(ShareDialog2 shareDialog, boolean directOpen, String target, boolean dismissAfter) {
        this.shareDialog = shareDialog;
        this.directOpen = directOpen;
        this.target = target;
        this.dismissAfter = dismissAfter;
    }

    @Override
    public void onClick(View v) {
        if (directOpen) {
            // Same prefix rule as the animated path, but no report calls are sent here.
            if (target.startsWith("http")) {
                shareDialog.openUrl(target);
            } else {
                shareDialog.openQQqrcode(target);
            }
            if (dismissAfter) {//进入软件按钮
                shareDialog.dialog.dismiss();
            }
        } else {
            //旋转动画
            ObjectAnimator animator = ObjectAnimator.ofFloat(shareDialog.btn1, "rotation", 0, 360, 0).setDuration(1000);
            // Rotation 0, 360, 0 over 1000 ms leaves btn1 at its start angle before the action
            // runs.
            animator.addListener(new FirstButtonAnimationListener(this));
            animator.start();
        }
    }
}
