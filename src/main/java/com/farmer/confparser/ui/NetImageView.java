package com.farmer.confparser.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import app.core.BitmapLoader;

/**
 * An ImageView that shows the image at a URL; an address that does not load leaves it as it was.
 */
public class NetImageView extends ImageView {

    public NetImageView(Context context) {
        super(context);
    }

    public void setImageURL(String url) {
        BitmapLoader loader = new BitmapLoader(getContext());
        loader.setImageUrl(url);
        loader.load(new BitmapLoader.CallbackBitmapLoader() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                setImageBitmap(bitmap);
            }
        });
    }
}
