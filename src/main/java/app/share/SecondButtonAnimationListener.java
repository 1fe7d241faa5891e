/*
 * Finishes the second button's deferred action when its spin ends: opens a chat with the target,
 * sends two report calls, and dismisses the dialog if dismissAfter is set, all read from the
 * SecondButtonClickListener that started it.
 */
package app.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class SecondButtonAnimationListener extends AnimatorListenerAdapter {
    public final SecondButtonClickListener clickListener;
    public SecondButtonAnimationListener(SecondButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // No prefix test here; openQQChat catches a missing handler app and shows a toast.
        clickListener.shareDialog.openQQChat(clickListener.target);
        clickListener.shareDialog.appConfig.sendReport(7777);
        clickListener.shareDialog.appConfig.sendAddReport(1);

        if (clickListener.dismissAfter) {
            clickListener.shareDialog.dialog.dismiss();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        super.onAnimationRepeat(animation);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
    }
}
