/*
 * Binds an email address to the signed-in account in two server steps. onclick_sendCode checks the
 * address, asks for confirmation and sends a type 2077 request; only a true "result" closes that
 * dialog and opens showVerifyDialog. That dialog takes a six-digit code and passes it to
 * submitVerifyCode, which sends type 2078. On success it starts MainActivity with "update" set to
 * true and finishes this screen. The server's "msg" is shown as a toast after each step, whether
 * or not the step succeeded.
 */
package com.manager.farmer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatEditText;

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

public class bindEmail extends BaseActivity
{
	public Context context;
    public UserStore session;
	public LoadingDialog progressDialog;
	
	public AppCompatEditText emailEdit;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_bind_email);

		initViews();
		
	}

	/**
	 * Its public void signature with a single View parameter is the one a layout onClick attribute
	 * requires.
	 */
	public void onclick_sendCode(View view){
		
		// The address is captured here as final, so the send request uses the text as it was when
		// this was clicked.
		final String emailText = emailEdit.getText().toString();
		// The check is loose: "a@" passes, and only an empty text or one without '@' is rejected.
		if(emailText.isEmpty() || !emailText.contains("@")){
			Toaster.show("请输入正确的邮箱地址");
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("我们接下来会向你的邮箱发送一个6位数的验证码。");
		// The dialog is not cancelable, so only its two buttons can close it.
		builder.setCancelable(false);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
		builder.setPositiveButton("确定", null);
		
		// getButton returns the positive button only after show(), so the listener below has to be
		// attached after this call.
		final AlertDialog dialog = builder.create();
		dialog.show();
		
		// replace the positive button's handler so the dialog stays open until the request succeeds
		Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		
		// Each press sends a new request, and the dialog stays open until a reply comes back with
		// a true "result".
		okButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View p1)
				{
					
					try
					{
						JSONObject request = new JSONObject();
						request.put("Type", 2077);
						request.put("Token", session.getToken());
						request.put("Email", emailText);
						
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
											
											dialog.dismiss();
											
											// The send dialog is closed first, so the code dialog
											// replaces it rather than stacking on top of it.
											showVerifyDialog();
											
										}
										
										// The msg is toasted on failure as well as on success; if
										// it is missing, the busy toast and an alert appear even
										// though the code dialog is already open.
										Toaster.show(resObj.getString("msg"));
										
									}
									catch (JSONException e)
									{
										e.printStackTrace();
										Toaster.show("服务器繁忙");
										// The raw exception text is shown in an alert in addition
										// to the toast.
										new AlertHelper(context, e.toString());
									}
								}
							});
					}
					catch (Exception e)
					{
						Toaster.show("网络连接失败");
					}
					
				}
			});
	}

	
	public final void initViews() {
		
        this.context = this;
        session = new UserStore(this);
		progressDialog = new LoadingDialog(context, R.style.CustomDialog);
		
		emailEdit = findView(R.id.activity_bind_email_AppCompatEditText_email);

	}
	/**
	 * Builds a non-cancelable dialog from view_verify_code, and that dialog stays open until the
	 * code is accepted or Cancel is pressed.
	 */
	public final void showVerifyDialog(){

		final View verifyCodeView = View.inflate(context, R.layout.view_verify_code, null);
		final AppCompatEditText codeEdit = verifyCodeView.findViewById(R.id.view_verify_code_AppCompatEditText_code);
		Button cancelButton = verifyCodeView.findViewById(R.id.view_verify_code_Button_cancel);
		Button okButton = verifyCodeView.findViewById(R.id.view_verify_code_Button_ok);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(verifyCodeView);
		builder.setCancelable(false);
		final AlertDialog dialog = builder.create();
		dialog.show();
		
		cancelButton.setOnClickListener(new View.OnClickListener(){
			
				@Override
				public void onClick(View p1)
				{
					dialog.dismiss();
				}
			
		});
		
		okButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View p1)
				{
					
					String code = codeEdit.getText().toString();
					// the code must be numeric and exactly 6 characters long
					try{
						// For example "012345" parses and has six characters, so it passes;
						// "12345" fails the length check and "12a456" fails parseInt.
						Integer.parseInt(code);
						if(code.length() != 6){
							Toaster.show("请输入6位数验证码");
							return;
						}
					}
					catch(Exception e){
						Toaster.show("请输入6位数验证码");
						return;
					}
					
					submitVerifyCode(dialog, code);
						
				}
			});
			
	}

	/**
	 * The dialog passed in is the code dialog, and it is closed only when the server accepts the
	 * code.
	 */
	public final void submitVerifyCode(final AlertDialog dialog, String code){
		
		try
		{
			// The email is read again from the field, so any edit made after the code was sent is
			// what gets submitted.
			String emailText = emailEdit.getText().toString();
			JSONObject request = new JSONObject();
			request.put("Type", 2078);
			request.put("Token", session.getToken());
			request.put("Email", emailText);
			request.put("Code", code);
			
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
								
								dialog.dismiss();
								
								Intent intent = new Intent(context, MainActivity.class);
								// The "update" extra tells MainActivity that the account has
								// changed.
								intent.putExtra("update", true);
								startActivity(intent);
								finish();
							}
							
							Toaster.show(resObj.getString("msg"));
							
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							Toaster.show("服务器繁忙");
							new AlertHelper(context, e.toString());
						}
					}
				});
		}
		catch (Exception e)
		{
			Toaster.show("网络连接失败");
		}
		
	
	}
}
