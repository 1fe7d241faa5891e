package app.core.base.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Loads an image file or URL into an ImageView with Glide; centerCrop crops it to fill the view.
 */
public class ImageLoader {

    public static void load(Context context, ImageView view, String path, boolean centerCrop) {
        Object source = path != null && path.startsWith("http") ? path : new File(String.valueOf(path));
        RequestOptions options = centerCrop ? new RequestOptions().centerCrop() : new RequestOptions().fitCenter();
        Glide.with(context).load(source).apply(options).into(view);
    }
}
