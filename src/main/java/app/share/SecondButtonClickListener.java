/*
 * Handles taps on btn2: with animations off it opens the chat at once and may dismiss, otherwise
 * it spins btn2 and defers to SecondButtonAnimationListener, which alone sends reports.
 */
package app.share;

import android.animation.ObjectAnimator;
import android.view.View;

public class SecondButtonClickListener implements View.OnClickListener{
    public final ShareDialog2 shareDialog;
    public final boolean directOpen;
    public final String target;
    public final boolean dismissAfter;
    public SecondButtonClickListener(ShareDialog2 shareDialog, boolean directOpen, String target, boolean dismissAfter) {
        this.shareDialog = shareDialog;
        this.directOpen = directOpen;
        this.target = target;
        this.dismissAfter = dismissAfter;
    }

    @Override
    public void onClick(View v) {
        if (directOpen) {
            shareDialog.openQQChat(target);
            if (dismissAfter) {
                shareDialog.dialog.dismiss();
            }

        } else {
            // Rotation 0, -360, 0 over 1000 ms turns btn2 the opposite way to btn1 and btn3 and
            // ends at its start angle.
            ObjectAnimator animator = ObjectAnimator.ofFloat(shareDialog.btn2, "rotation", 0, -360, 0).setDuration(1000);
            animator.addListener(new SecondButtonAnimationListener(this));
            animator.start();
        }
    }
}
