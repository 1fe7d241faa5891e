/*
 * Does all its work in the constructor. It shows the progress bar, starts a BitmapLoader for the
 * URL, hides the bar on the UI thread when the load ends, and reveals the logo only if a bitmap
 * arrived.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Loads the popup's logo: the progress bar shows while it loads, the logo shows once it has come.
 */
public class LogoLoader {

    public LogoLoader(Context context, final ImageView logoView, final ProgressBar progressBar, String url) {
        progressBar.setVisibility(View.VISIBLE);
        BitmapLoader loader = new BitmapLoader(context);
        loader.setImageUrl(url);
        loader.load(new BitmapLoader.CallbackBitmapLoader() {
            @Override
            public void onFinished() {
                // Runs after onLoaded or onFailed, so the bar is hidden on both outcomes.
                progressBar.setVisibility(View.GONE);
            }

            // A failed load leaves the logo view as it was.
            @Override
            public void onFailed() {
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                logoView.setImageBitmap(bitmap);
                logoView.setVisibility(View.VISIBLE);
            }
        });
    }
}
