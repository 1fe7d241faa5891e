/*
 * Finishes the third button's deferred action after its spin: opens the target through openUrl,
 * sends two report calls and dismisses the dialog if dismissAfter is set, reading all of it from
 * the ThirdButtonClickListener.
 */
package app.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class ThirdButtonAnimationListener extends AnimatorListenerAdapter {
    public final ThirdButtonClickListener clickListener;
    public ThirdButtonAnimationListener(ThirdButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        clickListener.shareDialog.openUrl(clickListener.target);
        clickListener.shareDialog.appConfig.sendReport(6666);
        clickListener.shareDialog.appConfig.sendAddReport(3);
        // openUrl handles its own failure, so this dismissal still runs after a bad address.
        if (clickListener.dismissAfter) {//进入软件按钮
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
