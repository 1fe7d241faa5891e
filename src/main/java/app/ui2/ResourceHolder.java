/*
 * A plain field holder with no logic. Every view reference stays null until the adapter assigns
 * it.
 */
package app.ui2;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valretra.androidcore.widget.MaterialRippleLayout;

/**
 * The views of one resource row; ResourceAdapter assigns them.
 */
public class ResourceHolder {
    public MaterialRippleLayout layout;
    public ImageView icon;
    public TextView name;
    public TextView isNew;
    public TextView money;
    public TextView size;
    public TextView time;
    public TextView createSum;
    public Button download;
}
