/*
 * A ListView subclass with only the constructor used when a layout inflates it.
 */
package com.manager.farmer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of Home's tabs.
 */
public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
