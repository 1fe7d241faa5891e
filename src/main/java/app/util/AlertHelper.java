package app.util;

import android.app.Activity;
import android.content.Context;

import b.b.k.a_2;

public class AlertHelper {
    public AlertHelper(Context context, String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                a_2.a_3 customizeDialog = new a_2.a_3(context);
                customizeDialog.a(message);
                customizeDialog.a(false);
                customizeDialog.c("确定", (dialog, which) -> dialog.dismiss());
                customizeDialog.a().show();
            }
        });
    }


    public AlertHelper(Context context, String title, String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                a_2.a_3 customizeDialog = new a_2.a_3(context);
                customizeDialog.b(title);
                customizeDialog.a(message);
                customizeDialog.a(false);
                customizeDialog.c("确定", (dialog, which) -> dialog.dismiss());
                customizeDialog.a().show();
            }
        });
    }
}
