/*
 * Shows the first home page: a scrolling notice line, an image banner and a paged resource list
 * inside a pull-to-refresh layout. onCreateView inflates the view once, wires it, then calls
 * autoRefresh, whose listener calls loadResList. Each successful reply fills resList and notifies
 * the adapter; when the request finishes, the indicator is closed and loadBanners rebuilds
 * bannerList from stored JSON and passes it to showBanners. The notice is reread from UserStore on
 * view creation, on each pull-down and on every local updatePager1 broadcast. The click listeners
 * read resList and bannerList by position.
 */
package com.manager.farmer.fragment.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import app.util.InfoPrefs;
import app.util.UserStore;

import com.manager.farmer.activity.res_viewer;
import com.manager.farmer.activity.webbrowser;
import com.manager.farmer.bean.BannerInfo;
import com.manager.farmer.bean.ResInfo;
import com.manager.farmer.fragment.Home;
import com.manager.farmer.ui.AlwaysMarqueeTextView;
import com.manager.farmer.ui.MyListView;
import com.manager.farmer.utils.GlideImageLoader;
import com.pxyjioq.iiu.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pager1 extends BaseFragment {

    public Context context;
    public Home homeFragment;
    public UserStore userSession;
    public AlwaysMarqueeTextView noticeText;

    public SmartRefreshLayout refreshLayout;
    public Banner banner;

    public MyListView resListView;
    public ResourceAdapter resAdapter;

    public boolean loaded = false;
    public boolean viewCreated;
    /**
     * viewCreated is set right after the first inflate and dataLoaded once loadData gets past its
     * guard, so that guard passes at most once per instance.
     */
    public boolean dataLoaded;

    /**
     * resAdapter is built on this list, and loadResList changes it in place before calling
     * notifyDataSetChanged; the item click listener indexes it by clicked position.
     */
    public ArrayList<ResInfo> resList = new ArrayList<>();
    /**
     * Filled by loadBanners and read by position in the banner click listener, so its order must
     * match the image and title lists built in showBanners.
     */
    public ArrayList<BannerInfo> bannerList = new ArrayList<>();

    public void setHomeFragment(Home homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void loadData() {

        // visibleToUser is inherited from the base class; the list itself is fetched through
        // autoRefresh in onCreateView, not here.
        if (!viewCreated || !visibleToUser || dataLoaded) {
            return;
        }

        dataLoaded = true;
    }

    public final void initViews() {

        // Called from onCreateView right after rootView is inflated and before any adapter or
        // listener is attached; context set here is the one later used for UserStore, the adapter
        // and every intent.
        context = getActivity();
        userSession = new UserStore(context);
        new LoadingDialog(context, R.style.CustomDialog);

        noticeText = findView(R.id.fragment_home_1_TextView_notice);
        refreshLayout = findView(R.id.fragment_home_1_SmartRefreshLayout);
        banner = findView(R.id.banner);
        resListView = findView(R.id.fragment_home_1_ListView);

        resAdapter = new ResourceAdapter(context, resList);
    }

    public void loadBanners() {

        // Any exception, such as unparsable stored JSON or an entry lacking one of the four keys,
        // is printed and ends the method before showBanners runs.
        try {
            bannerList.clear();
            // Banners come from InfoPrefs, not the network; clearing first keeps repeated calls,
            // one per finished list request, from stacking duplicate entries.
            JSONArray rArray = new JSONArray(InfoPrefs.getBanners());

            // An empty stored array hides the banner, though showBanners still runs with empty
            // lists.
            if (rArray.length() == 0) {
                banner.setVisibility(View.GONE);
            } else {
                banner.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < rArray.length(); i++) {
                JSONObject rObject = rArray.getJSONObject(i);

                String ID = rObject.getString("ID");
                String Title = rObject.getString("Title");
                String Photo = rObject.getString("Photo");
                String Url = rObject.getString("Url");

                // 数据创建
                BannerInfo b = new BannerInfo();
                b.ID = ID;
                b.Title = Title;
                b.Photo = Photo;
                b.Url = Url;
                bannerList.add(b);
            }

            showBanners(bannerList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only broadcasts sent through LocalBroadcastManager in this process with the updatePager1
        // action reach this receiver.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.updatePager1");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The notice is reread from UserStore, not taken from the intent, so a sender must
                // store the new notice before broadcasting.
                noticeText.setText(userSession.getNotice());
            }
        };
        broadcastManager.registerReceiver(receiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is cached across view recreations, so inflation, initViews and the loadData
        // check happen only on the first call; everything after this block runs every time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_1, container, false);

            initViews();

            viewCreated = true;
            loadData();
        }

        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        resListView.setAdapter(resAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

                // A pull-down loads from offset zero and also rereads the notice; load-more passes
                // false so the reply is appended.
                loadResList(refreshLayout, true);
                noticeText.setText(userSession.getNotice());
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadResList(refreshLayout, false);
            }
        });
        // Runs on every onCreateView, firing the refresh listener above and so loading the first
        // page and then the banners.
        refreshLayout.autoRefresh();

        resListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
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

        noticeText.setText(userSession.getNotice());
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void showBanners(ArrayList<BannerInfo> bannerList) {
        List<String> imageList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();

        // Images and titles are built as parallel lists in bannerList order, so a click position
        // maps straight back to the matching BannerInfo.
        for (int i = 0; i < bannerList.size(); i++) {
            BannerInfo info = bannerList.get(i);
            imageList.add(info.Photo);
            titleList.add(info.Title);
        }

        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE);
        banner.setBannerAnimation(Transformer.DepthPage);
        banner.setIndicatorGravity(BannerConfig.RIGHT);
        //设置图片点击事件
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {

                BannerInfo info = bannerList.get(position);
                // An empty Url makes a banner display-only: clicking it opens nothing.
                if (!info.Url.equals("")) {
                    Intent intent = new Intent(context, webbrowser.class);
                    intent.putExtra("url", info.Url);
                    startActivity(intent);
                }
            }
        });
        //设置图片集合
        banner.setImages(imageList);
        //设置标题集合
        banner.setBannerTitles(titleList);
        //banner设置方法全部调用完毕时最后调用
        banner.start();
    }

    public void loadResList(RefreshLayout refreshLayout, boolean isRefresh) {

        // cuSize is the count the client already holds: a refresh sends 0, a load-more sends the
        // current size, e.g. 20 after one page of 20, and the reply is added after those.
        int cuSize = resList.size();
        if (isRefresh) cuSize = 0;

        try {
            JSONObject j_json = new JSONObject();

            j_json.put("Type", 2010);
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
                        // A false result leaves resList and the adapter untouched and shows no
                        // message.
                        boolean requestResult = obj.getBoolean("result");

                        if (requestResult) {
                            // Old items are cleared only after a successful reply, so a refresh
                            // that fails keeps the current list on screen.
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

                                // getString throws on a missing key and jumps to the catch:
                                // entries already added stay in resList, but notifyDataSetChanged
                                // is skipped.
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

                    // Banners are reloaded after every list request that reaches onFinish, whether
                    // it succeeded or not.
                    loadBanners();
                }
            });

        } catch (Exception e) {
            // Reached when building or sending the request throws, e.g. from put or the ApiRequest
            // constructor.
            Toaster.show("网络连接失败");
        }
    }
}
