/*
 * Completes the first button's deferred action when its spin animation ends, reading the target,
 * dismiss flag and dialog from the FirstButtonClickListener that created it.
 */
package app.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class FirstButtonAnimationListener extends AnimatorListenerAdapter {
    public final FirstButtonClickListener clickListener;
    public FirstButtonAnimationListener(FirstButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (clickListener.target.startsWith("http")) {
            clickListener.shareDialog.openUrl(clickListener.target);
        } else {
            clickListener.shareDialog.openQQqrcode(clickListener.target);
        }
        // These two report calls are made only on the animated path.
        clickListener.shareDialog.appConfig.sendReport(8888);
        clickListener.shareDialog.appConfig.sendAddReport(2);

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
