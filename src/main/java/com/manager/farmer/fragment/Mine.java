/*
 * Shows the member-centre tab: account, balance, points, VIP expiry and remaining days, invite
 * code, email and daily sign-in state, plus a menu of actions. The root view is inflated and wired
 * once in onCreateView and then reused. Its labels are filled only when an
 * "android.intent.action.updateUserInfo" local broadcast arrives, using values already held in
 * UserStore. Sign-in, point-to-VIP exchange, invite sharing and group joining each post a JSON
 * request through ApiRequest and share one loading dialog, shown in onStart and hidden in
 * onFinish. Sign-in and a successful exchange then ask UserStore to refresh its data.
 */
package com.manager.farmer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.manager.farmer.activity.Stats;
import com.manager.farmer.activity.VIP;
import com.manager.farmer.activity.admin;
import com.manager.farmer.activity.activecard;
import com.manager.farmer.activity.bindEmail;
import com.manager.farmer.activity.bought;
import com.manager.farmer.activity.changePass;
import com.manager.farmer.activity.control;
import com.manager.farmer.activity.login;
import com.manager.farmer.activity.rebindEmail;
import com.manager.farmer.activity.uploadapp;
import com.manager.farmer.ui.RippleMenuView;
import com.pxyjioq.iiu.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import app.callback.TaskCallback;
import app.fragment.BaseFragment;
import app.util.ApiRequest;
import app.util.TodayUtil;
import app.util.UserStore;
import app.util.AlertHelper;
import app.util.agent.ActiveCardDialog;
import app.core.ShareReporter;
import app.loading.LoadingDialog;
import app.ui.Toaster;
import update.xml.AdminLoginDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员中心
 */
public class Mine extends BaseFragment {

    /**
     * viewCreated is set right after the layout is first inflated, and dataLoaded once loadData
     * passes its gate; all three flags start false.
     */
    public boolean viewCreated, dataLoaded, hasPendingLoad = false;

    /**
     * Host activity, captured in initViews; dialogs and requests are built with it, so it stays
     * null until onCreateView first runs.
     */
    public Context context;
    /**
     * One loading dialog shared by every network call here: each request's onStart shows it and
     * its onFinish dismisses it.
     */
    public LoadingDialog progressDialog;

    /**
     * Stored data of the logged-in user; requests read the token from it and the broadcast
     * receiver reads every profile field from it.
     */
    public UserStore userInfo;
    /**
     * Profile labels, written only by the updateUserInfo receiver registered in onActivityCreated.
     */
    public TextView accountText, moneyText, vipText, daysText, codeText, nickText, emailText;

    /**
     * Menu rows whose click handlers are attached in onCreateView; exitMenu's label also changes
     * with the user's role on each broadcast.
     */
    public RippleMenuView statsMenu, moneyMenu, vipMenu,
            boughtMenu, usePointMenu, checkUpdateMenu, joinGroupMenu, shareMenu,
            changePassMenu, logoutMenu, exitMenu;

    /**
     * Sign-in button, tinted with the theme colour and made unclickable once today's sign-in is
     * recorded.
     */
    public Button signButton;

    /**
     * Pull-to-refresh container; a pull hands it to refreshUserInfo along with the request.
     */
    public SmartRefreshLayout refreshLayout;

