/*
 * Shows a modal message dialog from any thread. Each constructor posts its work to the UI thread
 * of the given context, which must be an Activity or the cast throws ClassCastException. It then
 * builds and shows a dialog that back presses and outside taps can't close, so its single positive
 * button is the only way out.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class AlertHelper {
    public AlertHelper(Context context, String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder customizeDialog = new AlertDialog.Builder(context);
                customizeDialog.setMessage(message);
                customizeDialog.setCancelable(false);
                customizeDialog.setPositiveButton("确定", (dialog, which) -> dialog.dismiss());
                customizeDialog.create().show();
            }
        });
    }


    /**
     * Adds a title above the message and otherwise does the same as the two-argument constructor.
     */
    public AlertHelper(Context context, String title, String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder customizeDialog = new AlertDialog.Builder(context);
                customizeDialog.setTitle(title);
                customizeDialog.setMessage(message);
                customizeDialog.setCancelable(false);
                customizeDialog.setPositiveButton("确定", (dialog, which) -> dialog.dismiss());
                customizeDialog.create().show();
            }
        });
    }
}
