/*
 * Builds an AlertDialog from a JSON description, with up to three buttons that open a group link,
 * a chat or a web page and report each tap through the AppConfig instance. The constructor parses
 * every field, sets title, message and cancelability, then starts loading the logo; showDialog is
 * called only from the loader's onFinished callback. showDialog attaches the enabled buttons,
 * creates the dialog and either shows it at once or first waits on a background thread, counting
 * seconds through AppConfig's saved mode 1 time. Setup errors are reported through AlertHelper
 * with the exception text.
 */
package app.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.Toast;

import app.core.AppConfig;
import app.core.BitmapLoader;
import app.util.AlertHelper;

import org.json.JSONObject;

public class ContactDialog {
	public Context context;
	public Activity activity;
	public AlertDialog.Builder builder;
	public AlertDialog dialog;
	public AppConfig tracker;
	
	public String joinGroupBtnText;
	public String groupKey;
	public String joinQQBtnText;
	public String qqNumber;
	public String openUrlBtnText;
	public String targetUrl;
	public String delaySeconds;
	
	public boolean showGroupButton;
	public boolean showQQButton;
	public boolean showUrlButton;
	public boolean cancelable;
	public boolean hasCustomDelay;
	
	@SuppressLint("UseValueOf")
	public ContactDialog(Context context, String jsonString) {
		this.context = context;
		// The context must be an Activity; any other context throws ClassCastException here, which
		// the catch below reports.
		this.activity = (Activity) context;
		tracker=new AppConfig(context);
		try {
			JSONObject json=new JSONObject(jsonString);
			// getString and getBoolean keys are required and throw JSONException when absent,
			// while the opt keys fall back to their defaults.
			String title = json.getString("title");
			String logoUrl = json.optString("logoUrl", "");
			String content = json.getString("content");
			
			joinGroupBtnText = json.getString("joinGroupBtnName");
			groupKey = json.getString("QQgroupKey");
			joinQQBtnText = json.getString("joinQQBtnName");
			qqNumber = json.getString("QQ");
			openUrlBtnText = json.getString("openUrlBtnName");
			targetUrl = json.getString("url");
			
			// Kept as text and parsed only in the delay thread of showDialog.
			delaySeconds = json.optString("customTime","0");
			
			showGroupButton = json.getBoolean("showQQGroup");
			showQQButton = json.getBoolean("showQQ");
			showUrlButton = json.getBoolean("showUrl");
			cancelable = json.getBoolean("canCancle");
			hasCustomDelay = json.optBoolean("isCustomTime", false);
			
			builder=new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(content);
			builder.setCancelable(cancelable);
			
			BitmapLoader logoLoader = new BitmapLoader(context);
			logoLoader.setImageUrl(logoUrl);
			logoLoader.load(new BitmapLoader.CallbackBitmapLoader() {
				
				@Override
				public void onFinished() {
					// The dialog is built and shown only from this callback, so it appears only
					// when the loader reports completion.
					showDialog();
				}
				
				@Override
				public void onFailed() {
					
				}

				@Override
				public void onLoaded(Bitmap bitmap) {
					// The icon goes on the builder, so it takes effect only if this runs before
					// onFinished creates the dialog.
					BitmapDrawable bmpDraw=new BitmapDrawable(bitmap);
					builder.setIcon(bmpDraw);
				}
			});
		} catch (Exception e) {
			new AlertHelper(context, e.toString());
		}
	}
	
	public void showDialog() {
		// Each flag fills one fixed slot (positive, negative, neutral); a false flag leaves its
		// slot empty, and with all three false the dialog has no buttons.
		if(showGroupButton){
			builder.setPositiveButton(joinGroupBtnText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A key starting with "http" is opened as a web page; any other key is
					// appended to the QR link.
					if(groupKey.startsWith("http")){
						openUrl(groupKey);
					}else{
						openQqQrLink(groupKey);
					}
					// Each button sends its own pair of report codes: 8888 and 2 here, 7777 and 1
					// for chat, 6666 and 3 for the web page.
					tracker.sendReport(8888);
					tracker.sendAddReport(2);
				}
			});
		}
		if(showQQButton){
			builder.setNegativeButton(joinQQBtnText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openQqChat(qqNumber);
					tracker.sendReport(7777);
					tracker.sendAddReport(1);
				}
			});
		}
		if(showUrlButton){
			builder.setNeutralButton(openUrlBtnText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openUrl(targetUrl);
					tracker.sendReport(6666);
					tracker.sendAddReport(3);
				}
			});
		}
		
		dialog=builder.create();
		
		if(!hasCustomDelay){
			// The logo load can outlast the activity, whose window then takes no dialog.
			if(!activity.isFinishing() && !activity.isDestroyed()){
				dialog.show();
			}
		}else{
			new Thread(){
	    		@Override
	    		public void run() {
	    			// Parsed on this background thread, outside any catch, so a non-integer
	    			// customTime throws NumberFormatException here.
	    			int wantTime=Integer.parseInt(delaySeconds);
	    			// The count starts from the saved time, so with customTime 10 and a saved time
	    			// of 4 the loop sleeps six seconds and leaves the saved time at 10.
	    			int now=tracker.getMode1NowTime();
	    			while(now<wantTime){
	    				try {
							Thread.sleep(1000);
							// Runs only after a full sleep, so an interrupted sleep adds no second
							// and the loop tries again.
							tracker.setMode1NowTime(tracker.getMode1NowTime()+1);
		    				now++;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
	    			}
	    			activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// With a launch sum of exactly 1, the delayed dialog is never shown,
							// nor once the activity has gone, as its window can then take no dialog.
							if(!activity.isFinishing() && !activity.isDestroyed() && tracker.getLaunchSum()!=1){
								dialog.show();
							}
						}
					});
	    		}
	    	}.start();
		}
	}
	/**
	 * The key is appended to the link as given, with no encoding.
	 */
	public void openQqQrLink(String qqKey){
		Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"+ qqKey));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        	// startActivity throws when no app handles the link, and a short toast is shown
        	// instead.
        	Toast.makeText(context, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
        }
	}
	
	public void openUrl(String url) {
		try{
			Intent intent=new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		}catch (Exception e) {
			// Any failure to start the view intent, such as a malformed or unhandled URL, ends in
			// this alert.
			new AlertHelper(context, "打开网址失败，请检查网址是否有误，前面必须加上http，如：\nhttp://www.baidu.com");
		}
	}
	
	public void openQqChat(String qqNum){
		try {
			  // The number is appended unencoded as the chat target.
			  String url = "mqqwpa://im/chat?chat_type=wpa&uin="+qqNum;
			  context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
			} catch (Exception e) {
			  e.printStackTrace();
			Toast.makeText(context, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
		}
	}
}