    /**
     * 初始化界面
     */
    public final void initViews() {
        // Called from onCreateView only when the root view has just been inflated, before any
        // listener is attached, so every field below is set before use.
        context = getActivity();
        userInfo = new UserStore(context);
        progressDialog = new LoadingDialog(context, R.style.CustomDialog);

        refreshLayout = findView(R.id.SmartRefreshLayout_refresh);

        signButton = findView(R.id.fragment_mine_Button_sign);
        nickText = findView(R.id.fragment_mine_nick);
        accountText = findView(R.id.fragment_mine_account);
        moneyText = findView(R.id.fragment_mine_money);
        vipText = findView(R.id.fragment_mine_vip);
        daysText = findView(R.id.fragment_mine_days);
        codeText = findView(R.id.fragment_mine_code);
        emailText = findView(R.id.fragment_mine_email);

        // The button colour comes from the static theme setting in UserStore, not from the layout.
        signButton.setTextColor(UserStore.getThemeColor());

        // setFlags replaces the paint's whole flag set rather than adding one flag, which is why
        // anti-aliasing is switched back on right after.
        emailText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //设置为抗锯齿
        emailText.getPaint().setAntiAlias(true);
        emailText.getPaint().setFakeBoldText(true);

        // The menu rows are looked up by id here; onCreateView attaches their handlers.
        statsMenu = findView(R.id.RippleMenuView_stats);
        moneyMenu = findView(R.id.RippleMenuView_money);
        vipMenu = findView(R.id.RippleMenuView_vip);
        boughtMenu = findView(R.id.RippleMenuView_bought);
        usePointMenu = findView(R.id.RippleMenuView_use_point);
        checkUpdateMenu = findView(R.id.RippleMenuView_check_update);
        logoutMenu = findView(R.id.RippleMenuView_logout);
        joinGroupMenu = findView(R.id.RippleMenuView_join_group);
        shareMenu = findView(R.id.RippleMenuView_share);
        changePassMenu = findView(R.id.RippleMenuView_change_pass);
        exitMenu = findView(R.id.RippleMenuView_exit);
    }

