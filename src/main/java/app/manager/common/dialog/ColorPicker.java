/*
 * Opens an AlertDialog that lists the fixed COLORS strings. Each row is painted in its own colour,
 * with black or white text chosen by brightness. Tapping a row writes that exact string into the
 * target EditText, replacing its text, and the list dialog closes on the tap.
 */
package app.manager.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Colour choice for a colour field: attach(target) shows a list of colours, each drawn in its own
 * colour, and writes the chosen one into target as "#AARRGGBB".
 */
public class ColorPicker {

    /**
     * Every entry must be accepted by Color.parseColor, because getView parses it on each row
     * bind; the array order is also the index the click handler uses.
     */
    public static final String[] COLORS = {
            "#FFFFFFFF", "#FF000000", "#FF9E9E9E", "#FFF44336", "#FFE91E63", "#FF9C27B0",
            "#FF3F51B5", "#FF2196F3", "#FF00A2E9", "#FF009688", "#FF4CAF50", "#FFFFEB3B",
            "#FFFF9800", "#FF795548"
    };

    public Context context;

    public ColorPicker(Context context) {
        this.context = context;
    }

    public void attach(final EditText target) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, COLORS) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                int color = Color.parseColor(COLORS[position]);
                view.setBackgroundColor(color);
                // dark text on light colours, light text on dark ones
                boolean light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 128000;
                view.setTextColor(light ? Color.BLACK : Color.WHITE);
                return view;
            }
        };
        new AlertDialog.Builder(context)
                .setTitle("选择颜色")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row position, and it indexes COLORS directly because the
                        // adapter was built over the same array.
                        target.setText(COLORS[which]);
                    }
                })
                .show();
    }
}
