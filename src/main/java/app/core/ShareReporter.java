package app.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import app.share.api.platform.ShareTarget;

/**
 * Shares a text through another app. The target app is tried
 * first; when it is not installed the system chooser offers every app that takes text.
 */
public class ShareReporter {
    public static final ShareTarget DEFAULT_TYPE = ShareTarget.QQ;

    public Context context;

    public ShareReporter(Context context) {
        this.context = context;
    }

    public void share(String title, String text, ShareTarget target, Object extra) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (target == ShareTarget.QQ) {
            intent.setPackage("com.tencent.mobileqq");
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setPackage(null);
            context.startActivity(Intent.createChooser(intent, "分享到").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Starts the share whose count the caller then watches. */
    public void report(String title, String text, ShareTarget target, Object extra) {
        share(title, text, target, extra);
    }
}
