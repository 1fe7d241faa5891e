/*
 * Sends a request to change the money of the account that was entered. submitChange checks that
 * both fields are non-empty, posts type 2056 with Money and Account as the strings typed and shows
 * the server's "msg" as a toast. The screen stays open after any reply, so the form can be sent
 * again.
 */
package com.manager.farmer.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.valretra.androidcore.base.BaseActivity;
import com.pxyjioq.iiu.R;

import app.callback.TaskCallback;
import app.loading.LoadingDialog;
import app.ui.Toaster;
import app.util.ApiRequest;
import app.util.UserStore;

import org.json.JSONException;
import org.json.JSONObject;

public class changeMoney extends BaseActivity{
    
	public Context context;
    public UserStore session;
	public LoadingDialog progressDialog;
	
    public EditText accountEdit;
	public EditText moneyEdit;
	public Button changeButton;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_change_money);
        
		initViews();
        
		changeButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View p1)
				{
					submitChange();
				}
			});
    }

	/**
	 * Money is never parsed here, so any non-empty text, such as "abc", is sent exactly as typed.
	 */
	public void submitChange(){
		
		String money = moneyEdit.getText().toString();
		String account = accountEdit.getText().toString();
		
		// This is the only local check, and it rejects the request before any network call if
		// either field is blank.
		if(money.isEmpty() || account.isEmpty()){
			Toaster.show("输入不能为空");
			return;
		}
		
		try
		{
			JSONObject request = new JSONObject();
			request.put("Type", 2056);
			request.put("Token", session.getToken());
			request.put("Money", money);
			request.put("Account", account);
			
			new ApiRequest(context, request, new TaskCallback(){

					@Override
					public void onStart()
					{
						progressDialog.show();
					}
					
					@Override
					public void onMessage(String msg)
					{
						Toaster.show("网络连接失败");
					}

					@Override
					public void onFinish()
					{
						progressDialog.dismiss();
					}

					@Override
					public void onReply(String result)
					{
						try
						{
							JSONObject resObj = new JSONObject(result);
							
							// The server's msg says whether the change was made or refused, so it
							// is shown either way.
							Toaster.show(resObj.getString("msg"));
							
						}
						catch (JSONException e)
						{
							// A reply that is not JSON or has no "msg" ends up here as the busy
							// toast.
							e.printStackTrace();
							Toaster.show("服务器繁忙");
						}
					}
				});
		}
		catch (Exception e)
		{
			Toaster.show("网络连接失败");
		}
		
	}
	
	
    public void initViews() {
		
        this.context = this;
        session = new UserStore(this);
		progressDialog = new LoadingDialog(context, R.style.CustomDialog);
		
		// findView comes from BaseActivity and looks up the views in activity_change_money, which
		// must already be set.
		accountEdit = findView(R.id.activity_change_money_EditText_account);
		moneyEdit = findView(R.id.activity_change_money_EditText_money);
		changeButton = findView(R.id.activity_change_money_Button_change);
		

	}
	
}
