/*
 * Shows a paged, pull-to-refresh list of resource entries loaded from the server, and opens
 * res_viewer for a tapped entry. onCreate wires the refresh layout's refresh and load-more
 * listeners to loadApps and starts an automatic refresh for the first page. loadApps sends the
 * current row count as an offset, appends parsed rows to resInfos, and ends the refresh or
 * load-more animation when the request finishes. resInfos is the list shared by the adapter, the
 * loader and the item-click handler.
 */
package com.manager.farmer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import cn.valretra.androidcore.base.BaseActivity;
import com.manager.farmer.bean.ResInfo;
import com.farmhelper.app.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import app.adapter.ResourceAdapter;
import app.callback.TaskCallback;
import app.loading.LoadingDialog;
import app.ui.Toaster;
import app.util.AlertHelper;
import app.util.ApiRequest;
import app.util.UserStore;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class checkApps extends BaseActivity {

    public Context context;
    public UserStore userSession;
    public ListView appList;
    public ResourceAdapter appAdapter;
    public SmartRefreshLayout refreshLayout;
    /**
     * Rows are appended in server order; item click positions are used as indexes into this list.
     */
    public ArrayList<ResInfo> resInfos = new ArrayList<>();

    /**
     * A refresh passes clearData=true, a load-more passes false; the flag picks both the offset
     * sent and which animation onFinish ends.
     */
    public void loadApps(final RefreshLayout refreshLayout, final boolean clearData) {
        // Offset sent as cuSize: 0 on refresh, else the row count already held. With 20 rows
        // loaded, load-more sends 20.
        int cuSize = clearData ? 0 : resInfos.size();
        try {
            JSONObject postObj = new JSONObject();
            postObj.put("Type", 2049);
            postObj.put("Token", userSession.getToken());
            postObj.put("cuSize", cuSize);

            new ApiRequest(context, postObj, new TaskCallback() {

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                    if (clearData) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }

                @Override
                public void onMessage(String msg) {
                    Toaster.show("网络连接失败");
                }

                @Override
                public void onReply(String msg) {
                    try {
                        JSONObject rootObj = new JSONObject(msg);
                        boolean result = rootObj.getBoolean("result");
                        // A false result changes nothing and shows no message.
                        if (result) {
                            // The list is cleared only after a successful reply, so a refresh that
                            // fails keeps the old rows on screen.
                            if (clearData) {
                                resInfos.clear();
                            }
                            // Array holds a JSON array encoded as a string, so it is read as text
                            // and parsed a second time.
                            String arrayStr = rootObj.getString("Array");
                            JSONArray dataObjs = new JSONArray(arrayStr);
                            // Fewer than 10 entries is taken to mean the last page.
                            if (dataObjs.length() < 10) {
                                // A page of exactly 10 leaves load-more enabled; if the next page
                                // is empty it then hits this branch with 0 entries.
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }

                            for (int i = 0; i < dataObjs.length(); ++i) {
                                // Every field is read with getString. A missing key throws
                                // JSONException partway through the loop, which keeps the rows
                                // added so far; the catch below still tells the list.
                                JSONObject appObj = dataObjs.getJSONObject(i);
                                String ID = appObj.getString("ID");
                                String Name = appObj.getString("Name");
                                String PakName = appObj.getString("PakName");
                                String VersionName = appObj.getString("VersionName");
                                String Money = appObj.getString("Money");
                                String Size = appObj.getString("Size");
                                String MD5 = appObj.getString("MD5");
                                String Icon = appObj.getString("Icon");
                                String CreateTime = appObj.getString("CreateTime");
                                String CreateSum = appObj.getString("CreateSum");

                                ResInfo info = new ResInfo();
                                info.ID = ID;
                                info.Icon = Icon;
                                info.Name = Name;
                                info.Size = Size;
                                info.Money = Money;
                                info.Time = CreateTime;
                                info.CreateSum = CreateSum;
                                resInfos.add(info);
                            }
                            appAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Notifies the adapter so rows added before the failure are displayed.
                        appAdapter.notifyDataSetChanged();
                        Toaster.show("服务器繁忙");
                        new AlertHelper(context, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checking_apps);
        initViews();

        appList.setAdapter(appAdapter);

        // Both listeners are registered before autoRefresh, so the first automatic refresh reaches
        // loadApps(refreshLayout, true).
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadApps(refreshLayout, true);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadApps(refreshLayout, false);
            }
        });
        // Triggers the initial load with the refresh animation.
        refreshLayout.autoRefresh();

        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes resInfos directly; only ID, Name and Icon are passed on to
                // res_viewer.
                ResInfo resInfo = resInfos.get(i);
                Intent intent = new Intent(context, res_viewer.class);
                intent.putExtra("ID", resInfo.ID);
                intent.putExtra("Name", resInfo.Name);
                intent.putExtra("Icon", resInfo.Icon);
                startActivity(intent);
            }
        });
    }

    public void initViews() {
        context = this;
        userSession = new UserStore(this);
        LoadingDialog loadingDialog = new LoadingDialog(context);
        refreshLayout = findView(R.id.activity_checking_apps_SmartRefreshLayout);
        appList = findView(R.id.activity_checking_apps_ListView);
        // The adapter receives resInfos, the same list loadApps changes before calling
        // notifyDataSetChanged.
        appAdapter = new ResourceAdapter(context, resInfos);
    }
}
