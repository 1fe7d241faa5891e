/*
 * Lets the user pick one of three membership plans, shows the plan's price from the server and
 * buys it after a confirmation. Checking a radio button sets hasSelection, stores the plan in
 * selectedPlan and calls fetchPrice with that plan's price request type. onclick_buy then maps
 * selectedPlan to a payment type and calls payForPlan. Both requests share the loading dialog and
 * add the agent token when UserStore reports an agent file.
 */
package com.manager.farmer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.valretra.androidcore.base.BaseActivity;
import com.pxyjioq.iiu.R;

import app.callback.TaskCallback;
import app.loading.LoadingDialog;
import app.ui.Toaster;
import app.util.AlertHelper;
import app.util.ApiRequest;
import app.util.UserStore;

import org.json.JSONException;
import org.json.JSONObject;

public class VIP extends BaseActivity {

    /**
     * Gates onclick_buy; any plan button becoming checked sets it, and only resetSelection clears
     * it.
     */
    public boolean hasSelection = false;
    public Context context;
    public LoadingDialog loadingDialog;
    public UserStore session;
    public TextView titleView, priceView;
    public RadioButton monthButton, yearButton, quarterButton;
    public RadioGroup planGroup;
    public Button buyButton;
    /**
     * Keeps its old value after resetSelection; hasSelection, not this field, decides whether
     * buying is allowed.
     */
    public int selectedPlan = 0; // 1 = 月付, 2 = 年付, 3 = 季付

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        initViews();

        // Each label is the app name followed by the plan suffix.
        monthButton.setText(getResources().getString(R.string.app_name) + "月付会员");
        quarterButton.setText(getResources().getString(R.string.app_name) + "季付会员");
        yearButton.setText(getResources().getString(R.string.app_name) + "年付会员");

