/*
 * Adapts Glide to the banner library's image loader, so each banner page gets a plain ImageView
 * and Glide loads its image.
 */
package com.manager.farmer.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * 加载图片
 */
public class GlideImageLoader extends ImageLoader {


    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // The path object goes straight to Glide, so it may be any source Glide's load accepts,
        // such as a URL string or a resource id.
        Glide.with(context).load(path).into(imageView);
    }
}
