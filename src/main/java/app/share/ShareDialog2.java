/*
 * Builds a promotional dialog from key-value configuration text and ties its enter button to a
 * share counter kept in AppConfig. The constructor parses every setting, gets views from
 * initViews, styles them, wires btn1 to btn3 to the three button listener classes plus the ad
 * images and enter button, then shows the dialog at once or after a countdown thread. The enter
 * button either closes the dialog, storing today's date for the once-per-day check, or calls
 * startShareCheck, which polls the foreground activity and may add one share per round. A refresh
 * thread drives refreshHandler each second until the dismiss listener sets dismissed.
 */
package app.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.valretra.androidcore.widget.DynamicWave;
import com.farmer.confparser.ui.NetImageView;

import java.util.List;

import app.core.AppConfig;
import app.core.KeyValueConfig;
import app.util.AlertHelper;
import app.core.LogoLoader;
import app.core.ShareReporter;
import app.dialogs.DialogLayoutMode1;
import app.dialogs.ShareDialogBuilder;

public class ShareDialog2 {
    //普通变量
    public Context context;
    public Activity activity;
    public Dialog dialog;
    public AppConfig appConfig;
    /**
     * Guards startShareCheck against overlapping rounds; it is set on entry and cleared by the
     * polling thread after its third tick or on a detected share, by the UI runnable when the
     * target is reached, or by the enter button's completed branch. Volatile because both threads
     * write and read it.
     */
    public volatile boolean isSharing = false;
    /**
     * Written only by the dismiss listener and read by the refresh thread as its stop condition;
     * volatile so that thread sees the change.
     */
    public volatile boolean dismissed = false;
    /**
     * Number of shares required, compared with appConfig.getShareSum() by the enter button and
     * both label updates; stays 0 when the switch is off.
     */
    public int shareTarget;
    //控件变量
    public View dialogView;
    public Button btn1;
    public Button btn2;
    public Button btn3;
    public Button enterButton;
    public TextView shareCountView;//已分享(a/b)
    public LinearLayout parentLayout;
    public ImageView logoView;
    public TextView titleView;
    public DynamicWave waveView;
    public ProgressBar progressBar;
    public TextView contentView;
    public NetImageView ad1View;
    public NetImageView ad2View;

