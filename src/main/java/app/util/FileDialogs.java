/*
 * Builds a file-picking dialog from a ListView whose adapter also handles taps. Picker keeps three
 * parallel lists of file, label and icon key, and open() rebuilds them for each folder. Tapping a
 * folder calls open() again and refreshes the list inside the same dialog. Tapping anything else
 * sends its absolute path to the callback, and the dialog stays open.
 */
package app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.BundleCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A file-picking dialog: it lists a folder (first the root, "..", then folders, then files, each
 * with the icon the caller maps to ROOT_PATH, "..", "." or ""), opens folders on a tap, and hands a
 * tapped file's path to the callback as "path" in a Bundle.
 */
public class FileDialogs {

    public static final String ROOT_PATH = "/";

    /**
     * Returns the dialog without showing it. icons may be null, and then every row has an empty
     * image.
     */
    public Dialog createDialog(int id, Context context, String title, BundleCallback callback, Map<String, Integer> icons) {
        ListView list = new ListView(context);
        final Picker picker = new Picker(context, callback, icons);
        list.setAdapter(picker);
        list.setOnItemClickListener(picker);
        File start = Environment.getExternalStorageDirectory();
        // Falls back to "/" when external storage is absent or not a directory, so the list always
        // has a starting folder.
        picker.open(start != null && start.isDirectory() ? start : new File(ROOT_PATH));
        return new AlertDialog.Builder(context).setTitle(title).setView(list).create();
    }

    static class Picker extends BaseAdapter implements AdapterView.OnItemClickListener {
        final Context context;
        final BundleCallback callback;
        final Map<String, Integer> icons;
        /**
         * rows, labels and kinds are parallel: index i of each describes the same row, so add() is
         * the only place they grow.
         */
        final List<File> rows = new ArrayList<>();
        final List<String> labels = new ArrayList<>();
        final List<String> kinds = new ArrayList<>();

        Picker(Context context, BundleCallback callback, Map<String, Integer> icons) {
            this.context = context;
            this.callback = callback;
            this.icons = icons;
        }

        void open(File dir) {
            rows.clear();
            labels.clear();
            kinds.clear();
            // The root row comes first even when dir is already "/". There the ".." row is skipped
            // because "/" has no parent.
            add(new File(ROOT_PATH), ROOT_PATH, ROOT_PATH);
            if (dir.getParentFile() != null) {
                add(dir.getParentFile(), "..", "..");
            }
            // listFiles() returns null for an unreadable folder, and then the list holds only the
            // navigation rows.
            File[] files = dir.listFiles();
            if (files != null) {
                // File compares by path string, so folders and files each come out in that order.
                Arrays.sort(files);
                // Two passes over the same sorted array put all folders before all files; an entry
                // that is neither a folder nor a file is left out.
                for (File f : files) if (f.isDirectory()) add(f, f.getName(), ".");
                for (File f : files) if (f.isFile()) add(f, f.getName(), "");
            }
            notifyDataSetChanged();
        }

        void add(File file, String label, String kind) {
            rows.add(file);
            labels.add(label);
            kinds.add(kind);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            File file = rows.get(position);
            // isDirectory is checked at tap time, so a folder removed since listing fails the
            // check and its path is reported like a file's.
            if (file.isDirectory()) {
                open(file);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("path", file.getAbsolutePath());
            callback.onResult(bundle);
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is built on every call and convertView is ignored, so nothing from an
            // earlier row carries over.
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(16, 16, 16, 16);
            ImageView icon = new ImageView(context);
            // A key missing from the map leaves the image empty but keeps the 64×64 slot.
            Integer res = icons == null ? null : icons.get(kinds.get(position));
            if (res != null) icon.setImageResource(res);
            row.addView(icon, new LinearLayout.LayoutParams(64, 64));
            TextView name = new TextView(context);
            name.setText(labels.get(position));
            name.setPadding(24, 0, 0, 0);
            row.addView(name);
            return row;
        }
    }
}
