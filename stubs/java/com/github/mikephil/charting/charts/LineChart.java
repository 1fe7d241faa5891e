/*
 * Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves:
 * only the members the app calls, written from its callers. Draws the lines (with their fill,
 * circles and icons), the axes with grid and labels, the legend, and the marker of a touched point.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Lays out and draws every data set in one pass per frame. Unlike the library, it never draws the
 * description text, even though the description starts enabled as it does there.
 */
public class LineChart extends View implements LineDataProvider {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * Callers can configure this axis, but it is never drawn, whereas the library draws the right
     * axis by default.
     */
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    /**
     * The library leaves the grid background off by default; here it starts on.
     */
    private boolean drawGridBackground = true;
    private OnChartValueSelectedListener selectionListener;
    private MarkerView marker;
    private Entry highlighted;
    private Highlight highlight;
    private float phaseX = 1f;
    private float left, top, right, bottom;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    // The chart always shows all of its data: it neither drags nor zooms, so these change nothing.
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void notifyDataSetChanged() {
        if (data != null) data.notifyDataChanged();
        invalidate();
    }

    /** Draws the lines from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            phaseX = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public float getXChartMin() {
        return data == null ? 0 : data.getXMin();
    }

    public float getXChartMax() {
        return data == null ? 0 : data.getXMax();
    }

    public float getLowestVisibleX() {
        return getXChartMin();
    }

    public float getHighestVisibleX() {
        return getXChartMax();
    }

    /**
     * An unset minimum gives 0 here, whereas the library fits the bottom of the axis to the data.
     */
    public float getYChartMin() {
        return axisLeft.getAxisMinimum();
    }

    /** The top of the value axis: the set maximum, raised to the data's largest y when that is higher. */
    public float getYChartMax() {
        // In the library a set maximum stays fixed even when the data go past it; here it only
        // lifts the top.
        float max = data == null ? 1 : data.getYMax();
        if (!Float.isNaN(axisLeft.getAxisMaximum())) max = Math.max(max, axisLeft.getAxisMaximum());
        return max <= axisLeft.getAxisMinimum() ? axisLeft.getAxisMinimum() + 1 : max;
    }

    private float toX(float x) {
        float span = getXChartMax() - getXChartMin();
        return left + (span == 0 ? 0.5f : (x - getXChartMin()) / span) * (right - left);
    }

    private float toY(float y) {
        float min = axisLeft.getAxisMinimum();
        return bottom - (y - min) / (getYChartMax() - min) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(11 * density);
        if (data == null) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        // These fixed margins replace the library's offsets, which it works out from the sizes of
        // the labels and the legend.
        left = 40 * density;
        right = getWidth() - 20 * density;
        top = 24 * density;
        bottom = getHeight() - 48 * density;
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        drawAxes(canvas, density);
        for (ILineDataSet set : data.getDataSets()) drawLine(canvas, (LineDataSet) set, density);
        drawLegend(canvas, density);
        if (marker != null && highlighted != null) {
            marker.refreshContent(highlighted, highlight);
            marker.draw(canvas, toX(highlighted.getX()), toY(highlighted.getY()));
        }
    }

