/*
 * Shows a resource list with pull-to-refresh and load-more, filled from server requests of type
 * 2036, and opens res_viewer when a row is tapped. onCreateView inflates the layout once, binds an
 * adapter over resList and routes both gestures to loadResources, which sends the token and
 * current row count and fills resList from the reply. The first load comes from autoRefresh,
 * called from onCreateView or setUserVisibleHint, whichever runs when the view exists and the page
 * is visible. After the first request finishes, dataLoaded stops further automatic refreshes.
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

import com.manager.farmer.activity.res_viewer;
import com.manager.farmer.bean.ResInfo;
import com.manager.farmer.ui.MyListView;
import com.resource.app.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import app.adapter.ResourceAdapter;
import app.callback.TaskCallback;
import app.fragment.BaseFragment;
import app.loading.LoadingDialog;
import app.ui.Toaster;
import app.util.ApiRequest;
import app.util.UserStore;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pager4 extends BaseFragment {
    /**
     * Becomes true when a request finishes, whatever its outcome; until then, each time the page
     * is shown with its view built, another automatic refresh starts.
     */
    public boolean dataLoaded = false;
    public boolean viewCreated;
    /**
     * Set by loadData once the view exists and the page is visible; any later call returns at
     * once.
     */
    public boolean lazyLoaded;//懒加载
    public Context context;

    public SmartRefreshLayout refreshLayout;
    public MyListView listView;
    /**
     * Handed to the adapter in initViews; loadResources clears or appends to it and then calls
     * notifyDataSetChanged, and item clicks read from it by position.
     */
    public ArrayList<ResInfo> resList = new ArrayList<>();
    public ResourceAdapter adapter;

    /**
     * Supplies the token sent with each list request.
     */
    public UserStore session;

    // isRefresh: reload from the start; otherwise append the next page
    public void loadResources(RefreshLayout rl, boolean isRefresh) {
        // The rows already held give the offset of the next page: with 20 rows, load-more sends
        // cuSize 20, while a refresh sends 0.
        int cuSize = resList.size();
        if (isRefresh) {
            cuSize = 0;
        }

        try {
            JSONObject request = new JSONObject();
            // Request type code for this list; cuSize tells the server where to continue.
            request.put("Type", 2036);
            request.put("Token", session.getToken());
            request.put("cuSize", cuSize);

            new ApiRequest(context, request, new TaskCallback() {
                @Override public void onStart() {
                }

                // Stops the spinner the caller started, refresh or load-more, and marks the page
                // loaded even when the reply reported failure.
                @Override public void onFinish() {
                    if (isRefresh) {
                        rl.finishRefresh();
                    } else {
                        rl.finishLoadMore();
                    }

                    dataLoaded = true;
                }

                @Override
                public void onReply(String data) {
                    try {
                        boolean requestResult = new JSONObject(data).getBoolean("result");
                        if (requestResult) {
                            // Old rows are dropped only after a successful reply, so a failed
                            // refresh leaves the previous rows on screen.
                            if (isRefresh) {
                                resList.clear();
                            }

                            String Array = new JSONObject(data).getString("Array");

                            JSONArray array = new JSONArray(Array);
                            // An empty page shows a "no more" toast; the loop below then adds
                            // nothing.
                            if (array.length() == 0) {
                                Toaster.show("没有更多了");
                            }

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject o = array.getJSONObject(i);
                                // getString throws JSONException when a key is missing, which ends
                                // parsing and shows the server-busy toast; rows added before that
                                // stay in resList.
                                String ID = o.getString("ID");
                                String Name = o.getString("Name");
                                String PakName = o.getString("PakName");
                                String VersionName = o.getString("VersionName");
                                String Money = o.getString("Money");
                                String Size = o.getString("Size");
                                String MD5 = o.getString("MD5");
                                String Icon = o.getString("Icon");
                                String CreateTime = o.getString("CreateTime");
                                String CreateSum = o.getString("CreateSum");

                                ResInfo bean = new ResInfo();
                                bean.ID = ID;
                                bean.Icon = Icon;
                                bean.Name = Name;
                                bean.Size = Size;
                                bean.Money = Money;
                                // The reply's CreateTime is stored in the bean's Time field.
                                bean.Time = CreateTime;
                                bean.CreateSum = CreateSum;
                                resList.add(bean);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toaster.show("服务器繁忙");
                    }
                }

                @Override
                public void onMessage(String data) {
                    // Whatever arrives here is reported as a network failure; its text is not
                    // shown.
                    Toaster.show("网络连接失败");
                }
            });
        } catch (Exception e) {
            // Errors while building or sending the request get the same network-failure toast.
            Toaster.show("网络连接失败");
        }
    }

    @Override
    public void loadData() {
        // Proceeds only after onCreateView has built the view and while the inherited
        // visibleToUser is true; lazyLoaded limits the rest to one pass.
        if (!viewCreated || !visibleToUser) {
            return;
        }
        if (lazyLoaded) {
            return;
        }

        lazyLoaded = true;
    }

    public final void initViews() {
        // Called from onCreateView right after inflation, before any view is used; the context is
        // the host activity.
        context = getActivity();
        session = new UserStore(context);
        new LoadingDialog(context, R.style.CustomDialog);

        refreshLayout = findView(R.id.fragment_home_4_SmartRefreshLayout);
        listView = findView(R.id.fragment_home_4_ListView);
        adapter = new ResourceAdapter(context, resList);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and setup happen only on the first call; later calls reuse rootView, so loaded
        // rows survive.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_4, container, false);
            initViews();
            viewCreated = true;
            loadData();
        }

        // A reused rootView may still be attached from an earlier call, and a view can have only
        // one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        listView.setAdapter(adapter);

        // Refresh reloads from offset 0; load-more appends from the current list size.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadResources(refreshLayout, true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadResources(refreshLayout, false);
            }
        });

        // 设置列表项点击监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes resList directly; the row's ID, Name and Icon go to
                // res_viewer as extras.
                ResInfo res = resList.get(position);
                String ID = res.ID;

                Intent intent = new Intent(context, res_viewer.class);
                intent.putExtra("ID", ID);
                intent.putExtra("Name", res.Name);
                intent.putExtra("Icon", res.Icon);
                startActivity(intent);
            }
        });
        // a page shown before its view existed starts its first load now
        if (visibleToUser && !dataLoaded) {
            refreshLayout.autoRefresh();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, while refreshLayout is still null; onCreateView
        // then starts the first refresh itself. autoRefresh fires the refresh listener, which
        // calls loadResources with isRefresh true.
        if (isVisibleToUser && refreshLayout != null) {
            if (!dataLoaded) {
                refreshLayout.autoRefresh();
            }
        }
    }
}
