/*
 * In-memory LRU image cache for Volley's ImageLoader, keyed by the URL string. The least recently
 * used bitmaps are evicted once their total bytes pass the limit.
 */
package app.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's image cache: bitmaps kept in memory by URL, up to 8 MB.
 */
public class BitmapCache implements ImageLoader.ImageCache {

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            // Counts bytes, so the 8 MB limit measures pixel memory; a 100×100 ARGB_8888 bitmap
            // costs 40000.
            return bitmap.getByteCount();
        }
    };

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
