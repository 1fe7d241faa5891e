/*
 * Builds a full-screen custom Dialog that asks the user to share content a set number of times,
 * with optional ad images, a group button and a web button. The constructor creates a portrait or
 * landscape layout, binds its views by tag, fills them from JSON with defaults for absent keys,
 * wires click handlers and sizes the window to the display before showing it at once or after a
 * saved delay. Tapping share dismisses the dialog once AppConfig's share sum reaches the goal, or
 * else runs startShareLoop, which starts a share and polls the foreground activity to count it. A
 * separate thread posts to handler every second to refresh the sum text; the volatile flags
 * sharing and dismissed are shared by these threads and the UI thread.
 */
package app.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.farmer.confparser.ui.IconButton;
import com.farmer.confparser.ui.NetImageView;

import app.core.AppConfig;
import app.util.AlertHelper;
import app.core.ShareReporter;
import app.dialogs.DialogLayoutMode2;
import app.dialogs.DialogLayoutMode3;

import java.util.List;

import org.json.JSONObject;

public class ShareDialog {
	public Context context;
	public Dialog dialog;
	public View contentView;
	public TextView noticeText;
	public TextView contentText;
	public TextView shareSumText;
	public NetImageView titleImage;
	public NetImageView adImage1;
	public NetImageView adImage2;
	public IconButton shareButton;
	public IconButton qqGroupButton;
	public IconButton urlButton;
	public AppConfig tracker;
	public String shareGoal;
	public Activity activity;
	/**
	 * True while a share check runs; cleared when the check ends, when the goal is reached, or
	 * when a share tap finds the goal already met.
	 */
	public volatile boolean sharing=false;
	/**
	 * Set by the dismiss listener and read by the refresh thread as its stop condition.
	 */
	public volatile boolean dismissed=false;
	
	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	public ShareDialog(Context context,String jsonString){
		try 
		{
			this.context=context;
			// The context must be an Activity; otherwise the cast throws and the catch below
			// reports it.
			this.activity=(Activity) context;
			tracker=new AppConfig(context);
			// Portrait gets the mode 3 layout, landscape the mode 2 layout; both are searched with
			// the same tags in bindViews.
			if(tracker.isPortrait(context)){
				contentView=new DialogLayoutMode3(context).createView();
			}else{
				contentView=new DialogLayoutMode2(context).createView();
			}
			// Must run before any view field is used below, as the fields are null until bound.
			bindViews();
			
			JSONObject json=new JSONObject(jsonString);
			String notice = json.optString("notice","本团队开发的所有的程序仅限用于学习与交流，请勿用于任何非法用途。");
			String content = json.optString("content","无内容");
			// Kept as text and parsed again on every check against the sum.
			shareGoal = json.optString("shareSum","0");
			final String shareContent = json.optString("shareContent","");
			final String joinGroupBtnText = json.optString("joinGroupBtnName","");
			final String openUrlBtnText = json.optString("openUrlBtnName","打开官网");
			final String url = json.optString("url","http://www.baicu.com");
			final String groupKey = json.optString("QQgroupKey","");
			
			final boolean showQQGroup = json.optBoolean("isShowQQGroup", false);
			final boolean showUrl = json.optBoolean("isShowUrl", false);
			final boolean hasCustomDelay = json.optBoolean("isCustomTime", false);
			final String delayText = json.optString("customTime","0");
			
			// optString with no default gives an empty string for an absent key, so a missing ad
			// key hides that image.
			String ad1 = json.optString("ad1");
			final String ad1Url = json.optString("adUrl1");
			String ad2 = json.optString("ad2");
			final String ad2Url = json.optString("adUrl2");
			
			if(ad1.isEmpty()){
				adImage1.setVisibility(View.GONE);
			}else{
				adImage1.setImageURL(ad1);
				adImage1.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						openUrl(ad1Url);
						tracker.sendAddReport(4);
					}
					
				});
			}
			if(ad2.isEmpty()){
				adImage2.setVisibility(View.GONE);
			}else{
				adImage2.setImageURL(ad2);
				adImage2.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						openUrl(ad2Url);
						tracker.sendAddReport(5);
					}
					
				});
			}
			
			noticeText.setText(notice);
			contentText.setText(content);
			
			shareButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// The count text is refreshed before the check, so even a tap that dismisses
					// the dialog first updates it.
					String sumText = "已分享("+tracker.getShareSum()+"/"+shareGoal+")";
					shareSumText.setText(sumText);
					// A shareSum value that is not an integer throws NumberFormatException here.
					if(tracker.getShareSum()>=Integer.parseInt(shareGoal))
					{
						// One of two places that close the dialog, since it is not cancelable.
						dialog.dismiss();
						sharing=false;
					}
					else
					{
						startShareLoop(shareContent,shareGoal,shareSumText);
					}
				}
			});
			
			// A hidden button gets no listener and no text.
			if(showQQGroup==true)
			{
				qqGroupButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						if(groupKey.startsWith("http"))
						{
							openUrl(groupKey);
						}
						else
						{
							openQqQrLink(groupKey);
						}
						tracker.sendReport(8888);
						tracker.sendAddReport(2);
					}
				});
				qqGroupButton.setTextAndIcon(joinGroupBtnText, null);
			}
			else
			{
				qqGroupButton.setVisibility(View.GONE);
			}
			
			if(showUrl==true)
			{
				urlButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						openUrl(url);
						tracker.sendReport(6666);
						tracker.sendAddReport(3);
					}
				});
				urlButton.setTextAndIcon(openUrlBtnText, null);
			}
			else
			{
				urlButton.setVisibility(View.GONE);
			}
			
			dialog = new Dialog(context);
			
			Display display=((Activity) context).getWindowManager().getDefaultDisplay();
			int screenWidth= display.getWidth();
			int screenHeight= display.getHeight();
			titleImage.setImageURL("http://cdn.example/assets/icon/title.png");
			// Sized to the full display width and height read just above.
			ViewGroup.LayoutParams pm2 = new ViewGroup.LayoutParams(screenWidth, screenHeight);
			// In portrait the view is set again below with the same size; in landscape the later
			// call sets it with default layout parameters instead.
			dialog.setContentView(contentView, pm2);
			if(tracker.isPortrait(context))
			{
				dialog.setContentView(contentView, pm2);
			}
			else
			{
				dialog.setContentView(contentView);
			}
			// Back presses and outside touches do not close it; only reaching the share goal
			// dismisses it.
			dialog.setCancelable(false);
			
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); 
			android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// The window itself is also stretched to the display size and pinned to the top.
			lp.height = screenHeight;
			lp.width = screenWidth;
			lp.gravity = Gravity.TOP;
			dialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER);
			dialog.getWindow().setAttributes(lp);
			if(!hasCustomDelay)
			{
				dialog.show();
			}
			else
			{
				// The wait is saved through the mode 3 time counter one second at a time, so a
				// wait that was cut short resumes where it stopped rather than starting over.
				// A customTime value that is not an integer ends setup in the catch block below.
				final int wantTime=Integer.parseInt(delayText);
				new Thread(){
		    		@Override
		    		public void run() {
		    			// Reads the saved mode 3 time, so with customTime 10 and a saved time of 7
		    			// only three seconds remain.
		    			int now=tracker.getMode3NowTime();
		    			while(now<wantTime){
		    				try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
		    				// Counted even when the sleep is interrupted, so an interrupted second
		    				// still advances the wait.
		    				tracker.setMode3NowTime(tracker.getMode3NowTime()+1);
		    				now++;
		    			}
		    			activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Even after the delay, the dialog is not shown when the launch
								// sum equals 1, nor once the activity has gone, as its window
								// can then take no dialog.
								if(!activity.isFinishing() && !activity.isDestroyed() && tracker.getLaunchSum()!=1){
									dialog.show();
								}
							}
						});
		    		}
		    	}.start();
			}
			
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					dismissed=true;
				}
			});
			
			// Sends message 1 once a second until the dialog is dismissed or its activity is
			// destroyed, so the share counter stays current while the user is away in another app.
			new Thread()
			{
				public void run() 
				{
					super.run();
					// The activity check stops the thread even when the dialog is never dismissed,
					// as when a delayed dialog is never shown.
					while(!dismissed && !activity.isDestroyed())
					{
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Message 1 is the only one handler acts on; it rewrites the sum text on
						// the handler's thread.
						handler.sendEmptyMessage(1);
					}
				}
			}.start();
		}catch (Exception e){
			new AlertHelper(context, e.toString());
		}
	}
	
	/**
	 * Starts one share and a background check that counts at most one share per call.
	 */
	public void startShareLoop(final String content,final String goal,final TextView sumText)
	{
		// A check already running covers this tap, so a quick second tap adds no second count.
		if(sharing) return;
		sharing=true;
		// The share is launched at once; the loop below then watches which activity comes to the
		// front.
		new ShareReporter(context).share("", content, ShareReporter.DEFAULT_TYPE, null);

		new Thread(){
			public void run() {
				int count=0;
				while(sharing)
				{
					activity.runOnUiThread(new Runnable() 
					{
						@Override
						public void run()
						{
							// Each pass posts a refresh to the UI thread; when the sum meets the
							// goal it shows a notice, closes the dialog and ends the loop.
							String progressText = "已分享("+tracker.getShareSum()+"/"+goal+")";
							sumText.setText(progressText);
							if(tracker.getShareSum()>=Integer.parseInt(goal))
							{
								new AlertHelper(context,"你已完成分享！");
								dialog.dismiss();
								sharing=false;
							}
						}
					});
					try 
					{
						Thread.sleep(1000);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					// count goes up once per pass of about one second, so the top activity is
					// checked on passes 2 to 5 and the loop stops by the fifth pass whatever it
					// finds.
					count++;
					// a share is counted once a Tencent activity is in front
					if(count>=2)
					{
						if(getTopActivityName().contains("tencent"))
						{
							// One match adds exactly one share and ends the loop, so a single call
							// cannot count twice.
							tracker.incrementShareSum();
							sharing=false;
						}
					}
					if(count>=5)
					{
						sharing=false;
					}
				}
			}
		}.start();
	}

	/**
	 * Created as a field, so it is bound to the thread that constructs the dialog.
	 */
	public Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				String sumText = "已分享("+tracker.getShareSum()+"/"+shareGoal+")";
				shareSumText.setText(sumText);
			}
		}
	};
	
	/**
	 * findViewWithTag returns null when no view carries a tag, so a layout missing one of these
	 * tags fails later when that field is used.
	 */
	public void bindViews()
	{
		titleImage = contentView.findViewWithTag("dialog_mode2_ImageView_title");
		noticeText = contentView.findViewWithTag("dialog_mode2_TextView_text1");
		contentText = contentView.findViewWithTag("dialog_mode2_TextView_text2");
		shareSumText = contentView.findViewWithTag("dialog_mode2_TextView_shareSum");
		shareButton = contentView.findViewWithTag("dialog_mode2_Btn1");
		qqGroupButton = contentView.findViewWithTag("dialog_mode2_Btn2");
		urlButton = contentView.findViewWithTag("dialog_mode2_Btn3");
		adImage1 = contentView.findViewWithTag("ImageView_ad1");
		adImage2 = contentView.findViewWithTag("ImageView_ad2");
	}
	
	public void openQqQrLink(String qqKey) 
	{
		Intent intent = new Intent();
	    // The key is appended to the link as given, with no encoding; if no app handles it, a
	    // toast is shown.
	    intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"+ qqKey));
	    try
	    {
	        context.startActivity(intent);
	    } 
	    catch (Exception e)
	    {
	    	Toast.makeText(context, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
	    }
	}
	
	/**
	 * Reads the class name of the top activity in the first running task; none counts as no share.
	 */
	public String getTopActivityName()
	{
		ActivityManager activityManager = (ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE);
		// Asks for at most one running task, the one in front.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks (1) ;
		if (runningTaskInfos.isEmpty()) return "";
		return (runningTaskInfos.get(0).topActivity).getClassName();
	}
	
	/**
	 * Opens the URL with a view intent; a malformed or unhandled URL ends in an alert rather than
	 * an exception.
	 */
	public void openUrl(String url)
	{
		try{
			Intent intent=new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		}
		catch (Exception e){
			new AlertHelper(context, "打开网址失败，请检查网址是否有误，前面必须加上http，如：\nhttp://www.baidu.com");
		}
	}
}
