/*
 * Lists the installed apps without the system flag, each as its label and package name. A tap
 * opens uploadapp with the chosen app's APK path as the "path" extra. apps and labels are filled
 * in the same loop and order, so one list position indexes both.
 */
package com.manager.farmer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.valretra.androidcore.base.BaseActivity;
import com.pxyjioq.iiu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RawAPPs list: the apps installed on this device that are not part of the system. A tap opens
 * uploadapp with that app's APK as its fixed "path".
 */
public class rawApp extends BaseActivity {

    public Context context;
    public ListView listView;
    public List<ApplicationInfo> apps = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raw_app);
        context = this;
        listView = findView(R.id.activity_raw_app_ListView);

        PackageManager pm = getPackageManager();
        List<String> labels = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // FLAG_SYSTEM is a bit in flags, so the AND is zero only for non-system apps; entries
            // without a sourceDir are skipped because that path is what a tap passes on.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && info.sourceDir != null) {
                apps.add(info);
                labels.add(pm.getApplicationLabel(info) + "\n" + info.packageName);
            }
        }
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, uploadapp.class);
                intent.putExtra("path", apps.get(i).sourceDir);
                startActivity(intent);
            }
        });
    }
}
