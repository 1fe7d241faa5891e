/*
 * Hosts the "more" tab with the same lifecycle pattern as the member-centre fragment:
 * fragment_more is inflated once, kept in rootView and detached from any old parent before it is
 * returned again. It registers a local receiver for the updateUserInfo action whose handler does
 * nothing, and loadData only sets its loaded flag.
 */
package com.manager.farmer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pxyjioq.iiu.R;

import app.fragment.BaseFragment;
import app.util.UserStore;
import app.loading.LoadingDialog;

/**
 * 更多
 */

public class More extends BaseFragment {

    /**
     * viewCreated is set right after the first inflation and dataLoaded in loadData; all three
     * flags start false.
     */
    public boolean viewCreated, dataLoaded, needsRefresh = false;

    public Context context;

    /**
     * 初始化界面
     */
    public final void initViews() {
        // Runs only on the first onCreateView call and stores the host activity as context.
        context = getActivity();
        new UserStore(context);
        new LoadingDialog(context, R.style.CustomDialog);
    }

    /**
     * 界面显示后加载数据
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void loadData() {
        // The flag is set only the first time the view exists while the fragment is visible; later
        // calls return early.
        if (viewCreated && visibleToUser) {
            if (dataLoaded) {
                return;
            }

            dataLoaded = true;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.updateUserInfo");
        // The receiver is kept in the inherited receiver field.
        broadcastManager.registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

            }
        }, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_more, container, false);
            initViews();
            viewCreated = true;
            loadData();
        }
        // The cached root is detached from any earlier container, because a view can have only one
        // parent.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }

        return rootView;
    }

}
