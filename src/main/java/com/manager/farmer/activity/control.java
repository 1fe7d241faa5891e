/*
 * Shows a control screen whose agent button leads to the agent screen when the session reports an
 * active agent, or to activecard otherwise. A background thread posts a message to a Handler every
 * 300 ms until the activity is destroyed, and each message runs refreshAgentButton, which restyles
 * the button when no agent is active. Clicks and refreshes both read the state from the same
 * UserStore created in initViews.
 */
package com.manager.farmer.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.valretra.androidcore.base.BaseActivity;
import com.farmhelper.app.R;

import app.loading.LoadingDialog;
import app.util.UserStore;

public class control extends BaseActivity implements View.OnClickListener {

    public Context context;
    public UserStore userSession;
    public Button enterAgentButton;

    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * touch views. Only message code 1 is acted on.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                refreshAgentButton();
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Only the enter-agent button is handled; the choice between agent and activecard is made
        // at click time from the session.
        if (view.getId() == R.id.activity_control_Button_enter_agent) {

            if (userSession.isActiveAgent()) {
                openActivity(agent.class);
            } else {
                openActivity(activecard.class);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);

        initViews();

        // Polls the agent state every 300 ms and refreshes the button on the UI thread
        new Thread() {

            @Override
            public void run() {

                // The loop ends once the activity is destroyed. Each pass posts message 1, so the
                // button update runs on the handler's thread rather than this one.
                while (!isDestroyed()) {
                    handler.sendEmptyMessage(1);
                    try {
                        Thread.sleep(300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }.start();
    }

    public void initViews() {
        context = this;
        userSession = new UserStore(this);
        LoadingDialog loadingDialog = new LoadingDialog(context, R.style.CustomDialog);

        enterAgentButton = findView(R.id.activity_control_Button_enter_agent);
        // The activity is the click listener; onClick tells buttons apart by view id.
        enterAgentButton.setOnClickListener(this);
    }

    /**
     * Changes the button only while the session reports no active agent; otherwise its text and
     * colour are left as they are.
     */
    public void refreshAgentButton() {
        if (!userSession.isActiveAgent()) {
            enterAgentButton.setText("激活代理");
            enterAgentButton.setTextColor(Color.RED);
        }
    }
}
