package cn.valretra.androidcore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * A clickable frame around a list row that shows the system's ripple when touched.
 */
public class MaterialRippleLayout extends FrameLayout {

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue ripple = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true);
        setForeground(context.getDrawable(ripple.resourceId));
        setClickable(true);
    }
}
