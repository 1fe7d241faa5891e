/*
 * Lets the user view and edit an app configuration that the server holds. onCreate binds the
 * views, then loadConfig sends a type 2066 request, and fillConfig parses the reply's "value"
 * string into the ten text fields. The save button reads every field back, checks that the three
 * prices parse as floats and sends them with type 2067. A true "result" closes the screen, while a
 * false one shows the server's minimum month, season and year prices. initViews must run before
 * loadConfig, because both requests need the context, session token and loading dialog it sets up.
 */
package com.manager.farmer.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import cn.valretra.androidcore.base.BaseActivity;
import com.pxyjioq.iiu.R;

import app.loading.LoadingDialog;
import app.ui.Toaster;
import app.util.AlertHelper;
import app.util.ApiRequest;
import app.util.ApkInfo;
import app.util.AppPackageInfo;
import app.util.UserStore;
import app.callback.TaskCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is null until initViews assigns it, so nothing here may be touched before onCreate
 * has called it.
 */
public class agentAppConfig extends BaseActivity{
    
	/**
	 * Holds the activity itself and is passed to ApiRequest, AlertHelper and the loading dialog.
	 */
	public Context context;
    public UserStore session;
	public LoadingDialog progressDialog;
	
	public EditText qqGroupKeyEdit;
	public EditText qqEdit;
	public EditText buyCardUrlEdit;
	public EditText scrollNoticeEdit;
	public EditText noticeEdit;
	public EditText monthPriceEdit;
	public EditText seasonPriceEdit;
	public EditText yearPriceEdit;
	public EditText noticeDaySumEdit;
	public EditText shareContentEdit;
	public FloatingActionButton saveButton;
	
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout has to be set first, because initViews looks up each view by id inside it.
        setContentView(R.layout.activity_agent_app_config);
        
		initViews();
		// Starts the load request right away; the saved values fill the fields only when the reply
		// arrives.
		loadConfig();
		
		saveButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View p1)
				{
				
					// The text is taken exactly as typed, with no trimming, and only the three
					// price fields are checked below.
					String qqGroupKey = qqGroupKeyEdit.getText().toString();
					String qq = qqEdit.getText().toString();
					String buyCardUrl = buyCardUrlEdit.getText().toString();
					String scrollNotice = scrollNoticeEdit.getText().toString();
					String notice = noticeEdit.getText().toString();
					String monthPrice = monthPriceEdit.getText().toString();
					String seasonPrice = seasonPriceEdit.getText().toString();
					String yearPrice = yearPriceEdit.getText().toString();
					String noticeDaySum = noticeDaySumEdit.getText().toString();
					String shareContent = shareContentEdit.getText().toString();
					
					// validate the three prices before building the request
					try{
						// For example "9.9" passes, while "9,9" throws NumberFormatException and
						// stops the save with a format-error toast.
						Float.parseFloat(monthPrice);
						Float.parseFloat(seasonPrice);
						Float.parseFloat(yearPrice);
						
					}
					catch(Exception e){
						Toaster.show("价格格式错误");
						return;
					}
					
					try
					{
						JSONObject request = new JSONObject();
						// Type 2067 is the code sent when saving; the load request uses 2066 with
						// the same Token.
						request.put("Type", 2067);
						request.put("Token", session.getToken());
						
						request.put("QQGroupKey", qqGroupKey);
						request.put("QQ", qq);
						request.put("BuyCardUrl", buyCardUrl);
						request.put("ScrollNotice", scrollNotice);
						request.put("Notice", notice);
						// The prices are parsed again and sent as JSON numbers, so "9.90" goes out
						// as 9.9, while every other field, NoticeDaySum included, is sent as the
						// raw string.
						request.put("MonthPrice", Float.parseFloat(monthPrice));
						request.put("SeasonPrice", Float.parseFloat(seasonPrice));
						request.put("YearPrice", Float.parseFloat(yearPrice)); 
						request.put("NoticeDaySum", noticeDaySum);
						request.put("ShareContent", shareContent);
						
						// onStart and onFinish surround the request, so the loading dialog is
						// shown only while it is in flight.
						new ApiRequest(context, request, new TaskCallback(){

								@Override
								public void onStart()
								{
									progressDialog.show();
								}
								
								@Override
								public void onMessage(String msg)
								{
									// onMessage reports a failed connection, as distinct from a
									// reply that cannot be parsed.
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
										// A missing or non-boolean "result" throws JSONException and
										// ends up as the "busy" toast.
										boolean ok = resObj.getBoolean("result");
										
										if(ok){
											
											Toaster.show("修改成功");
											// Closing the screen after a successful save means the
											// edited values are not shown again here.
											finish();
											
										}
										else{
											
											// A rejected save must carry all three minimum prices;
											// if any is missing, getString throws and the user
											// sees only the busy toast.
											String minMonth = resObj.getString("minMonthPrice");
											String minSeason = resObj.getString("minSeasonPrice");
											String minYear = resObj.getString("minYearPrice");
											
											// For example, a reply with minMonthPrice "5" produces
											// a line reading the lowest monthly price ￥5.
											new AlertHelper(context, "价格过低！\n最低月费会员价格：￥" + minMonth +"\n最低季费会员价格：￥" + minSeason + "\n最低年费会员价格：￥" + minYear);
										}
										
									}
									catch (JSONException e)
									{
										e.printStackTrace();
										Toaster.show("服务器繁忙");
									}
								}
							});
					}
					catch (Exception e)
					{
						// This catches a JSONException from the put calls and any exception thrown
						// while ApiRequest is being built.
						Toaster.show("网络连接失败");
					}
					
				}
			});
    }

	/**
	 * Fetches the saved configuration. A reply whose "result" is false changes nothing, so the
	 * fields keep their layout defaults.
	 */
	public void loadConfig(){
		
		try
		{
			JSONObject request = new JSONObject();
			request.put("Type", 2066);
			request.put("Token", session.getToken());
			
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
							boolean ok = resObj.getBoolean("result");
							
							if(ok){
								
								// "value" is itself a JSON document held in a string, so
								// fillConfig parses it a second time.
								String jsonStr = resObj.getString("value");
								
								fillConfig(jsonStr);
								

							}
							
							
						}
						catch (JSONException e)
						{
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
	
	/**
	 * Every key except ShareContent is required. A missing key stops the filling at that field, so
	 * earlier fields stay filled and later ones do not, and the exception text is shown in an
	 * alert.
	 */
	public void fillConfig(String json){
		try{
			JSONObject jsonObject = new JSONObject(json);
			
			qqGroupKeyEdit.setText(jsonObject.getString("QQGroupKey"));
			qqEdit.setText(jsonObject.getString("QQ"));
			buyCardUrlEdit.setText(jsonObject.getString("BuyCardUrl"));
			scrollNoticeEdit.setText(jsonObject.getString("ScrollNotice"));
			noticeEdit.setText(jsonObject.getString("Notice"));
			monthPriceEdit.setText(jsonObject.getString("MonthPrice"));
			seasonPriceEdit.setText(jsonObject.getString("SeasonPrice"));
			yearPriceEdit.setText(jsonObject.getString("YearPrice"));
			noticeDaySumEdit.setText(jsonObject.getString("NoticeDaySum"));
			// When ShareContent is absent, a default share text is built from the app's label,
			// which is read from its resource path.
			shareContentEdit.setText(jsonObject.optString("ShareContent", "我发现了一键引流神器："+ ApkInfo.loadLabel(AppPackageInfo.getResourcePath(context))));
        }
		catch (Exception e)
		{
			new AlertHelper(context, e.toString());
		}
	}
	
	public void initViews() {
		
        // The context has to be set before LoadingDialog and the request callbacks can use it.
        this.context = this;
        session = new UserStore(this);
		progressDialog = new LoadingDialog(context, R.style.CustomDialog);
		
		qqGroupKeyEdit = findViewById(R.id.activity_agent_app_config_EditText_QQGroupKey);
		qqEdit = findViewById(R.id.activity_agent_app_config_EditText_QQ);
		buyCardUrlEdit = findViewById(R.id.activity_agent_app_config_EditText_BuyCardUrl);
		scrollNoticeEdit = findViewById(R.id.activity_agent_app_config_EditText_ScrollNotice);
		noticeEdit = findViewById(R.id.activity_agent_app_config_EditText_Notice);
		monthPriceEdit = findViewById(R.id.activity_agent_app_config_EditText_MonthPrice);
		seasonPriceEdit = findViewById(R.id.activity_agent_app_config_EditText_SeasonPrice);
		yearPriceEdit = findViewById(R.id.activity_agent_app_config_EditText_YearPrice);
		noticeDaySumEdit = findViewById(R.id.activity_agent_app_config_EditText_NoticeDaySum);
		shareContentEdit = findViewById(R.id.activity_agent_app_config_EditText_shareContent);
		saveButton = findViewById(R.id.activity_agent_app_config_FloatingActionButton_save);
		

	}
	
}
