/*
 * Fetches per-day counters from the server and draws them as a line chart, with one line per day
 * and the six counters as points along the X axis. onCreate first runs initViews, then styles the
 * chart, attaches a marker and calls loadStats. The reply handler fills dayStats and then runs
 * setupAxes before setupChartData, so the Y maximum comes from the loaded days before the lines
 * are built. The chart and dayStats are shared fields that every later step reads.
 */
package com.manager.farmer.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import cn.valretra.androidcore.base.BaseActivity;
import com.manager.farmer.utils.MyMarkerView;
import com.pxyjioq.iiu.R;

import app.callback.TaskCallback;
import app.loading.LoadingDialog;
import app.ui.Toaster;
import app.util.ApiRequest;
import app.util.UserStore;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listener interface is implemented only so the activity can register itself with the chart;
 * both callbacks are empty, so a tap highlights a point and shows the marker and does nothing
 * else.
 */
public class Stats extends BaseActivity implements
        OnChartValueSelectedListener {

    public UserStore session;
    public LineChart chart;
    public Context context;
    public LoadingDialog loadingDialog;
    /**
     * Filled by the loadStats reply with one element per day, in reply order; it is only appended
     * to, never cleared, so a second loadStats call would add the same days again.
     */
    public List<DayStat> dayStats = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);
        // Must come before the chart calls below, because it assigns chart and the other fields
        // they use.
        initViews();

        // The chart shows this text while no data is set, so it stays on screen when the reply's
        // result flag is false.
        chart.setNoDataText("暂无数据");
        chart.setBackgroundColor(Color.WHITE);

        chart.getDescription().setEnabled(false);

        chart.setTouchEnabled(true);

        chart.setOnChartValueSelectedListener(this);
        chart.setDrawGridBackground(false);

        // Draws a marker over the highlighted point; setChartView ties the marker to this chart.
        MarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        mv.setChartView(chart);
        chart.setMarker(mv);
        // Dragging stays on but every kind of scaling is off, so the user can pan but not zoom.
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setPinchZoom(false);
        // Called last because its reply writes into the chart configured above.
        loadStats();

    }
    /**
     * Largest of the six counters over all loaded days, or 0 when dayStats is empty, so every
     * plotted point lies within the Y axis. Example: openSum 5, 12, 3 and one ad1Sum 20 gives 20.
     */
    public final int getMaxValue() {
        int max = 0;
        for (int i = 0; i < dayStats.size(); i++) {
            DayStat stat = dayStats.get(i);
            for (int value : new int[]{stat.openSum, stat.joinQqSum, stat.joinGroupSum, stat.openUrlSum, stat.ad1Sum, stat.ad2Sum}) {
                if (value > max) {
                    max = value;
                }
            }
        }
        return max;
    }

    /**
     * Requests the daily counters with the session token. The reply body arrives in onReply and is
     * read as JSON with a result flag and an array of days.
     */
    public void loadStats() {
        try {
            final JSONObject data = new JSONObject();
            data.put("Type", 2086);
            data.put("Token", session.getToken());
            // onStart and onFinish wrap the request with the loading dialog, onReply receives the
            // reply body, and onMessage is answered with a network-failure toast.
            new ApiRequest(context, data, new TaskCallback() {
                @Override
                public void onReply(String error) {
                    try {
                        // The parameter named error holds the whole reply body; getBoolean,
                        // getJSONArray, getInt and getString throw JSONException on a missing or
                        // wrongly typed key, which lands in the catch below.
                        JSONObject result = new JSONObject(error);
                        boolean status = result.getBoolean("result");
                        // A false result plots nothing and leaves the no-data text showing.
                        if (status) {
                            JSONArray array = result.getJSONArray("array");
                            // Every element must carry all seven keys; a missing key stops the
                            // loop, and the days already read stay in dayStats.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                DayStat dayStat = new DayStat();
                                dayStat.openSum = jsonObject.getInt("OpenSum");
                                dayStat.joinQqSum = jsonObject.getInt("joinQQSum");
                                dayStat.joinGroupSum = jsonObject.getInt("joinGroupSum");
                                dayStat.openUrlSum = jsonObject.getInt("openUrlSum");
                                dayStat.ad1Sum = jsonObject.getInt("Ad1Sum");
                                dayStat.ad2Sum = jsonObject.getInt("Ad2Sum");
                                dayStat.createDay = jsonObject.getString("CreateDay");
                                dayStats.add(dayStat);
                            }

                            // setupAxes takes the Y maximum from getMaxValue over dayStats, so it
                            // must run after the loop and before the lines are built.
                            setupAxes();
                            setupChartData();

                            // invalidate redraws with the new data; animateX then draws the lines
                            // in over 1500 ms.
                            chart.invalidate();
                            chart.animateX(1500);

                            // The legend has one entry per data set, labelled with that day's
                            // createDay and drawn as a line sample.
                            Legend l = chart.getLegend();
                            l.setForm(Legend.LegendForm.LINE);
                        }
                    } catch (JSONException e) {
                        // A malformed reply shows a server-busy toast and closes the screen.
                        e.printStackTrace();
                        Toaster
                                .show("服务器繁忙");
                        finish();
                    }

                }

                @Override
                public void onMessage(String message) {
                    Toaster.show("网络连接失败");
                }

                @Override
                public void onStart() {
                    loadingDialog.show();
                }


                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }
            });

        } catch (Exception e) {
            // Reached only if building or starting the request throws; the screen stays open with
            // the no-data text.
            Toaster
                    .show("网络连接失败");
        }
    }

    /**
     * Holds one day's counters from the reply; createEntries turns the six ints into the six
     * points of that day's line, and createDay becomes the line's legend label.
     */
    public class DayStat {
        public int openSum;
        public int joinQqSum;
        public int joinGroupSum;
        public int openUrlSum;
        public int ad1Sum;
        public int ad2Sum;
        public String createDay;
    }

    /**
     * Left empty, so selecting a value only triggers the chart's own highlight and marker.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    /**
     * Assigns context, session, loadingDialog and chart, which both onCreate and loadStats use.
     */
    public void initViews() {
        context = this;
        session = new UserStore(this);
        loadingDialog = new LoadingDialog(context, R.style.CustomDialog);
        chart = findView(R.id.chart1);
    }

    @Override
    public void onNothingSelected() {
    }

    public final void setupAxes() {
        // 获取图表的X轴（底部水平轴）
        final XAxis xAxis = chart.getXAxis();
        // 设置X轴位置为底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // 设置X轴上的标签数量为6，第二个参数表示是否强制显示
        xAxis.setLabelCount(6, true);
        // 虚线样式：线长10，间隔10，相位0
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        // Labels for X positions 0 to 5 in the same order that createEntries uses, from openSum at
        // 0 through ad2Sum at 5; changing one order without the other mislabels the points.
        final Map<Integer, String> xValues = new HashMap<>();
        xValues.put(0, "弹出");
        xValues.put(1, "联系作者");
        xValues.put(2, "加群");
        xValues.put(3, "打开网页");
        xValues.put(4, "广告1");
        xValues.put(5, "广告2");
        // 设置X轴的值格式化器，将浮点值转换为字符串标签
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The float X value is truncated to an int key; a position outside 0 to 5 finds no
                // key and gets a null label.
                return xValues.get((int) value);
            }
        });
        // 获取图表的Y轴（左侧垂直轴）
        AxisBase leftAxis = chart.getAxisLeft();
        // 获取图表的右侧Y轴
        AxisBase rightAxis = chart.getAxisRight();
        // 设置右侧Y轴为不可见
        rightAxis.setEnabled(false);
        // 虚线样式：线长10，间隔10，相位0
        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        // 设置Y轴的最大值
        leftAxis.setAxisMaximum(getMaxValue());
        // 设置Y轴的最小值
        leftAxis.setAxisMinimum(0f);
    }


    /**
     * Builds at most three lines: the first three days in dayStats get red, blue and green, and
     * any later day is skipped. For example, four days give three data sets, while getMaxValue
     * still counts the fourth day for the Y maximum.
     */
    public final void setupChartData() {
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        for (int i = 0; i < dayStats.size(); i++) {
            DayStat stat = dayStats.get(i);
            if (i == 0) {
                ArrayList<Entry> entries = createEntries(stat);
                LineDataSet dataSet = createDataSet(entries, Color.RED, stat.createDay);
                dataSets.add(dataSet);
            }
            if (i == 1) {
                ArrayList<Entry> entries = createEntries(stat);
                LineDataSet dataSet = createDataSet(entries, Color.BLUE, stat.createDay);
                dataSets.add(dataSet);
            }
            if (i == 2) {
                ArrayList<Entry> entries = createEntries(stat);
                LineDataSet dataSet = createDataSet(entries, Color.GREEN, stat.createDay);
                dataSets.add(dataSet);
            }
        }

        LineData data = new LineData(dataSets);
        // 将数据设置到图表中
        chart.setData(data);

        // notifyDataChanged recomputes the data's minimum and maximum, and notifyDataSetChanged
        // then lets the chart recompute its axes and offsets from them.
        chart.getData().notifyDataChanged();

        chart.notifyDataSetChanged();
    }

    /**
     * Returns six points at X 0 to 5 in a fixed order that the labels in setupAxes depend on. Each
     * entry carries the star drawable, but createDataSet turns icon drawing off, so the star is
     * not drawn.
     */
    public final ArrayList<Entry> createEntries(DayStat stat) {
        ArrayList<Entry> entries = new ArrayList<>();
        entries.add(new Entry(0, stat.openSum, getResources().getDrawable(R.drawable.star)));
        entries.add(new Entry(1, stat.joinQqSum, getResources().getDrawable(R.drawable.star)));
        entries.add(new Entry(2, stat.joinGroupSum, getResources().getDrawable(R.drawable.star)));
        entries.add(new Entry(3, stat.openUrlSum, getResources().getDrawable(R.drawable.star)));
        entries.add(new Entry(4, stat.ad1Sum, getResources().getDrawable(R.drawable.star)));
        entries.add(new Entry(5, stat.ad2Sum, getResources().getDrawable(R.drawable.star)));

        return entries;
    }

    /**
     * Styles one day's line: a dashed stroke in the given color, small black filled dots, a dashed
     * legend sample, a dashed highlight line and a fill under the line. The day string becomes the
     * legend label.
     */
    public final LineDataSet createDataSet(ArrayList<Entry> entries, int color, String day) {
        LineDataSet set = new LineDataSet(entries, day);
        set.setDrawIcons(false);
        set.enableDashedLine(10f, 5f, 0f);

        set.setColor(color);
        set.setCircleColor(Color.BLACK);
        set.setLineWidth(1f);
        set.setCircleRadius(3f);
        set.setDrawCircleHole(false);

        set.setFormLineWidth(1f);
        set.setFormLineDashEffect(new DashPathEffect(new float[]{10, 5}, 0f));
        set.setFormSize(15f);
        set.setValueTextSize(9f);
        set.enableDashedHighlightLine(10f, 5f, 0f);

        set.setDrawFilled(true);

        // The fill reaches down to the left axis minimum, which setupAxes fixes at 0, so the area
        // under each line is shaded to the bottom.
        set.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return chart.getAxisLeft().getAxisMinimum();
            }
        });

        // A drawable fill is used from API 18 up; older devices get a plain black fill color
        // instead.
        if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_red);
            set.setFillDrawable(drawable);
        } else {
            set.setFillColor(Color.BLACK);
        }

        return set;
    }


}
