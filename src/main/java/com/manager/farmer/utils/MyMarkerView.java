/*
 * Chart marker that shows the value of the highlighted entry in a text view. MPAndroidChart calls
 * refreshContent to set the text before drawing, and getOffset to place the marker centred above
 * the touched point.
 */
package com.manager.farmer.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.farmer.app.R;

/**
 * 描述 : 自定义显示标记
 */
@SuppressLint("ViewConstructor")
public class MyMarkerView extends MarkerView {

    public final TextView contentView;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        // The layout passed in must contain a view with id tvContent, because the text is always
        // written there.
        contentView = findViewById(R.id.tvContent);
    }

    // k线时
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Candle entries show their high price and every other entry shows its y value, both with
        // zero decimals and thousands separators.
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            contentView.setText(Utils.formatNumber(ce.getHigh(), 0, true));
        } else {
            contentView.setText(Utils.formatNumber(e.getY(), 0, true));
        }
        // The super call comes after setText so the marker is measured and laid out with the new
        // text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // The offset puts the marker centred above the point; with width 100 and height 40 it is
        // (-50, -40), and integer division makes width 101 give -50 as well.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