    private void drawAxes(Canvas canvas, float density) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        // The x axis is drawn even when it is disabled, and labels split the range evenly whatever
        // the force flag says. The library skips a disabled axis and, when not forced, picks
        // rounded steps.
        int xLabels = Math.max(2, xAxis.getLabelCount());
        for (int i = 0; i < xLabels; i++) {
            float value = getXChartMin() + (getXChartMax() - getXChartMin()) * i / (xLabels - 1);
            float x = toX(value);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.LTGRAY);
            paint.setPathEffect(xAxis.getGridDashPathEffect());
            canvas.drawLine(x, top, x, bottom, paint);
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            String label = xAxis.getFormattedLabel(value);
            if (label != null) {
                canvas.drawText(label, x, xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom + 14 * density : top - 4 * density, paint);
            }
        }
        if (!axisLeft.isEnabled()) return;
        int yLabels = Math.max(2, axisLeft.getLabelCount());
        for (int i = 0; i < yLabels; i++) {
            float value = axisLeft.getAxisMinimum() + (getYChartMax() - axisLeft.getAxisMinimum()) * i / (yLabels - 1);
            float y = toY(value);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.LTGRAY);
            paint.setPathEffect(axisLeft.getGridDashPathEffect());
            canvas.drawLine(left, y, right, y, paint);
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(axisLeft.getFormattedLabel(Math.round(value * 10) / 10f), left - 4 * density, y + 4 * density, paint);
        }
    }

    private void drawLine(Canvas canvas, LineDataSet set, float density) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) return;
        int count = Math.max(1, Math.round(entries.size() * phaseX));
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            Entry e = entries.get(i);
            if (i == 0) path.moveTo(toX(e.getX()), toY(e.getY()));
            else path.lineTo(toX(e.getX()), toY(e.getY()));
        }
        if (set.isDrawFilled()) {
            float fillY = set.getFillFormatter() == null ? axisLeft.getAxisMinimum() : set.getFillFormatter().getFillLinePosition(set, this);
            Path fill = new Path(path);
            fill.lineTo(toX(entries.get(count - 1).getX()), toY(fillY));
            fill.lineTo(toX(entries.get(0).getX()), toY(fillY));
            fill.close();
            int saved = canvas.save();
            canvas.clipPath(fill);
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                drawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
                drawable.draw(canvas);
            } else {
                canvas.drawColor(set.getFillColor() & 0x55ffffff);
            }
            canvas.restoreToCount(saved);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * density);
        paint.setPathEffect(set.getDashPathEffect());
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);
        paint.setStrokeWidth(1);
        // No value texts are drawn beside the points, though the library draws them by default.
        for (int i = 0; i < count; i++) {
            Entry e = entries.get(i);
            float x = toX(e.getX());
            float y = toY(e.getY());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, set.getCircleRadius() * density, paint);
            if (set.isDrawCircleHole()) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, set.getCircleRadius() * density / 2, paint);
            }
            if (set.isDrawIcons() && e.getIcon() != null) {
                int half = (int) (8 * density);
                e.getIcon().setBounds((int) x - half, (int) y - 2 * half, (int) x + half, (int) y);
                e.getIcon().draw(canvas);
            }
        }
    }

    private void drawLegend(Canvas canvas, float density) {
        float x = left;
        float y = getHeight() - 12 * density;
        paint.setTextAlign(Paint.Align.LEFT);
        for (ILineDataSet item : data.getDataSets()) {
            LineDataSet set = (LineDataSet) item;
            float size = set.getFormSize() * density;
            paint.setColor(set.getColor());
            if (legend.getForm() == Legend.LegendForm.LINE) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(Math.max(1, set.getFormLineWidth() * density));
                paint.setPathEffect(set.getFormLineDashEffect());
                canvas.drawLine(x, y - size / 2, x + size, y - size / 2, paint);
                paint.setPathEffect(null);
                paint.setStrokeWidth(1);
            } else {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(x, y - size, x + size, y, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.DKGRAY);
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x + size + 4 * density, y, paint);
            x += size + 12 * density + paint.measureText(label);
        }
    }

    /** A touch selects the nearest point (marker and listener); a touch beside the lines, none. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) return false;
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        Entry nearest = null;
        int nearestSet = -1;
        // Only points within 48 dp of the touch can be picked; the library's default highlight
        // distance is much wider.
        float best = 48 * getResources().getDisplayMetrics().density;
        for (int s = 0; s < data.getDataSets().size(); s++) {
            for (Entry e : ((LineDataSet) data.getDataSets().get(s)).getEntries()) {
                float distance = (float) Math.hypot(toX(e.getX()) - event.getX(), toY(e.getY()) - event.getY());
                if (distance < best) {
                    best = distance;
                    nearest = e;
                    nearestSet = s;
                }
            }
        }
        highlighted = nearest;
        if (nearest == null) {
            highlight = null;
            if (selectionListener != null) selectionListener.onNothingSelected();
        } else {
            highlight = new Highlight(nearest.getX(), nearest.getY(), nearestSet);
            if (selectionListener != null) selectionListener.onValueSelected(nearest, highlight);
        }
        invalidate();
        return true;
    }
}
