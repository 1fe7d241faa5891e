/*
 * Admin menu screen. Each onclick_ handler opens one management activity through openActivity,
 * passing no extras.
 */
package com.manager.farmer.activity;

import android.os.Bundle;
import android.view.View;

import cn.valretra.androidcore.base.BaseActivity;
import com.pxyjioq.iiu.R;

public class admin extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

    }

    //进入卡密生成管理
    public void onclick_enter_cardlist(View view){
        // The View parameter matches the signature Android needs for click handlers bound by name
        // from XML layouts.
        openActivity(cardlist.class);
    }

    public void onclick_enter_checkapp(View view){
        openActivity(checkApps.class);
    }

    //上传APP
    public void onclick_enter_uploadapp(View view){
         openActivity(uploadapp.class);
    }

    // 改账户余额
    public void onclick_enter_changemoney(View view){
        openActivity(changeMoney.class);
    }
    //改账户会员等级
    public void onclick_enter_changevip(View view){
        openActivity(changeVIP.class);
    }


}
