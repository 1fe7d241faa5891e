/*
 * Shows the second home page's paged resource list with pull-to-refresh and load-more, loading it
 * the first time the page becomes visible. The first load starts with autoRefresh, called from
 * setUserVisibleHint when the page turns visible after its view exists, or from the end of
 * onCreateView when it was visible before. Both paths go through the refresh listener into
 * loadResList. onFinish sets loaded, which stops further automatic refreshes, while manual
 * pull-down and load-more keep working. Tapping an item opens res_viewer with its ID, name and
 * icon.
 */
package com.manager.farmer.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.adapter.ResourceAdapter;
import app.callback.TaskCallback;
import app.fragment.BaseFragment;
import app.loading.LoadingDialog;
import app.ui.Toaster;
import app.util.ApiRequest;
import app.util.UserStore;

import com.manager.farmer.activity.res_viewer;
import com.manager.farmer.bean.ResInfo;
import com.manager.farmer.ui.MyListView;
import com.pxyjioq.iiu.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pager2 extends BaseFragment {

    public Context context;
    public UserStore userSession;

    public SmartRefreshLayout refreshLayout;

    public MyListView listView;
    public ResourceAdapter resAdapter;

    /**
     * Set only in onFinish, so automatic refreshes keep firing on each visibility change until one
     * request has finished, whether it succeeded or not.
     */
    public boolean loaded = false;
    public boolean viewCreated;
    public boolean dataLoaded;

    /**
     * resAdapter is built on this list; loadResList changes it in place, and the item click
     * listener indexes it by position.
     */
    public ArrayList<ResInfo> resList = new ArrayList<>();

    @Override
    public void loadData() {

        // Passes at most once, and only after onCreateView set viewCreated while visibleToUser is
        // true.
        if (!viewCreated || !visibleToUser || dataLoaded) {
            return;
        }

        dataLoaded = true;
    }

    public final void initViews() {

        // Runs once, right after the first inflate, so the views found here stay tied to the
        // cached rootView.
        context = getActivity();
        userSession = new UserStore(context);
        new LoadingDialog(context, R.style.CustomDialog);

        refreshLayout = findView(R.id.fragment_home_2_SmartRefreshLayout);

        listView = findView(R.id.fragment_home_2_ListView);

        resAdapter = new ResourceAdapter(context, resList);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates; later calls reuse rootView and skip initViews and
        // loadData.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_2, container, false);

            initViews();

            viewCreated = true;
            loadData();
        }

        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // The adapter and listeners are reapplied on every call, since this code runs whether or
        // not rootView was cached.
        listView.setAdapter(resAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // true means offset zero, and the list is replaced once a successful reply
                // arrives.
                loadResList(refreshLayout, true);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadResList(refreshLayout, false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                ResInfo res = resList.get(position);
                String RID = res.ID;

                Intent intent = new Intent(context, res_viewer.class);
                intent.putExtra("ID", RID);
                intent.putExtra("Name", res.Name);
                intent.putExtra("Icon", res.Icon);
                startActivity(intent);
            }
        });

        // a page shown before its view existed starts its first load now
        if (visibleToUser && !loaded) {
            refreshLayout.autoRefresh();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // refreshLayout is null until initViews runs, so a page shown before its view exists is
        // handled at the end of onCreateView instead.
        if (isVisibleToUser && refreshLayout != null) {
            if (!loaded) {
                refreshLayout.autoRefresh();
            }
        }
    }

    public void loadResList(RefreshLayout refreshLayout, boolean isRefresh) {

        // cuSize is the server offset: 0 on refresh, otherwise the current item count; with 15
        // items held, load-more sends 15 and the reply is appended.
        int cuSize = resList.size();
        if (isRefresh) cuSize = 0;

        try {
            JSONObject j_json = new JSONObject();

            // Type is the only request value that differs between the three pagers.
            j_json.put("Type", 2034);
            j_json.put("Token", userSession.getToken());
            j_json.put("cuSize", cuSize);

            new ApiRequest(context, j_json, new TaskCallback() {

                @Override
                public void onStart() {

                }

                @Override
                public void onMessage(String result) {
                    Toaster.show("网络连接失败");
                }

                @Override
                public void onReply(String result) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        boolean requestResult = obj.getBoolean("result");

                        if (requestResult) {
                            // Clearing waits for a successful reply, so a failed refresh keeps the
                            // current items.
                            if (isRefresh) {
                                resList.clear();
                            }

                            String array = obj.getString("Array");

                            JSONArray rArray = new JSONArray(array);
                            if (rArray.length() == 0) {
                                Toaster.show("没有更多了");
                            }

                            for (int i = 0; i < rArray.length(); i++) {
                                JSONObject rObject = rArray.getJSONObject(i);

                                // A missing key throws into the catch below, keeping the items
                                // already added but skipping the adapter notification.
                                String ID = rObject.getString("ID");
                                String Name = rObject.getString("Name");
                                String PakName = rObject.getString("PakName");
                                String VersionName = rObject.getString("VersionName");
                                String Money = rObject.getString("Money");
                                String Size = rObject.getString("Size");
                                String MD5 = rObject.getString("MD5");
                                String Icon = rObject.getString("Icon");
                                String CreateTime = rObject.getString("CreateTime");
                                String CreateSum = rObject.getString("CreateSum");

                                // 数据创建
                                ResInfo m = new ResInfo();
                                m.ID = ID;
                                m.Icon = Icon;
                                m.Name = Name;
                                m.Size = Size;
                                m.Money = Money;
                                m.Time = CreateTime;
                                m.CreateSum = CreateSum;
                                resList.add(m);
                            }

                            resAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toaster.show("服务器繁忙");
                    }
                }

                @Override
                public void onFinish() {
                    // 刷新控件关闭
                    if (isRefresh) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }

                    // Marks the first load done even after a failed reply, so later visibility
                    // changes no longer call autoRefresh.
                    loaded = true;
                }
            });

        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }
    }
}