        // The group listener does nothing; the per-button listeners below do the work.
        planGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });
        // Each listener acts only when its button becomes checked. Month sets plan 1 and requests
        // price type 2021.
        monthButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hasSelection = true;
                    selectedPlan = 1;
                    fetchPrice(2021);
                }

            }
        });
        // Quarter sets plan 3 and requests type 20211; plan numbers do not follow month, quarter,
        // year order, so keep them paired with the checks in fetchPrice and onclick_buy.
        quarterButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hasSelection = true;
                    selectedPlan = 3;
                    fetchPrice(20211);
                }
            }
        });
        // Year sets plan 2 and requests price type 2022.
        yearButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hasSelection = true;
                    selectedPlan = 2;
                    fetchPrice(2022);
                }
            }
        });

        // Placeholder until a plan's price arrives.
        priceView.setText("0元/月");
    }

    /**
     * Without a selected plan this only shows a toast asking for a payment mode; otherwise it asks
     * for confirmation before paying.
     */
    public void onclick_buy(View view) {
        if (hasSelection) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle("温馨提示");
            dialog.setMessage("你确定要购买吗？");
            // Not cancelable, so the dialog closes only through its two buttons.
            dialog.setCancelable(false);
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Plan 1 pays with type 2023, plan 2 with 2024 and plan 3 with 20233; any
                    // other selectedPlan sends nothing.
                    if (selectedPlan == 1) {
                        payForPlan(2023);
                    }
                    if (selectedPlan == 2) {
                        payForPlan(2024);
                    }
                    if (selectedPlan == 3) {
                        payForPlan(20233);
                    }
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.create().show();

        } else {
            Toaster.show("请选择付费模式");
        }
    }

    /**
     * Sends the payment with the session token and, when present, the agent token. Success and
     * failure replies alike show the server's msg in a dialog and then refresh the user info.
     */
    public void payForPlan(final int payType) {
        try {
            JSONObject data = new JSONObject();
            data.put("Type", payType);
            data.put("Token", session.getToken());
            if (UserStore.hasAgentFile()) {
                data.put("AgentToken", UserStore.getAgentToken());
            }
            new ApiRequest(context, data, new TaskCallback() {
                @Override
                public void onReply(String error) {
                    try {
                        JSONObject result = new JSONObject(error);
                        if (result.getBoolean("result")) {
                            new AlertHelper(context, result.getString("msg"));
                        } else {
                            new AlertHelper(context, result.getString("msg"));
                            // On this exact insufficient-balance message, the card activation
                            // screen is opened as well.
                            if (result.getString("msg").equals("余额不足")) {
                                openActivity(activecard.class);
                            }
                        }
                        // Runs for both success and failure replies, but not when a missing key
                        // throws first.
                        session.refreshUserInfo(false, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toaster
                                .show("服务器繁忙");
                    }

                }

                @Override
                public void onMessage(String message) {
                    Toaster.show("网络连接失败");
                }

                @Override
                public void onStart() {
                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }
            });
        } catch (Exception e) {
            Toaster
                    .show("网络连接失败");
        }
    }

    /**
     * Requests a plan's price without the session token; the same planType is checked in the reply
     * to choose the unit.
     */
    public void fetchPrice(final int planType) {
        try {
            JSONObject data = new JSONObject();
            data.put("Type", planType);

            if (UserStore.hasAgentFile()) {
                data.put("AgentToken", UserStore.getAgentToken());
            }
            new ApiRequest(context, data, new TaskCallback() {
                @Override
                public void onReply(String error) {
                    try {
                        JSONObject result = new JSONObject(error);
                        // A false result leaves the previous price on screen.
                        if (result.getBoolean("result")) {
                            // The value is shown exactly as returned, followed by the unit for
                            // month, quarter or year.
                            String value = result.getString("value");
                            if (planType == 2021) {
                                priceView.setText(value + "元/月");
                            }
                            if (planType == 20211) {
                                priceView.setText(value + "元/季");
                            }
                            if (planType == 2022) {
                                priceView.setText(value + "元/年");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toaster
                                .show("服务器繁忙");
                        // A malformed reply and a failed connection both clear the selection, so a
                        // plan whose price could not be shown cannot be bought until it is picked
                        // again.
                        resetSelection();
                    }

                }

                @Override
                public void onMessage(String message) {
                    Toaster.show("网络连接失败");
                    resetSelection();
                }

                @Override
                public void onStart() {
                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }
            });
        } catch (Exception e) {
            // A failure while building the request only shows a toast and keeps the current
            // selection.
            Toaster
                    .show("网络连接失败");
        }
    }

    /**
     * Must run before onCreate sets the labels and listeners, because it assigns every view they
     * use.
     */
    public void initViews() {
        context = this;
        session = new UserStore(this);
        loadingDialog = new LoadingDialog(context, R.style.CustomDialog);

        titleView = (TextView) findView(R.id.activity_vip_TextView_title);
        planGroup = (RadioGroup) findView(R.id.activity_vip_group);
        monthButton = (RadioButton) findView(R.id.activity_vip_month);
        quarterButton = (RadioButton) findView(R.id.activity_vip_season);
        yearButton = (RadioButton) findView(R.id.activity_vip_year);
        priceView = (TextView) findView(R.id.activity_vip_price);
        buyButton = (Button) findView(R.id.activity_vip_Button_buy);

        // The buy button background and the title bar are tinted with the theme color from
        // UserStore.
        buyButton.getBackground().setColorFilter(UserStore.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
        titleView.setBackgroundColor(UserStore.getThemeColor());
    }

    /**
     * Unchecks every plan and clears hasSelection, so the user must pick a plan again before
     * buying.
     */
    public void resetSelection() {
        hasSelection = false;
        // setChecked(false) reaches the listeners with isChecked false, which they ignore, so no
        // price request is sent.
        monthButton.setChecked(false);
        quarterButton.setChecked(false);
        yearButton.setChecked(false);
    }
}
