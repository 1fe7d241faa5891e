package app.ui;

import android.widget.Toast;

import com.manager.farmer.application.MyApplication;

/**
 * Short toasts from anywhere, on the application context.
 */
public class Toaster {

    public static void show(String text) {
        Toast.makeText(MyApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }
}
