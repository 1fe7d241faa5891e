/*
 * Builds a clickable menu row in code: vertically centred dark text with the same padding on every
 * side, and a background that turns grey while pressed and is white otherwise.
 */
package com.manager.farmer.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One row of a menu: its label (android:text in the layout, or setLabel), darker while pressed.
 */
public class RippleMenuView extends TextView {
    public RippleMenuView(Context context) {
        this(context, null);
    }

    public RippleMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels; at density 2 this is 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setTextColor(Color.parseColor("#333333"));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#DDDDDD")));
        // The empty state set matches every state, so it must come after the pressed entry,
        // because StateListDrawable uses the first match.
        background.addState(new int[0], new ColorDrawable(Color.WHITE));
        setBackground(background);
        // A plain TextView must be clickable to enter the pressed state that shows the grey.
        setClickable(true);
    }

    public void setLabel(String label) {
        setText(label);
    }
}
