/*
 * Stand-in for foamtrace PhotoPicker (not served): lists the images in the device's Pictures and
 * DCIM folders, lets the user tick up to the maximum (one in single mode) and returns their paths
 * as "select_result". No camera.
 */
package com.foamtrace.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the image files found by walking the public Pictures and DCIM folders and returns the
 * ticked paths. The show-camera extra is never read, so no camera entry appears, unlike the
 * library's picker, which can offer one.
 */
public class PhotoPickerActivity extends Activity {

    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_result";
    public static final String EXTRA_RESULT = "select_result";

    private final ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean multi = getIntent().getIntExtra(EXTRA_SELECT_MODE, 0) == 1;
        final int max = multi ? getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9) : 1;
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        final ListView list = new ListView(this);
        list.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        ArrayList<String> selected = getIntent().getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (selected != null) {
            for (String path : selected) {
                if (paths.contains(path)) list.setItemChecked(paths.indexOf(path), true);
            }
        }
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(v -> {
            ArrayList<String> result = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                if (list.isItemChecked(i)) result.add(paths.get(i));
            }
            if (result.size() > max) {
                Toast.makeText(this, "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
                return;
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(done);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void collect(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) collect(f);
            else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")) paths.add(f.getPath());
        }
    }
}
