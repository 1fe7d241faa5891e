/*
 * Stand-in for bigkoo Android-PickerView (not served): a dialog with a date picker (year, month,
 * day) and a time picker (hour, minute) as the builder's type asks; 确定 hands the time to the
 * listener, 取消 calls the cancel listener.
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {

    private final TimePickerBuilder builder;
    public AlertDialog dialog;

    public TimePickerView(TimePickerBuilder builder) {
        this.builder = builder;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker date = new DatePicker(builder.context);
        final TimePicker time = new TimePicker(builder.context);
        time.setIs24HourView(true);
        if (builder.type[0] || builder.type[1] || builder.type[2]) layout.addView(date);
        if (builder.type[3] || builder.type[4]) layout.addView(time);
        dialog = new AlertDialog.Builder(builder.context)
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("确定", (d, which) -> {
                    Calendar picked = Calendar.getInstance();
                    picked.set(date.getYear(), date.getMonth(), date.getDayOfMonth(),
                            builder.type[3] ? time.getHour() : 0, builder.type[4] ? time.getMinute() : 0, 0);
                    builder.listener.onTimeSelect(picked.getTime(), layout);
                })
                .setNegativeButton("取消", (d, which) -> {
                    if (builder.cancelListener != null) builder.cancelListener.onClick(layout);
                })
                .create();
        dialog.show();
    }
}
