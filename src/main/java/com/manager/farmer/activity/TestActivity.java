/*
 * Opens a screen with the card list layout and stores only context; the session and loading dialog
 * created in initHelpers are locals and are not kept once it returns.
 */
package com.manager.farmer.activity;

import android.content.Context;
import android.os.Bundle;

import cn.valretra.androidcore.base.BaseActivity;
import com.pxyjioq.iiu.R;

import app.loading.LoadingDialog;
import app.util.UserStore;

public class TestActivity extends BaseActivity {

    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardlist);
        initHelpers();
    }

    public void initHelpers() {
        context = this;
        UserStore session = new UserStore(this);
        LoadingDialog loadingDialog = new LoadingDialog(context, R.style.CustomDialog);
    }
}