    /**
     * 加群
     */
    public void joinQqGroup() {
        // Building the request and starting ApiRequest sit in an outer try, so a failure before
        // any reply shows the same network-failure toast as onMessage.
        try {
            JSONObject request = new JSONObject();
            request.put("Type", 2027);
            request.put("Token", userInfo.getToken());
            // The agent token is sent only when an agent file exists; signIn, exchangeVip and
            // fetchPointRate never send it.
            if (UserStore.hasAgentFile()) {
                request.put("AgentToken", UserStore.getAgentToken());
            }
            new ApiRequest(context, request, new TaskCallback() {
                @Override
                public void onReply(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        boolean result = jsonObject.getBoolean("result");
                        // A false result ends quietly, with no toast.
                        if (!result) {
                            return;
                        }
                        String groupKey = jsonObject.getString("value");
                        Intent intent = new Intent();
                        // The server's value is appended as received to the end of a fixed
                        // deep-link URI whose inner web address is already percent-encoded.
                        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + groupKey));
                        try {
                            // If no installed app handles the URI, startActivity throws and the
                            // catch below shows an "app missing or unsupported" toast instead of
                            // crashing.
                            context.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(context, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON, or lacks result or value, ends here.
                        e.printStackTrace();
                        Toaster.show("服务器繁忙");
                    }
                }

                @Override
                public void onMessage(String data) {
                    // Every request in this class treats onMessage as its failure path and shows
                    // the same toast.
                    Toaster.show("网络连接失败");
                }

                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }
    }

    /**
     * 显示注销对话框
     */
    public void showLogoutDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("温馨提示");
        alertDialogBuilder.setMessage("你确定要注销登陆吗？");
        // Back and outside taps cannot close this dialog; only the two buttons can.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The user is marked logged out and the host activity finished before the login
                // screen opens, so Back from login does not return to this screen.
                userInfo.setLoggedOut();
                getActivity().finish();
                openActivity(login.class);
            }
        });
        alertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * 分享邀请码
     */
    public void shareCode() {
        // Same request shape as joinQqGroup, including the optional agent token.
        try {
            JSONObject request = new JSONObject();
            request.put("Type", 2045);
            request.put("Token", userInfo.getToken());
            if (UserStore.hasAgentFile()) {
                request.put("AgentToken", UserStore.getAgentToken());
            }
            new ApiRequest(context, request, new TaskCallback() {
                @Override
                public void onReply(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        boolean result = jsonObject.getBoolean("result");
                        // A false result does nothing and shows no message.
                        if (result) {
                            String shareText = jsonObject.getString("value");
                            // Placeholders are filled in: "Code %code%#Join now" with code ABC
                            // becomes "Code ABC", a line break, then "Join now".
                            shareText = shareText.replace("%code%", userInfo.getCode());
                            shareText = shareText.replace("#", "\n");
                            // The prepared text is passed to ShareReporter with its default share
                            // type.
                            new ShareReporter(context).share("", shareText, ShareReporter.DEFAULT_TYPE, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toaster.show("服务器繁忙");
                    }
                }

                @Override
                public void onMessage(String data) {
                    Toaster.show("网络连接失败");
                }

                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }
    }

    /**
     * 签到
     */
    public void signIn() {
        try {
            JSONObject request = new JSONObject();
            // Unlike joinQqGroup and shareCode, sign-in sends only the user token.
            request.put("Type", 2059);
            request.put("Token", userInfo.getToken());
            new ApiRequest(context, request, new TaskCallback() {
                @Override
                public void onReply(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // The server's msg is shown whatever the outcome.
                        String msg = jsonObject.getString("msg");
                        Toaster.show(msg);
                        // The value is discarded, but getBoolean still throws when result is
                        // missing or not a boolean, which skips the refresh and shows the busy
                        // toast.
                        jsonObject.getBoolean("result");
                        // Refreshing after every well-formed reply lets the sign button and points
                        // follow whatever the server recorded.
                        userInfo.refreshUserInfo(false, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toaster.show("服务器繁忙");
                    }
                }

                @Override
                public void onMessage(String data) {
                    Toaster.show("网络连接失败");
                }

                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }
    }

    /**
     * 兑换VIP
     */
    public void exchangeVip(int days) {
        // Zero or negative counts are rejected before any request; an input of 0 from the dialog
        // shows the "at least 1 day" toast.
        if (days <= 0) {
            Toaster.show("最少只能兑换1天VIP");
            return;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("Type", 2069);
            request.put("Token", userInfo.getToken());
            // Day carries the requested number of VIP days.
            request.put("Day", days);
            new ApiRequest(context, request, new TaskCallback() {
                @Override
                public void onReply(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        boolean result = jsonObject.getBoolean("result");
                        // Only a successful exchange refreshes the stored user data; the server's
                        // msg is shown in an alert for both outcomes.
                        if (result) {
                            userInfo.refreshUserInfo(true, null);
                        }
                        new AlertHelper(context, jsonObject.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toaster.show("服务器繁忙");
                    }
                }

                @Override
                public void onMessage(String data) {
                    Toaster.show("网络连接失败");
                }

                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }
    }

    /**
     * 获取积分兑换比例
     */
    public void fetchPointRate() {
        try {
            JSONObject request = new JSONObject();
            // The exchange rate is fetched first, and the exchange dialog opens only from a
            // successful reply.
            request.put("Type", 2070);
            request.put("Token", userInfo.getToken());
            new ApiRequest(context, request, new TaskCallback() {
                @Override
                public void onReply(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        boolean result = jsonObject.getBoolean("result");
                        if (result) {
                            // The value, for example "50", is passed on as the number of points
                            // that buy one VIP day.
                            String value = jsonObject.getString("value");
                            showPointExchangeDialog(value);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toaster.show("服务器繁忙");
                    }
                }

                @Override
                public void onMessage(String data) {
                    Toaster.show("网络连接失败");
                }

                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }
    }

    /**
     * 显示积分兑换对话框
     */
    public void showPointExchangeDialog(String pointsPerDay) {
        // The dialog layout holds the rate label, the balance label, the day input and the start
        // button.
        View DialogView = View.inflate(context, R.layout.dialog_use_point, null);
        TextView price = DialogView.findViewById(R.id.dialog_use_point_TextView_price);
        TextView hasPoint = DialogView.findViewById(R.id.dialog_use_point_TextView_hasPoint);
        EditText day = DialogView.findViewById(R.id.dialog_use_point_EditText_day);
        Button start = DialogView.findViewById(R.id.dialog_use_point_Button_start);
        price.setText(pointsPerDay + "积分=1天VIP");
        // The maximum is the balance divided by the rate; with integer points, 230 points at a
        // rate of "50" gives 230 / 50 = 4 days.
        hasPoint.setText("你现在有" + userInfo.getPoint() + "积分,最多可兑换" + userInfo.getPoint() / Integer.parseInt(pointsPerDay) + "天VIP");
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(DialogView);
        builder.setCancelable(true);
        // No dismiss call follows an exchange, so the dialog stays open until the user cancels it.
        builder.create().show();

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field gets a toast; other input is parsed and passed to exchangeVip,
                // which rejects values below 1.
                if (day.getText().toString().isEmpty()) {
                    Toaster.show("输入不能为空");
                    return;
                }
                exchangeVip(Integer.parseInt(day.getText().toString()));
            }
        });
    }

    /**
     * 界面显示后加载数据
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only forwards to BaseFragment.
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Marks data as loaded the first time the view exists and the fragment is visible; later calls
     * return early. Nothing is fetched here, because the labels are filled by the broadcast
     * receiver.
     */
    @Override
    public void loadData() {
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
        // The receiver listens through LocalBroadcastManager, so only in-process broadcasts with
        // this action reach it; it is kept in the inherited receiver field.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.updateUserInfo");
        broadcastManager.registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A null or empty email counts as unbound; the email click handler uses the
                    // same test to pick the bind or rebind screen.
                    if (userInfo.getEmail() == null || userInfo.getEmail().isEmpty()) {
                        emailText.setText("未绑定");
                    } else {
                        emailText.setText(userInfo.getEmail());
                    }
                    accountText.setText("用户名：" + userInfo.getAccount());
                    moneyText.setText(userInfo.getMoney() + "元");
                    //计算VIP剩余天数
                    String VIPDate = userInfo.getVip();
                    // The stored VIP date is read in yyyy-MM-dd form in the device's default time
                    // zone.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date1 = new Date();
                    Date date2 = null;
                    try {
                        date2 = simpleDateFormat.parse(VIPDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        // A parse failure shows the exception text as a toast.
                        Toaster.show(e.toString());
                    }
                    long days = daysBetween(date1, date2);
                    // Zero or fewer days means the VIP date is today or already past, so the user
                    // is shown as non-VIP with 0 days in red.
                    if (days <= 0) {
                        vipText.setText("非VIP");
                        vipText.setTextColor(Color.RED);
                        daysText.setText("0天");
                        daysText.setTextColor(Color.RED);
                        View isVip = findView(R.id.fragment_mine_ImageView_isVip);
                        isVip.setVisibility(View.GONE);
                    } else {
                        vipText.setText(VIPDate);
                        daysText.setText(days + "");

                        View isVip = findView(R.id.fragment_mine_ImageView_isVip);
                        isVip.setVisibility(View.VISIBLE);
                    }
                    // The points label is looked up on each broadcast rather than held in a field.
                    TextView point = findView(R.id.fragment_mine_point);
                    point.setText(userInfo.getPoint() + "");

                    String code = userInfo.getCode();
                    // The invite code label is only overwritten when a code is stored.
                    if (code != null) {
                        codeText.setText(code);
                    }
                    // The stored sign day is compared with TodayUtil.today(); when they match, the
                    // button reads as signed and stops taking clicks.
                    if (!userInfo.getSignDay().equals(TodayUtil.today())) {
                        signButton.setText("签到");
                        signButton.setClickable(true);
                    } else {
                        signButton.setText("已签到");
                        signButton.setClickable(false);
                    }

                    // An empty nickname falls back to the account name.
                    if (userInfo.getNickName().isEmpty()) {
                        nickText.setText(userInfo.getAccount());
                    } else {
                        nickText.setText(userInfo.getNickName());
                    }
                    // Without an agent file, uploaders are labelled for uploading apps before any
                    // other role is checked; with one, admins and both agent kinds get the
                    // admin-panel label and everyone else gets the exit label.
                    if (!UserStore.hasAgentFile()) {
                        if (userInfo.isUploader()) {
                            exitMenu.setLabel("上传应用");
                        } else if (userInfo.isAdmin() || userInfo.isActiveAgent() || userInfo.isAgent()) {
                            exitMenu.setLabel("管理后台");
                        } else {
                            exitMenu.setLabel("退出软件");
                        }
                    } else {
                        if (userInfo.isAdmin() || userInfo.isActiveAgent() || userInfo.isAgent()) {
                            exitMenu.setLabel("管理后台");
                        } else {
                            exitMenu.setLabel("退出软件");
                        }
                    }
                } catch (Exception ex) {

                }
            }
        }, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is inherited; it is inflated only on the first call, and later calls reuse the
        // same view tree and skip initViews, so the view fields keep pointing at it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mine, container, false);
            initViews();
            viewCreated = true;
            loadData();
        }
        // A view can have only one parent, so the cached root is detached from its old container
        // before it is returned to be attached again.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        // Handlers are set again on every call; setOnClickListener replaces the previous one, so
        // they do not pile up.
        statsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(Stats.class);
            }
        });
        moneyMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(activecard.class);
            }
        });
        vipMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(VIP.class);
            }
        });
        boughtMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(bought.class);
            }
        });
        usePointMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The points row fetches the rate first; the exchange dialog opens from that
                // reply.
                fetchPointRate();
            }
        });
        checkUpdateMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whether an agent file exists decides which dialog this row opens.
                if (UserStore.hasAgentFile()) {
                    new ActiveCardDialog(context, true);
                } else {
                    new AdminLoginDialog(context, true);
                }
            }
        });
        logoutMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog();
            }
        });
        joinGroupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joinQqGroup();
            }
        });
        shareMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareCode();
            }
        });
        changePassMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(changePass.class);
            }
        });
        exitMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order decides the target: uploader first, then either agent kind, then admin,
                // and anything else goes to the home screen.
                if (userInfo.isUploader()) {
                    openActivity(uploadapp.class);
                } else if (userInfo.isActiveAgent() || userInfo.isAgent()) {
                    openActivity(control.class);
                } else if (userInfo.isAdmin()) {
                    openActivity(admin.class);
                } else {
                    // With no matching role, the user is sent to the launcher home screen; the
                    // app's activity is not finished.
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    home.addCategory(Intent.CATEGORY_HOME);
                    startActivity(home);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Pulling to refresh reloads the user data and passes the layout along with the
                // request.
                userInfo.refreshUserInfo(false, refreshLayout);
            }
        });

        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });

        emailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same null-or-empty test as the receiver decides between binding a first
                // email and changing the bound one.
                if (userInfo.getEmail() == null || userInfo.getEmail().isEmpty()) {
                    openActivity(bindEmail.class);
                } else {
                    openActivity(rebindEmail.class);
                }
            }
        });
        return rootView;
    }

    /**
     * Counts whole calendar days from date1 to date2: both are cut to midnight in the default time
     * zone, and their difference is divided by 86400000 ms, the length of one day. At 23:00 with
     * date2 set to the next day, the result is 86400000 / 86400000 = 1; date2 set to today gives
     * 0, and a past date gives a negative count.
     */
    public static Long daysBetween(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        cal2.set(Calendar.HOUR_OF_DAY, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);
        Long msDays = cal2.getTime().getTime() - cal1.getTime().getTime();
        return msDays / 86400000L;
    }

}
