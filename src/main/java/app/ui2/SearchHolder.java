/*
 * Bundles a title TextView and an icon ImageView, both assigned by callers.
 */
package app.ui2;

import android.widget.ImageView;
import android.widget.TextView;

public class SearchHolder {
    public TextView titleView;
    public ImageView iconView;
    public SearchHolder() {

    }
}
