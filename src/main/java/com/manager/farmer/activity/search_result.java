/*
 * Shows paged search results for the keyword passed in the "key" extra, inside a pull-to-refresh
 * layout. A refresh, including the automatic one at start, asks from offset 0 and replaces the
 * list. A load-more asks from the current row count and appends. Both go through loadResults,
 * whose reply fills the results list shared with the adapter and whose onFinish ends whichever
 * animation started the call. Tapping a row opens res_viewer with that row's ID, Name and Icon.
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
import com.pxyjioq.iiu.R;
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

public class search_result extends BaseActivity {
    
    public Context context;
    public SmartRefreshLayout refreshLayout;
    public ListView resultList;
    
    public ResourceAdapter resultAdapter;
    public String keyword;
    public ArrayList<ResInfo> results = new ArrayList<>();

    /**
     * The offset sent as cuSize is the number of rows already held. For example, after two full
     * pages of 10, a load-more sends 20, while a refresh always sends 0. Old rows are cleared only
     * when a reply succeeds, so a failed refresh leaves the previous results on screen.
     */
    public void loadResults(RefreshLayout layout, boolean isRefresh) {
        int offset = results.size();
        if (isRefresh) {
            offset = 0;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("Type", 2031);
            obj.put("KeyWord", keyword);
            obj.put("cuSize", offset);
            new ApiRequest(context, obj, new TaskCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onMessage(String str) {
                    Toaster.show("网络连接失败");
                }

                @Override
                public void onReply(String str) {
                    try {
                        JSONObject rsp = new JSONObject(str);
                        if (rsp.getBoolean("result")) {
                            // Clearing happens inside the reply, not before the request, so the
                            // list is never empty while a refresh is in flight.
                            if (isRefresh) {
                                results.clear();
                            }
                            String arrayString = rsp.getString("Array");
                            JSONArray array = new JSONArray(arrayString);
                            // A page with fewer than 10 items tells the layout that no more data
                            // exists, which stops load-more. A page of exactly 10 leaves load-more
                            // on, and if the next page is empty, that page stops it.
                            if (array.length() < 10) {
                                layout.finishLoadMoreWithNoMoreData();
                            }
                            // Any missing field throws, which aborts the rest of the page; rows
                            // added before that stay in the list, and the catch below tells it.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                String id = obj.getString("ID");
                                String name = obj.getString("Name");
                                String pakName = obj.getString("PakName");
                                String versionName = obj.getString("VersionName");
                                String money = obj.getString("Money");
                                String size = obj.getString("Size");
                                String md5 = obj.getString("MD5");
                                String iconUrl = obj.getString("Icon");
                                String time = obj.getString("CreateTime");
                                String createSum = obj.getString("CreateSum");
                                ResInfo re = new ResInfo();
                                re.ID = id;
                                re.Icon = iconUrl;
                                re.Name = name;
                                re.Size = size;
                                re.Money = money;
                                re.Time = time;
                                re.CreateSum = createSum;
                                results.add(re);
                            }
                            resultAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Notified here as well, so rows added before the failing item still
                        // appear.
                        resultAdapter.notifyDataSetChanged();
                        Toaster.show("服务器繁忙");
                        new AlertHelper(context, e.toString());
                    }
                }

                @Override
                public void onFinish() {
                    // isRefresh picks which animation to end, matching the one that triggered this
                    // call.
                    if (isRefresh) {
                        layout.finishRefresh();
                    } else {
                        layout.finishLoadMore();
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
        setContentView(R.layout.activity_search_result);
        
        initViews();
        // The adapter must be set before autoRefresh(), because results start arriving from
        // that call.
        resultList.setAdapter(resultAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                loadResults(layout, true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                loadResults(layout, false);
            }
        });
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes results directly; the shown code adds no header rows that
                // would shift it.
                ResInfo re = results.get(i);
                Intent intent = new Intent(context, res_viewer.class);
                intent.putExtra("ID", re.ID);
                intent.putExtra("Name", re.Name);
                intent.putExtra("Icon", re.Icon);
                startActivity(intent);
            }
        });
        // Read before autoRefresh, which fires onRefresh and therefore loadResults with this
        // keyword.
        keyword = getIntent().getStringExtra("key");
        refreshLayout.autoRefresh();
    }
    
    public void initViews() {
        context = this;
        UserStore userPrefs = new UserStore(this);
        LoadingDialog loadingDialog = new LoadingDialog(context);
        
        refreshLayout = findView(R.id.activity_search_result_SmartRefreshLayout);
        resultList = findView(R.id.activity_search_result_ListView);
        
        // The adapter holds this same list object, so the clear and add calls in loadResults show
        // up after each notify.
        resultAdapter = new ResourceAdapter(context, results);
    }
}