    /**
     * Requires an Activity context: the cast happens before the try block, so any other Context
     * throws out of the constructor rather than reaching the AlertHelper fallback.
     */
    public ShareDialog2(final Context context, String configText) {
        this.context = context;
        activity = (Activity) context;
        appConfig = new AppConfig(context);
        // Any exception in setup, such as a non-numeric share count or a malformed colour string,
        // is caught below and shown through AlertHelper with the exception text.
        try {
            KeyValueConfig keyValueConfig = new KeyValueConfig(configText);
            //开关
            if (keyValueConfig.getValue("开关").equals("开")) {
                // Reached only when the switch value exactly matches the literal; any other value
                // skips to the refresh thread with dialog still null.
                final String title = keyValueConfig.getValue("标题");
                String logoUrl = keyValueConfig.getValue("图标地址");
                String adText = keyValueConfig.getValue("广告语");
                String btn1Text = keyValueConfig.getValue("加入QQ群按钮名称");
                final String btn1Url = keyValueConfig.getValue("QQ群Key或者加群链接");
                String btn2Text = keyValueConfig.getValue("加QQ按钮名称");
                final String btn2Url = keyValueConfig.getValue("QQ");
                String btn3Text = keyValueConfig.getValue("打开网址按钮名称");
                final String btn3Url = keyValueConfig.getValue("网址");
                boolean ifShowbtn1 = keyValueConfig.getBoolean("是否显示加QQ群按钮");
                boolean ifShowbtn2 = keyValueConfig.getBoolean("是否显示加QQ按钮");
                boolean ifShowbtn3 = keyValueConfig.getBoolean("是否显示打开网址按钮");
                boolean cancelableByBack = keyValueConfig.getBoolean("是否可按返回键取消");
                boolean oncePerDay = keyValueConfig.getBoolean("是否一天显示一次");
                boolean hideEnterButton = keyValueConfig.getBoolean("隐藏进入软件按钮");
                boolean showAdTextBorder = keyValueConfig.getBoolean("显示广告语边框");
                boolean dontUseAnim = keyValueConfig.getBoolean("是否关闭动画效果");

                String bgColor = keyValueConfig.getValue("弹窗背景颜色");//弹窗背景颜色
                String titleBgColor = keyValueConfig.getValue("标题背景颜色");//横线和标题的背景颜色
                String titleColor = keyValueConfig.getValue("标题字体颜色");//标题字体颜色
                String textColor = keyValueConfig.getValue("广告语字体颜色");//广告语字体颜色
                String btnColor = keyValueConfig.getValue("按钮颜色");//按钮颜色


                boolean useShare = keyValueConfig.getBoolean("是否使用分享功能");//是否使用分享
                shareTarget = Integer.parseInt(keyValueConfig.getValue("分享次数"));//分享次数
                final String shareVal = keyValueConfig.getValue("分享内容");//分享内容

                //获得时间模式
                final boolean isCustomTime = keyValueConfig.getBoolean("isCustomTime");//是否定时
                // If the fallback "0" applies, parseInt gives 0 below and the countdown loop runs
                // no iteration unless getMode3NowTime() is negative.
                final String customTime = keyValueConfig.getValueOrDefault("customTime", "0");//多少秒后显示

                String ad1Url = keyValueConfig.getValue("ad1");
                String ad1WebUrl = keyValueConfig.getValue("adUrl1");
                String ad2Url = keyValueConfig.getValue("ad2");
                String ad2WebUrl = keyValueConfig.getValue("adUrl2");

                if (oncePerDay == true) {
                    // setTime is called with this same date string whenever the enter button or
                    // the share check completes the dialog, so a match means it was completed
                    // today; the return leaves the constructor before any dialog or refresh thread
                    // exists.
                    if (appConfig.getDateString().equals(appConfig.getTime()))//判断是否是同一天，如果是就不显示了

                        return;//结束
                }

                dialog = new Dialog(context);
                WindowManager windowManager = ((Activity) context).getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                // The full display size is reused for the portrait content params, the window
                // attributes and the share label width.
                int dialogWidth = display.getWidth();
                int dialogHeight = display.getHeight();
                // Must precede every view access below, since it assigns the view fields; a tag
                // missing from the built layout leaves its field null and the first call on it
                // throws into the catch.
                initViews();


                //判断是否加载广告1
                if (ad1Url.isEmpty()) {
                    // An empty image address hides the slot; otherwise the image loads from ad1Url
                    // and a tap opens ad1WebUrl through openUrl and sends add report 4. ad1WebUrl
                    // is captured without being declared final, which Java accepts because it is
                    // never reassigned.
                    ad1View.setVisibility(View.GONE);//隐藏这个控件
                } else {
                    ad1View.setImageURL(ad1Url);
                    ad1View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUrl(ad1WebUrl);
                            appConfig.sendAddReport(4);
                        }
                    });
                }
                //判断是否加载广告2
                if (ad2Url.isEmpty()) {
                    // Same rule as the first ad, with ad2Url, ad2WebUrl and report 5.
                    ad2View.setVisibility(View.GONE);//隐藏这个控件
                } else {
                    ad2View.setImageURL(ad2Url);
                    ad2View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUrl(ad2WebUrl);
                            appConfig.sendAddReport(5);
                        }
                    });
                }

                // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and a set of
                // colour names; each colour key is parsed here or below, so one bad value stops
                // the rest of setup.
                parentLayout.setBackgroundColor(Color.parseColor(bgColor));

                titleView.setGravity(Gravity.CENTER);//标题居中
                titleView.setBackgroundColor(Color.parseColor(titleBgColor));//设置背景颜色
                titleView.setTextColor(Color.parseColor(titleColor));
                titleView.setText(title);

                //设置波浪背景颜色
                waveView.setBackgroundColor(Color.parseColor(titleBgColor));

                logoView.setVisibility(View.GONE);//隐藏logo
                //点击logo时让logo转一个圈
                logoView.setClickable(true);
                logoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rotation 0, 360, 0 over 2000 ms returns the logo to its start angle.
                        ObjectAnimator.ofFloat(logoView, "rotation", 0, 360, 0).setDuration(2000).start();
                    }
                });
                //加载图标
                new LogoLoader(context, logoView, progressBar, logoUrl);


                contentView.setGravity(Gravity.CENTER);//广告语居中
                contentView.setTextColor(Color.parseColor(textColor));//设置广告语颜色
                contentView.setText(adText);

                GradientDrawable textGd = new GradientDrawable();//广告语边框
                textGd.setCornerRadius(20);//圆角度数
                textGd.setColor(Color.TRANSPARENT);//背景透明
                textGd.setStroke(5, Color.parseColor(textColor));//描边,通过改变颜色值可以实现各种颜色边框
                //判断是否显示广告语边框
                if (showAdTextBorder == true) {
                    contentView.setBackgroundDrawable(textGd);
                }
                // This one GradientDrawable object is given to all three buttons by styleButton,
                // so they share one background instance.
                GradientDrawable gd = new GradientDrawable();//按钮外框设置
                gd.setCornerRadius(20);// 设置4个角的角度
                gd.setColor(Color.TRANSPARENT);// 设置背景透明
                gd.setStroke(8, Color.parseColor(btnColor));// 设置边框

                // styleButton hides each button first; only those whose show flag is set are made
                // visible again below, so buttons left hidden never get a listener.
                styleButton(btn1, gd, btnColor);
                styleButton(btn2, gd, btnColor);
                styleButton(btn3, gd, btnColor);


                // dontUseAnim is passed as directOpen and hideEnterButton as dismissAfter, so with
                // the enter button hidden, tapping any shown button also closes the dialog.
                if (ifShowbtn1 == true) {//QQ群按钮
                    btn1.setVisibility(View.VISIBLE);
                    btn1.setText(btn1Text);
                    btn1.setOnClickListener(new FirstButtonClickListener(this, dontUseAnim, btn1Url, hideEnterButton));
                }
                if (ifShowbtn2 == true) {
                    btn2.setVisibility(View.VISIBLE);
                    btn2.setText(btn2Text);
                    btn2.setOnClickListener(new SecondButtonClickListener(this, dontUseAnim, btn2Url, hideEnterButton));//添加点击事件
                }
                if (ifShowbtn3 == true) {
                    btn3.setVisibility(View.VISIBLE);
                    btn3.setText(btn3Text);
                    btn3.setOnClickListener(new ThirdButtonClickListener(this, dontUseAnim, btn3Url, hideEnterButton));//添加点击事件
                }


                //设置分享内容
                shareCountView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);//顶部水平居中
                shareCountView.setTextColor(Color.RED);
                shareCountView.setTextSize(20);
                shareCountView.setWidth(dialogWidth);
                // At or above the target the label is plain, otherwise it shows the count, e.g.
                // sum 1 with target 3 gives "(1/3)"; refreshHandler later rewrites it in the
                // counted form each second.
                if (appConfig.getShareSum() >= shareTarget) {
                    shareCountView.setText("已分享");
                } else {
                    shareCountView.setText("已分享(" + appConfig.getShareSum() + "/" + shareTarget + ")");
                }

                //判断是否显示分享按钮
                if (useShare == false) {
                    // Only the label is hidden here; useShare still decides the enter button's
                    // branch below.
                    shareCountView.setVisibility(View.GONE);
                }

                int[] colors = new int[]{0xFFFFFF, 0xFFDFDC18, 0xFF158F83};
                //enterButton按钮样式
                GradientDrawable mybuttonDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);//按钮外框设置
                mybuttonDrawable.setCornerRadius(15);// 设置4个角的角度
                mybuttonDrawable.setColor(Color.parseColor(titleBgColor));// 设置按钮色
                mybuttonDrawable.setStroke(8, Color.parseColor(btnColor));// 设置边框
                mybuttonDrawable.setShape(GradientDrawable.OVAL);//设置为圆形
                mybuttonDrawable.setSize(50, 50);//设置直径

                enterButton.setText("进入软件");
                enterButton.setTextColor(Color.WHITE);
                enterButton.setBackgroundDrawable(mybuttonDrawable);
                enterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In share mode the tap closes the dialog only once the stored count meets
                        // shareTarget, recording today's date and clearing isSharing; below the
                        // target it starts or ignores a share round, depending on isSharing.
                        if (useShare == true) {
                            if (appConfig.getShareSum() >= shareTarget) {
                                appConfig.setTime(appConfig.getDateString());
                                isSharing = false;
                                dialog.dismiss();
                            } else {
                                // The target goes over as a string and startShareCheck parses it
                                // back on each tick.
                                startShareCheck(shareVal, shareTarget + "", shareCountView);
                            }
                        } else {
                            //判断是否使用动画
                            if (dontUseAnim == true) {
                                dialog.dismiss();
                                appConfig.setTime(appConfig.getDateString());
                            } else {
                                //设置点击动画，左右翻转并下移
                                final View parent = (View) enterButton.getParent();
                                //左右翻转动画
                                ObjectAnimator.ofFloat(parent, "rotationY", 0, 360, 0).setDuration(1000).start();
                                // Flip and drop run together on the parent for 1000 ms; only the
                                // drop carries a listener, so dismissal waits for its end.
                                ObjectAnimator animator = ObjectAnimator.ofFloat(parent, "translationY", 0, 200).setDuration(1000);
                                animator.addListener(new AnimatorListenerAdapter() {//下移动画播放完后关闭弹窗
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        //再往上飞的动画
                                        dialog.dismiss();
                                        appConfig.setTime(appConfig.getDateString());
                                        // ofFloat starts at 0, so the parent snaps back from +200
                                        // before moving up by 200.
                                        ObjectAnimator.ofFloat(parent, "translationY", 0, -200).setDuration(1000).start();
                                    }

                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        super.onAnimationStart(animation);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                        super.onAnimationRepeat(animation);
                                    }
                                });
                                animator.start();


                            }
                        }
                    }
                });

                if (hideEnterButton == true) {
                    enterButton.setVisibility(View.GONE);//隐藏进入软件按钮
                }
                //动态计算边框大小
                ViewGroup.LayoutParams m = new ViewGroup.LayoutParams(dialogWidth, dialogHeight);
                // In portrait the content gets the display size as layout params; in landscape the
                // view keeps the params it was built with.
                if (appConfig.isPortrait(context)) {// 竖屏
                    dialog.setContentView(this.dialogView, m);
                } else {//横屏
                    dialog.setContentView(this.dialogView);
                }
                // A back-key cancel also goes through dismiss, so it triggers the dismiss listener
                // and stops the refresh thread too.
                dialog.setCancelable(cancelableByBack);
                //窗口背景透明
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                //弹窗位置
                android.view.WindowManager.LayoutParams layout = dialog.getWindow().getAttributes();
                // Window width and height follow the display with top gravity; these attributes
                // are set before show, whether it runs now or after the countdown.
                layout.height = dialogHeight;//设置高，按照屏幕的高
                layout.width = dialogWidth;//宽按照屏幕的宽
                layout.gravity = Gravity.TOP;
                dialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);//设置位置
                dialog.getWindow().setAttributes(layout);
                if (isCustomTime == false) {
                    dialog.show();
                } else {
                    // A delay that is not a whole number ends setup in the catch block below.
                    final int delaySeconds = Integer.parseInt(customTime);
                    //计时到指定秒数后再显示
                    new Thread() {
                        @Override
                        public void run() {
                            // Starts from the elapsed seconds stored in AppConfig and stores one
                            // more after each sleep; with 7 stored and a delay of 10 it sleeps
                            // three times, and a stored value at or past the delay skips the wait.
                            for (int i = appConfig.getMode3NowTime(); i < delaySeconds; i++) {//当前时间
                                try {
                                    sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                appConfig.setMode3NowTime(appConfig.getMode3NowTime() + 1);
                            }

                            // Dialog.show must run on the UI thread, so the countdown thread posts
                            // it there.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The timed dialog is never shown when the launch count is
                                    // exactly 1, nor once the activity has gone, as its window can
                                    // then take no dialog.
                                    if (!activity.isFinishing() && !activity.isDestroyed() && appConfig.getLaunchSum() != 1) {
                                        dialog.show();
                                    }
                                }
                            });
                        }
                    }.start();
                }

                // Registered after show() has been called or scheduled; any later dismiss, from a
                // button, the enter button, the share check or the back key, ends the refresh
                // loop.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        dismissed = true;
                    }
                });
                if (dontUseAnim == false) {
                    // The last argument is contentView, so the rotationY spin in playAnimations is
                    // applied to the ad text view.
                    playAnimations(enterButton, btn1, btn2, btn3, contentView);
                }
            }
            // Sends a refresh every second until the dialog is dismissed or its activity is
            // destroyed; with no dialog (switch off) it ends at once.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    while (dialog != null && !dismissed && !activity.isDestroyed()) {
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // refreshHandler acts only on what == 1.
                        refreshHandler.sendEmptyMessage(1);
                    }
                }
            }.start();
        } catch (Exception e) {
            new AlertHelper(context, e.toString());
        }
    }

    /**
     * Field initialisers run before the constructor body, so this handler exists before the
     * refresh thread sends to it; the no-argument Handler binds to the looper of the constructing
     * thread, where the label update then runs.
     */
    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //弹窗未创建时没有分享计数控件
            if (msg.what == 1 && shareCountView != null){
                shareCountView.setText("已分享(" + appConfig.getShareSum() + "/" + shareTarget + ")");
            }
        };
    };

    /**
     * Sets the shared look of an action button and leaves it hidden; the colour string is parsed
     * here, so a bad button colour throws into the constructor's catch.
     */
    public void styleButton(Button button, GradientDrawable drawable, String textColor) {
                        button.setVisibility(View.GONE);//隐藏按钮后期会根据条件显示
                        button.setTextColor(Color.parseColor(textColor));//设置字体颜色
                        button.setBackgroundDrawable(drawable);//设置背景
                        LinearLayout.LayoutParams buttonparam = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        buttonparam.setMargins(10, 0, 10, 0);//左，上，右，下边距
                        button.setLayoutParams(buttonparam);
    }

    /**
     * Portrait and landscape layouts come from different builders but are searched with the same
     * tags, so both must carry all of them; a tag missing from one leaves its field null.
     */
    public void initViews() {
        if (appConfig.isPortrait(context)) {// 竖屏
            this.dialogView = new DialogLayoutMode1(context).createView();
        } else {
            this.dialogView = new ShareDialogBuilder(context).buildDialog();
        }
        parentLayout = dialogView.findViewWithTag("dialog_mode1_LinearLayout_parent");
        titleView = dialogView.findViewWithTag("dialog_mode1_TextView_title");
        waveView = dialogView.findViewWithTag("dialog_mode1_DynamicWave");
        logoView = dialogView.findViewWithTag("dialog_mode1_ImageView_logo");
        progressBar = dialogView.findViewWithTag("dialog_mode1_ProgressBar");
        contentView = dialogView.findViewWithTag("dialog_mode1_TextView_content");
        btn1 = dialogView.findViewWithTag("dialog_mode1_Button_btn1");
        btn2 = dialogView.findViewWithTag("dialog_mode1_Button_btn2");
        btn3 = dialogView.findViewWithTag("dialog_mode1_Button_btn3");
        shareCountView = dialogView.findViewWithTag("dialog_mode1_TextView_shareSum");
        enterButton = dialogView.findViewWithTag("dialog_mode1_Button_myBtn");
        ad1View = dialogView.findViewWithTag("ImageView_ad1");
        ad2View = dialogView.findViewWithTag("ImageView_ad2");
    }

    /**
     * 打开网址
     *
     * @param url 要打开的网址
     */
    public void openUrl(String url) {
        // Also covers a bad URL or a missing handler app; either case shows a hint through
        // AlertHelper instead of crashing.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            context.startActivity(intent);
        } catch (Exception e) {
            new AlertHelper(context, "打开网址失败，请检查网址是否有误，前面必须加上http，如：\nhttp://www.baidu.com");
        }
    }

    /**
     * 播放动画，竖直移动和放大放小
     * 以及旋转
     */
    public void playAnimations(Button myBtn, Button button1, Button button2, Button button3, TextView shareCountView) {
        //获取父布局
        View parent = (View) myBtn.getParent();

        // All animators start together: the parent fades in over 1 s, moves down 200 px, holds for
        // the middle second and returns over 3 s, and shrinks to 10% and back over 4 s, so the
        // intro ends after 4 seconds.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(parent, "alpha", 0, 1).setDuration(1000);
        animator1.start();
        //竖直移动以及回到原位
        ObjectAnimator animator = ObjectAnimator.ofFloat(parent, "translationY", 0, 200, 200, 0).setDuration(3000);
        animator.start();
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(parent, "scaleX", 1, 0.1f, 1).setDuration(4000);
        animator3.start();
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(parent, "scaleY", 1, 0.1f, 1).setDuration(4000);
        animator4.start();

        //按钮旋转
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(button1, "rotation", 0, 360, 0).setDuration(3000);
        animator5.start();
        ObjectAnimator animator6 = ObjectAnimator.ofFloat(button2, "rotation", 0, -360, 0).setDuration(3000);
        animator6.start();
        ObjectAnimator animator7 = ObjectAnimator.ofFloat(button3, "rotation", 0, 360, 0).setDuration(3000);
        animator7.start();

        ObjectAnimator animator8 = ObjectAnimator.ofFloat(shareCountView, "rotationY", 0, 360, 0).setDuration(3000);
        animator8.start();
    }

    /**
     * 直接打开与该QQ号的聊天界面
     *
     * @param qq QQ号
     */
    public void openQQChat(String qq) {
        try {
            // The number is appended as-is; when no installed app handles this scheme,
            // startActivity throws and the catch shows a toast instead.
            String ps = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ps));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 通过群Key调起手Q加群
     */
    public void openQQqrcode(String key) {
        Intent intent = new Intent();
        // The key is appended after a fixed prefix without encoding; if no app accepts the intent,
        // startActivity throws and a toast is shown.
        intent.setData(Uri
                .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                + key));

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 调起分享，然后每秒刷新分享计数，
     * 检测到已跳转到腾讯应用后记一次分享
     */
    public void startShareCheck(final String shareGameVal, final String maxNum, final TextView c) {
        // A check already running covers this tap, so a quick second tap adds no second count.
        if (isSharing) {
            return;
        }
        isSharing = true;

        // Called once per round, before the polling thread starts.
        new ShareReporter(context).report("", shareGameVal, ShareReporter.DEFAULT_TYPE,
                null);
        new Thread() {


            @Override
            public void run() {
                // Each loop posts a label refresh, sleeps a second, then counts a tick. From tick
                // 2, a foreground class name containing the literal adds one share and ends the
                // round; tick 3 ends it anyway, so a round lasts about three seconds and adds at
                // most one share.
                int i = 0;
                while (isSharing) {

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // maxNum always comes from shareTarget via the enter button, so
                            // parseInt here gets a number.
                            c.setText("已分享(" + appConfig.getShareSum() + "/" + maxNum + ")");
                            // Reaching the target records today's date and dismisses the
                            // dialog, as the enter button path does.
                            if (appConfig.getShareSum() >= Integer.parseInt(maxNum)) {
                                new AlertHelper(context, "你已完成分享！");
                                appConfig.setTime(appConfig.getDateString());
                                dialog.dismiss();
                                isSharing = false;
                            }
                        }
                    });

                    try {
                        sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    i++;

                    //判断循环次数，并且当前窗口类名带"tencent"（微信和QQ其包名都含有tencent）
                    if (i >= 2 && getTopActivityName().contains("tencent")) {
                        //程序自加分享记录
                        appConfig.incrementShareSum();
                        // After the increment the loop exits before posting another check, so a
                        // round that reaches the target does not dismiss; the next enter tap takes
                        // the completed branch.
                        isSharing = false;
                    }

                    if (i >= 3) {//用户提前结束分享时，停止检测
                        isSharing = false;
                    }
                }
            }

        }.start();
    }

    /**
     * Queries at most one running task and returns its top activity's class name, or "" when the
     * list is empty so contains() above needs no null check.
     */
    public String getTopActivityName() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos.isEmpty()) {
            return "";
        }
        ActivityManager.RunningTaskInfo info = runningTaskInfos.get(0);
        return info.topActivity.getClassName();
    }

}
