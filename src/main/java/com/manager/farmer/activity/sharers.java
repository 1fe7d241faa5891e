/*
 * Shows a ranked list of sharers, fetched once when the screen opens. onCreate builds the views
 * and adapter, attaches the adapter, then calls loadSharers. loadSharers posts a request with the
 * user's token and turns each array entry into a SharerInfo whose rank is its position in the
 * reply. The inner SharerAdapter reads the activity's sharerList directly, so rows fill in place
 * and the adapter is notified.
 */
package com.manager.farmer.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.valretra.androidcore.base.BaseActivity;
import com.manager.farmer.ui.RoundImageView;
import com.pxyjioq.iiu.R;

import app.callback.TaskCallback;
import app.loading.LoadingDialog;
import app.ui.Toaster;
import app.util.AlertHelper;
import app.util.ApiRequest;
import app.util.UserStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sharers extends BaseActivity {

    public Context context;
    public UserStore userPrefs;
    public LoadingDialog loadingDialog;
    public TextView titleView;
    public ListView listView;

    public ArrayList<SharerInfo> sharerList = new ArrayList<>();
    public SharerAdapter adapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharers);
        
        initViews();
        // The adapter is attached before loadSharers so the notify in the reply has a list to
        // refresh.
        listView.setAdapter(adapter);
        
        loadSharers();
    }
    
    /**
     * Each call appends to sharerList without clearing it first.
     */
    public void loadSharers() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("Type", 2072); // sharerList
            obj.put("Token", userPrefs.getToken());
            new ApiRequest(context, obj, new TaskCallback() {
                @Override
                public void onStart() {
                    loadingDialog.show();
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
                            String arrayString = rsp.getString("Array");
                            JSONArray array = new JSONArray(arrayString);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject itemObj = array.getJSONObject(i);
                                // ID is required and throws if missing. UserName falls back to an
                                // empty string and Points to 0 through optInt.
                                String id = itemObj.getString("ID");
                                String name = itemObj.optString("UserName", "");
                                int points = itemObj.optInt("Points");
                                
                                SharerInfo sharer = new SharerInfo();
                                sharer.id = id;
                                // Rank is the index in the reply plus one, as text, so the
                                // server's order is the ranking: entry 0 shows "1" and entry 4
                                // shows "5".
                                sharer.rank = (i + 1) + "";
                                sharer.userName = name;
                                sharer.points = points + "";
                                sharerList.add(sharer);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toaster.show("服务器繁忙");
                        // Notified so that rows parsed before the failing entry still appear.
                        adapter.notifyDataSetChanged();
                        new AlertHelper(context, e.toString());
                    }
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }
            });
        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }
    }
    
    public void initViews() {
        context = this;
        userPrefs = new UserStore(this);
        loadingDialog = new LoadingDialog(context, R.style.CustomDialog);
        
        titleView = findView(R.id.activity_sharers_TextView_title);
        listView = findView(R.id.activity_sharers_ListView);

        adapter = new SharerAdapter(context);
        
        titleView.setBackgroundColor(UserStore.getThemeColor());
    }

    /**
     * Display-ready strings for one row. Each field defaults to "" so an unset value shows as
     * empty text.
     */
    public class SharerInfo {
        public String id = "";
        public String rank = "";
        public String userName = "";
        public String points = "";
    }
    /**
     * Caches the three text views of one row view, so a recycled view skips the findViewById
     * lookups.
     */
    public class ViewHolder {
        public TextView numView;
        public TextView userNameView;
        public TextView pointsView;
    }
    public class SharerAdapter extends BaseAdapter {

        public Context context;

        public SharerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Returns 0 for both a null list and an empty one.
            if(sharerList != null && sharerList.size() > 0){
                return sharerList.size();
            }else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the list is empty; otherwise the position is passed straight to
            // get.
            if(sharerList != null && sharerList.size() > 0){
                return sharerList.get(position);
            }else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row view is inflated only when none is offered for reuse. The holder is stored as
            // the view's tag and read back when that view is recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_share_expert,null);
                holder = new ViewHolder();
                holder.numView = convertView.findViewById(R.id.item_share_expert_TextView_num);
                RoundImageView icon = convertView.findViewById(R.id.item_share_expert_RoundImageView_icon);
                holder.userNameView = convertView.findViewById(R.id.item_share_expert_TextView_username);
                holder.pointsView = convertView.findViewById(R.id.item_share_expert_TextView_points);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The holder's views are refilled on every call, because a recycled view still shows
            // the previous row's text.
            final SharerInfo sharer = sharerList.get(position);
            holder.numView.setText(sharer.rank);
            holder.userNameView.setText("用户名："+sharer.userName);
            holder.pointsView.setText("引流得分："+sharer.points);
            
            return convertView;
        }
    }
}
