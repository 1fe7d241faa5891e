package com.manager.farmer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.manager.farmer.fragment.Home;
import com.manager.farmer.fragment.Mine;
import com.manager.farmer.fragment.More;
import com.pxyjioq.iiu.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.FragmentListAdapter;
import app.util.UserStore;
import cn.valretra.androidcore.base.BaseActivity;

/**
 * 主界面: the tabs Home, More and Mine. It is single-task: screens that start it again hand it
 * the extra "update" (refresh the member data) or "login" (log in again).
 */
public class MainActivity extends BaseActivity {

    public ViewPager viewPager;
    public RadioGroup tabs;
    public UserStore userStore;
    public static final int[] TAB_IDS = {R.id.activity_main_RadioButton_home, R.id.activity_main_RadioButton_more, R.id.activity_main_RadioButton_mine};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        userStore = new UserStore(this);
        viewPager = findView(R.id.activity_main_ViewPager);
        tabs = findView(R.id.activity_main_RadioGroup);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new Home());
        fragments.add(new More());
        fragments.add(new Mine());
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) findView(TAB_IDS[position])).setChecked(true);
            }
        });
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId) {
                        viewPager.setCurrentItem(i);
                    }
                }
            }
        });
        // once the pager has created the tabs, whose header listens for the refresh's broadcast
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                userStore.refreshUserInfo(false, null);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getBooleanExtra("login", false)) {
            // the password changed: the member logs in again with the new one
            userStore.setLoggedOut();
            startActivity(new Intent(this, login.class));
            finish();
        } else if (intent.getBooleanExtra("update", false)) {
            userStore.refreshUserInfo(true, null);
        }
    }

    /** 分享达人 (a row of the More tab). */
    public void onclick_enter_sharers(View view) {
        openActivity(sharers.class);
    }
}
