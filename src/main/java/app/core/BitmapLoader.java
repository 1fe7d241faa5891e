/*
 * Downloads one image on a new worker thread and reports back on the main looper. The URL is read
 * from imageUrl inside the worker thread, so setImageUrl must come before load(). Any exception
 * during connect, read or decode leaves the bitmap null and becomes onFailed; onFinished follows
 * either outcome.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one image by URL on a worker thread. The callbacks run on the UI thread: onLoaded or
 * onFailed, then always onFinished.
 */
public class BitmapLoader {

    public interface CallbackBitmapLoader {
        void onFinished();

        void onFailed();

        void onLoaded(Bitmap bitmap);
    }

    public Context context;
    /**
     * Read by the worker thread when it runs, not captured when load() is called.
     */
    public String imageUrl;

    public BitmapLoader(Context context) {
        this.context = context;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void load(final CallbackBitmapLoader callback) {
        // Created on the calling thread but bound to the main looper, so the callback runs on the
        // UI thread whichever thread calls load().
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                    // Each limit is 5000 ms, so an unresponsive host fails after about five
                    // seconds per phase instead of blocking the thread.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    InputStream in = connection.getInputStream();
                    // decodeStream returns null for data that is not a decodable image, which then
                    // takes the same onFailed path as a network error.
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    connection.disconnect();
                } catch (Exception e) {
                    // an empty, unknown or unreachable address fails quietly
                }
                // Copied into a final local so the anonymous Runnable can capture it.
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onLoaded(result);
                        } else {
                            callback.onFailed();
                        }
                        callback.onFinished();
                    }
                });
            }
        }.start();
    }
}
