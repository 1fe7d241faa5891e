/*
 * Stand-in for youth Banner 1.4's com.youth.banner.loader.ImageLoader (the library is not served):
 * makes each page's view and loads its image into it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
