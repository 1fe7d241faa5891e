package com.manager.farmer.activity;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.pxyjioq.iiu.R;

import cn.valretra.androidcore.base.BaseActivity;

import app.adapter.PhotoPagerAdapter;

import java.util.ArrayList;

/**
 * Photos full size, one a page (extras extra_photos: the URLs or paths; extra_current_item: the
 * one shown first). A tap on a photo closes the viewer.
 */
public class photo_view extends BaseActivity {

    public ViewPager pager;
    public PhotoPagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        ArrayList<String> photos = getIntent().getStringArrayListExtra("extra_photos");
        pager = findView(R.id.activity_photo_view_ViewPager);
        adapter = new PhotoPagerAdapter(this, photos == null ? new ArrayList<String>() : photos);
        adapter.setOnTapListener(new PhotoPagerAdapter.OnTapListener() {
            @Override
            public void onTap(View view, float x, float y) {
                finish();
            }
        });
        pager.setAdapter(adapter);
        pager.setCurrentItem(getIntent().getIntExtra("extra_current_item", 0));
    }
}
