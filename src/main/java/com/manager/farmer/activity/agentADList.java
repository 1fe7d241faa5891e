/*
 * Lists one kind of the agent's ads, chosen by the ADType extra (1 scrolling, 2 normal), loaded
 * from the server with request type 2075 into adList, which backs AdAdapter. Tapping a row opens
 * its link in webbrowser. A long press asks for confirmation, then deletes the ad with request
 * type 2076 and reloads. The add menu item opens addAD for a result with request code 10, and a
 * returned result code of 3 triggers a reload. List positions index straight into adList, because
 * the adapter is built on that same list.
 */
package com.manager.farmer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import cn.valretra.androidcore.base.BaseActivity;
import com.manager.farmer.bean.ADInfo;
import com.pxyjioq.iiu.R;

import app.adapter.AdAdapter;
import app.callback.TaskCallback;
import app.loading.LoadingDialog;
import app.ui.Toaster;
import app.util.ApiRequest;
import app.util.UserStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class agentADList extends BaseActivity {
    // common
    public Context context;
    public LoadingDialog loadingDialog;
    public UserStore userSession;
    public ListView listView;

    public AdAdapter adapter;
    public int adType = 0;
    /**
     * The adapter holds this same list, so the code changes it in place and then calls
     * notifyDataSetChanged instead of replacing it.
     */
    public ArrayList<ADInfo> adList = new ArrayList<>();

    // 删除广告
    public void deleteAD(String id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Type", 2076);
            jsonObject.put("Token", userSession.getToken());
            jsonObject.put("ID", id);

            new ApiRequest(context, jsonObject, new TaskCallback() {
                @Override
                public void onStart() {
                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onReply(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getBoolean("result")) {
                            Toaster.show("删除成功");
                            // Reloads with clear set to true, so the deleted ad disappears instead
                            // of the whole list being appended a second time.
                            loadAds(true);
                        } else {
                            Toaster.show("删除失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toaster.show("服务器繁忙");
                    }
                }

                @Override
                public void onMessage(String message) {
                    Toaster.show("网络连接失败");
                }
            });
        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }
    }

    // 确认删除对话框
    public void confirmDelete(final String id) {
        // The dialog can't be cancelled, so one of its two buttons must close it; only the
        // positive one deletes.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("温馨提示");
        builder.setMessage("你确定要删除此广告？");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                deleteAD(id);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 matches the add menu launch, and 3 is the code addAD sets after a
        // successful upload. Leaving addAD any other way does not reload.
        if (requestCode == 10) {
            if (resultCode == 3) {
                loadAds(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_adlist);
        initViews();

        Toolbar toolbar = findViewById(R.id.activity_agent_banner_Toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        // The incoming key is "ADType", while the extra passed on to addAD is named "Type".
        adType = getIntent().getIntExtra("ADType", 0);
        if (adType == 1) {
            getSupportActionBar().setTitle("轮播广告管理");
        } else if (adType == 2) {
            getSupportActionBar().setTitle("广告管理");
        }
        // The first load does not clear, since adList is still empty.
        loadAds(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 网页跳转
                ADInfo info = adList.get(i);
                Intent intent = new Intent(context, webbrowser.class);
                intent.putExtra("url", info.Url);
                startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                String id = adList.get(i).ID;
                confirmDelete(id);
                // Returning true consumes the long press, so the item click doesn't also open the
                // browser.
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add) {
            Intent intent = new Intent(context, addAD.class);
            intent.putExtra("Type", adType);
            // Request code 10 is what onActivityResult checks before reloading.
            startActivityForResult(intent, 10);
        }
        return super.onOptionsItemSelected(item);
    }

    // 初始化控件
    public void initViews() {
        context = this;
        userSession = new UserStore(this);
        loadingDialog = new LoadingDialog(context, R.style.CustomDialog);
        listView = findView(R.id.activity_agent_adlist);

        // The adapter is attached to the still-empty list before the first load fills it.
        adapter = new AdAdapter(context, adList);
        listView.setAdapter(adapter);
    }

    //加载广告
    public void loadAds(final boolean clear) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Type", 2075);
            jsonObject.put("Token", userSession.getToken());
            jsonObject.put("ADType", adType);

            new ApiRequest(context, jsonObject, new TaskCallback() {
                @Override
                public void onStart() {
                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onReply(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getBoolean("result")) {
                            // Clearing happens only after a successful reply, so the old rows stay
                            // on screen until new data arrives.
                            if (clear) {
                                adList.clear();
                            }

                            // "Array" holds the array as a JSON string, so it is parsed a second
                            // time.
                            String arr = object.getString("Array");
                            JSONArray jsons = new JSONArray(arr);

                            for (int i = 0; i < jsons.length(); i++) {
                                JSONObject json = jsons.getJSONObject(i);

                                String sid = json.getString("ID");
                                String name;
                                String icon;

                                // Field names depend on the kind: normal ads (2) use Name and
                                // Icon, others use Title and Photo. Both are mapped onto
                                // ADInfo.Name and Icon, so the adapter treats them the same way.
                                if (adType == 2) {
                                    name = json.getString("Name");
                                    icon = json.getString("Icon");
                                } else {
                                    name = json.getString("Title");
                                    icon = json.getString("Photo");
                                }

                                String url = json.getString("Url");

                                ADInfo ad = new ADInfo();
                                ad.ID = sid;
                                ad.Name = name;
                                ad.Icon = icon;
                                ad.Url = url;

                                adList.add(ad);
                            }
                            // Notified once after the loop, so the list redraws a single time per
                            // load.
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        // A missing key in any item ends the parsing here and shows a busy-server
                        // toast.
                        e.printStackTrace();
                        Toaster.show("服务器繁忙");
                    }

                }

                @Override
                public void onMessage(String message) {
                    Toaster.show("网络连接失败");
                }
            });
        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }
    }
}
