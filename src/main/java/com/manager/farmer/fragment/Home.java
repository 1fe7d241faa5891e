/*
 * Builds the home screen once per fragment instance. It is a ViewPager of five list pages joined
 * to a TabLayout whose tab texts come from InfoPrefs, plus a search button that opens the search
 * screen. Only Pager1 is given a reference back to this fragment. The built view is cached in
 * rootView and returned again on later onCreateView calls, and loadData does nothing here.
 */
package com.manager.farmer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.manager.farmer.activity.search;
import com.manager.farmer.fragment.home.Pager1;
import com.manager.farmer.fragment.home.Pager2;
import com.manager.farmer.fragment.home.Pager3;
import com.manager.farmer.fragment.home.Pager4;
import com.manager.farmer.fragment.home.Pager5;
import com.pxyjioq.iiu.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.FragmentListAdapter;
import app.fragment.BaseFragment;
import app.util.InfoPrefs;

/**
 * 首页: the five lists (Pager1..Pager5) under tabs titled by InfoPrefs.getHomeTitle(i), and the
 * search button.
 */
public class Home extends BaseFragment {

    public ViewPager viewPager;
    public TabLayout tabLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only the first time; later calls go straight to detaching and returning the
        // cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            viewPager = findView(R.id.fragment_home_ViewPager);
            tabLayout = findView(R.id.fragment_home_TabLayout);
            Pager1 pager1 = new Pager1();
            pager1.setHomeFragment(this);
            List<Fragment> pagers = new ArrayList<>();
            pagers.add(pager1);
            pagers.add(new Pager2());
            pagers.add(new Pager3());
            pagers.add(new Pager4());
            pagers.add(new Pager5());
            // every page stays created: Pager2..5 refresh their view on their first visible hint
            viewPager.setOffscreenPageLimit(pagers.size() - 1);
            // The child fragment manager is used because the pages live inside this fragment.
            viewPager.setAdapter(new FragmentListAdapter(getChildFragmentManager(), pagers));
            tabLayout.setupWithViewPager(viewPager);
            for (int i = 0; i < pagers.size(); i++) {
                // setupWithViewPager has just created one tab per page, so index i here is the
                // page order above; the titles stored under 0 to 4 name Pager1 to Pager5.
                tabLayout.getTabAt(i).setText(InfoPrefs.getHomeTitle(i));
            }
            findView(R.id.fragment_home_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(search.class);
                }
            });
        }
        // A cached view can still be attached to its old container, and Android throws when a view
        // with a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void loadData() {
    }
}
