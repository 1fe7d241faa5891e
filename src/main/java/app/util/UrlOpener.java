package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.ui.Toaster;

/**
 * Opens a link with whichever app handles ACTION_VIEW for it.
 */
public class UrlOpener {

    public static void open(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            Toaster.show("打开网址失败：" + url);
        }
    }
}
