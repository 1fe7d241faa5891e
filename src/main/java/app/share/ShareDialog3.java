package app.share;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.farmer.confparser.ui.IconButton;
import com.farmer.confparser.ui.NetImageView;

import java.util.List;

import app.core.AppConfig;
import app.util.AlertHelper;
import app.core.ShareReporter;
import app.dialogs.ShareHeaderLargePage;
import app.dialogs.ShareHeaderPage;

import org.json.JSONObject;

public class ShareDialog3 {


    public Context context;
    public String shareSum;
    public View contentView;
    public IconButton openUrlButton, joinGroupButton, shareButton;
    public volatile boolean sharing;
    public AppConfig config;
    public Dialog dialog;
    public TextView titleView;
    public TextView textView;
    public TextView shareSumView;
    public NetImageView bgImage;
    public NetImageView logoImage;


    public ShareDialog3(Context context, String jsonString) {
        sharing = false;//是否正在分享
        this.context = context;
        final Activity activity = (Activity) context;
        config = new AppConfig(context);
        try {
            if (config.isPortrait(context)) {
                contentView = new ShareHeaderLargePage(context).buildLayout();
            } else {
                contentView = new ShareHeaderPage(context).buildLayout();
            }
            bindViews();
            JSONObject json = new JSONObject(jsonString);
            final String title = json.optString("title", "免责申明");
            String warn = json.optString("warn", "本团队开发的所有的程序仅限用于学习与交流，请勿用于任何非法用途。");
            shareSum = json.optString("shareSum", "0");
            final String shareContent = json.optString("shareContent", "欢迎加入QQ群");
            final String groupKey = json.optString("QQgroupKey", "");
            final String url = json.optString("url", "http://www.baidu.com");
            String logoUrl = json.optString("logoUrl", "");
            final String logoJumpUrl = json.optString("logoJumpUrl", "http://www.baidu.com");
            String bgUrl = json.optString("bgUrl", "");


            titleView.setText(title);
            textView.setText(warn);
            logoImage.setImageURL(logoUrl);
            bgImage.setImageURL(bgUrl);

            logoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(logoJumpUrl);
                }
            });


            openUrlButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(url);
                }
            });

            joinGroupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinQqGroup(groupKey);
                }
            });


            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = "已分享(" + config.getShareSum() + "/" + shareSum + ")";
                    shareSumView.setText(text);
                    if (config.getShareSum() >= Integer.parseInt(shareSum)) {
                        dialog.dismiss();
                        sharing = false;
                    } else {
                        startShareProgress(shareContent, shareSum, shareSumView);
                    }
                }
            });

            dialog = new Dialog(context);//创建dialog
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();// for compatible
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(screenWidth, screenHeight);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//对话框没有标题
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏


            dialog.setContentView(contentView, contentParams);

            //竖屏时按屏幕尺寸设置内容视图
            if (config.isPortrait(context)) {
                dialog.setContentView(contentView, contentParams);
            } else {
                dialog.setContentView(contentView);
            }
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//设置背景透明

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.height = screenHeight;
            params.width = screenWidth;
            params.gravity = Gravity.TOP;
            dialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            dialog.getWindow().setAttributes(params);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });

            // Refreshes the share counter every second until the dialog is dismissed or its
            // activity is destroyed.
            new Thread() {
                public void run() {
                    super.run();
                    while (dialog.isShowing() && !activity.isDestroyed()) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        updateHandler.sendEmptyMessage(1);
                    }
                }
            }.start();


        } catch (Exception e) {
            new AlertHelper(context, e.toString());
        }
    }


    public Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    String text = "已分享(" + config.getShareSum() + "/" + shareSum + ")";
                    shareSumView.setText(text);
                }
            }
        }
    };

    public void startShareProgress(final String shareContent, final String sum, final TextView view) {
        // A check already running covers this tap, so a quick second tap adds no second count.
        if (sharing) {
            return;
        }
        sharing = true;

        new ShareReporter(context).share("", shareContent, ShareReporter.DEFAULT_TYPE, null);


        new Thread() {
            public void run() {
                int passCount = 0;
                while (sharing) {

                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            String text = "已分享(" + config.getShareSum() + "/" + sum + ")";
                            view.setText(text);
                            if (config.getShareSum() >= Integer.parseInt(sum)) {
                                new AlertHelper(context, "你已完成分享！");
                                dialog.dismiss();
                                sharing = false;
                            }
                        }
                    });

                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    passCount++;
                    if (passCount >= 2) {
                        //两秒
                        if (getTopActivityName().contains("tencent")) {
                            config.incrementShareSum();
                            sharing = false;
                        }
                    }
                    if (passCount >= 5) {
                        sharing = false;
                    }
                }
            }
        }.start();
    }

    public void bindViews() {
        bgImage = contentView.findViewWithTag("ImageView_bg");
        logoImage = contentView.findViewWithTag("ImageView_logo");
        titleView = contentView.findViewWithTag("TextView_title");
        textView = contentView.findViewWithTag("TextView_text");
        this.shareSumView = contentView.findViewWithTag("TextView_shareSum");
        openUrlButton = contentView.findViewWithTag("Btn1");
        joinGroupButton = contentView.findViewWithTag("Btn2");
        shareButton = contentView.findViewWithTag("Btn3");
    }


    /**
     * getTopActivityName (获得当前界面的类名)
     *
     * @return 当前界面的类名
     */
    public String getTopActivityName() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(1);
        if (runningTaskInfoList.isEmpty()) {
            return "";
        }
        return runningTaskInfoList.get(0).topActivity.getClassName();
    }


    public void joinQqGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(context, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
        }
    }

    public void openUrl(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            context.startActivity(intent);
        } catch (Exception ex) {
            new AlertHelper(context, "打开网址失败，请检查网址是否有误，前面必须加上http，如：\nhttp://www.baidu.com");
        }
    }
}
