/*
 * Activates a 32-character card for the signed-in user and offers two ways to get one: a purchase
 * link, or a QQ chat with a number, both fetched from the server. Each request runs through
 * ApiRequest with the shared loading dialog. The card request carries the session token, and the
 * two lookups carry the agent token when UserStore reports an agent file. initViews must run first
 * because it sets context, session, loadingDialog and cardInput.
 */
package com.manager.farmer.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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

public class activecard extends BaseActivity {

    public Context context;
    public UserStore session;
    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activecard);
        initViews();
    }

    public void onclick_active(View view) {
        String card = cardInput.getText().toString();
        // Only the length is checked: any 32-character input is sent, and anything else shows a
        // toast asking for a 32-character card.
        if (card.length() == 32) {
            activateCard(card);
        } else {
            Toaster.show("请输入32位卡密");
        }

    }

    public void activateCard(String card) {
        try {
            JSONObject data = new JSONObject();
            // The reply's msg is shown whether result is true or false, and the user info is
            // refreshed after it.
            data.put("Type", 2007);
            data.put("Token", session.getToken());
            data.put("Card", card);
            new ApiRequest(context, data, new TaskCallback() {
                @Override
                public void onReply(String error) {
                    try {
                        JSONObject result = new JSONObject(error);
                        boolean status = result.getBoolean("result");
                        new AlertHelper(context, result.getString("msg"));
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


    public void initViews() {
        context = this;
        session = new UserStore(this);
        loadingDialog = new LoadingDialog(context, R.style.CustomDialog);
        // cardInput is declared below this method and stays null until this line runs.
        cardInput = (EditText) findView(R.id.activity_activecard_EditText_card);
    }

    public EditText cardInput;

    /**
     * Starts a view intent for the url through the stored context.
     */
    public void openLink(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    public void onclick_buy(View view) {
        fetchServiceQq();
    }

    public void onclick_selfbuy(View view) {
        fetchSelfBuyLink();
    }

    /**
     * Type 2044; a true result opens the returned value as a link, and a false result does
     * nothing.
     */
    public void fetchSelfBuyLink() {
        try {
            JSONObject data = new JSONObject();
            data.put("Type", 2044);
            if (UserStore.hasAgentFile()) {
                data.put("AgentToken", UserStore.getAgentToken());
            }
            new ApiRequest(context, data, new TaskCallback() {
                @Override
                public void onReply(String error) {
                    try {
                        JSONObject result = new JSONObject(error);
                        boolean state = result.getBoolean("result");
                        if (state) {
                            String link = result.getString("value");
                            openLink(link);
                        }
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
     * Builds a QQ chat URI for the number; when no installed app handles it, startActivity throws,
     * and the catch shows a hint to install QQ.
     */
    public void openQqChat(String qq) {
        try {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
            Toaster
                    .show("请检查是否安装QQ");
        }
    }

    /**
     * Type 2015; unlike the purchase-link lookup, a malformed reply, a failed connection or a
     * failure building the request all close this screen.
     */
    public void fetchServiceQq() {
        try {
            JSONObject data = new JSONObject();
            data.put("Type", 2015);
            if (UserStore.hasAgentFile()) {
                data.put("AgentToken", UserStore.getAgentToken());
            }
            new ApiRequest(context, data, new TaskCallback() {
                @Override
                public void onReply(String error) {
                    try {
                        JSONObject result = new JSONObject(error);
                        boolean state = result.getBoolean("result");
                        if (state) {
                            // getString throws when the QQ key is missing, which leads to the
                            // catch below.
                            String qq = result.getString("QQ");
                            if (qq != null) {
                                openQqChat(qq);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toaster
                                .show("服务器繁忙");
                        finish();
                    }

                }

                @Override
                public void onMessage(String message) {
                    Toaster.show("网络连接失败");
                    finish();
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
            finish();
        }
    }
}
