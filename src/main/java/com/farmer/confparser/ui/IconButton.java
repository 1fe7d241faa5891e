package com.farmer.confparser.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button made of an icon loaded from a URL above its label.
 */
public class IconButton extends LinearLayout {
    public NetImageView icon;
    public TextView label;

    public IconButton(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        icon = new NetImageView(context);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(icon);
        addView(label);
    }

    /** Sets the label; an icon URL of null keeps the icon shown. */
    public void setTextAndIcon(String text, String iconUrl) {
        label.setText(text);
        if (iconUrl != null) {
            icon.setImageURL(iconUrl);
        }
    }
}
