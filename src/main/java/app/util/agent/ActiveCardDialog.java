package app.util.agent;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;

import app.callback.TaskCallback;
import app.ui.Toaster;
import app.util.AlertHelper;
import app.util.ApiRequest;
import app.util.UserStore;

/**
 * "检查更新" of an agent build: activates a 32-character card key of the agent (request 2007).
 */
public class ActiveCardDialog {
    public AlertDialog dialog;

    public ActiveCardDialog(final Context context, boolean show) {
        final EditText cardInput = new EditText(context);
        cardInput.setHint("请输入32位卡密");
        dialog = new AlertDialog.Builder(context)
                .setTitle("激活卡密")
                .setView(cardInput)
                .setNegativeButton("取消", null)
                .setPositiveButton("激活", (d, which) -> activate(context, cardInput.getText().toString()))
                .create();
        if (show) {
            dialog.show();
        }
    }

    public void activate(final Context context, String card) {
        if (card.length() != 32) {
            Toaster.show("请输入32位卡密");
            return;
        }
        final UserStore userStore = new UserStore(context);
        try {
            JSONObject data = new JSONObject();
            data.put("Type", 2007);
            data.put("Token", userStore.getToken());
            data.put("Card", card);
            data.put("AgentToken", UserStore.getAgentToken());
            new ApiRequest(context, data, new TaskCallback() {
                @Override
                public void onReply(String reply) {
                    try {
                        JSONObject json = new JSONObject(reply);
                        if (json.getBoolean("result")) {
                            userStore.refreshUserInfo(false, null);
                        }
                        new AlertHelper(context, json.optString("msg"));
                    } catch (Exception e) {
                        Toaster.show("服务器繁忙");
                    }
                }

                @Override
                public void onMessage(String msg) {
                    Toaster.show("网络连接失败");
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (Exception e) {
            Toaster.show("网络连接失败");
        }
    }
}
