/*
 * Builds one pop-up layout entirely in code and returns its root view, creating a new tree on each
 * call. A full-size FrameLayout holds a vertical column: a title text and a wave strip, then a
 * centred body. The body holds a logo, a spinner, a content text, a row of three equally weighted
 * buttons, a share count, two NetImageView images and a square button. The agreement row from
 * LicenseAgreementView is laid over the container's bottom edge. No references are kept, so a
 * caller reaches children only by their string tags in the returned tree, and every size passes
 * through dpToPx.
 */
package app.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.valretra.androidcore.widget.DynamicWave;
import com.farmer.confparser.ui.NetImageView;

//弹出框布局实例
public class DialogLayoutMode1 {
    public Context context;

    public DialogLayoutMode1(Context context){
        this.context = context;
    }

    //创建视图
    public View createView(){
        //总容器
        FrameLayout container = new FrameLayout(context);
        // MATCH_PARENT both ways, so the root takes the full size its host allows; the column is
        // its first child and the agreement row its last, which sets their drawing order.
        container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));


        //线性布局1 parent
        LinearLayout parent = new LinearLayout(context);
        parent.setTag("dialog_mode1_LinearLayout_parent");
        parent.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        parent.setOrientation(LinearLayout.VERTICAL);
        // -1 is MATCH_PARENT and -2, used further down, is WRAP_CONTENT; the column fills the
        // container.
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(-1,-1);
        parent.setLayoutParams(parentParams);
            container.addView(parent);

            //文本框1 标题
            TextView titleTextView = new TextView(context);
            titleTextView.setTag("dialog_mode1_TextView_title");
            // setTextSize(int) takes sp, so the title is 25sp on every screen.
            titleTextView.setTextSize(25);
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setText("标题");
            // Full width and fixed at 40dp tall; at density 2.0, dpToPx(40) gives (int)(80 + 0.5)
            // = 80 px.
            LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(-1,dpToPx(40));
            titleTextView.setLayoutParams(titleTextParams);
                parent.addView(titleTextView);

            //波动视图
            DynamicWave dynamicWave = new DynamicWave(context,null);
            dynamicWave.setTag("dialog_mode1_DynamicWave");
            LinearLayout.LayoutParams dynamicWaveParams = new LinearLayout.LayoutParams(-1,dpToPx(20));
            dynamicWave.setLayoutParams(dynamicWaveParams);
                parent.addView(dynamicWave);

            //线性布局2 body
            LinearLayout body = new LinearLayout(context);
            body.setTag("dialog_mode1_LinearLayout_body");
            body.setGravity(Gravity.CENTER);
            body.setPadding(dpToPx(5),dpToPx(5),dpToPx(5),dpToPx(5));
            body.setOrientation(LinearLayout.VERTICAL);
            // A MATCH_PARENT height inside a vertical LinearLayout gives the body whatever height
            // is left after the 40dp title and 20dp wave; its CENTER gravity then centres its
            // children as a group in that space.
            LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(-1,-1);
            body.setLayoutParams(bodyParams);
                parent.addView(body);


                //图标 logo
                ImageView logoImageView = new ImageView(context);
                logoImageView.setTag("dialog_mode1_ImageView_logo");
                LinearLayout.LayoutParams logoImageViewParams = new LinearLayout.LayoutParams(dpToPx(80),dpToPx(80));
                logoImageView.setLayoutParams(logoImageViewParams);
                    body.addView(logoImageView);


                //进度条
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setTag("dialog_mode1_ProgressBar");
                LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(dpToPx(80),dpToPx(80));
                progressBarParams.setMargins(0,dpToPx(30),0,0);
                progressBar.setLayoutParams(progressBarParams);
                    body.addView(progressBar);


                //广告文本内容
                TextView adTextView = new TextView(context);
                adTextView.setTag("dialog_mode1_TextView_content");
                adTextView.setTextSize(30);
                // This padding is in raw pixels and does not go through dpToPx, so it covers fewer
                // dp on denser screens, unlike the 20dp margins below; the 30sp size makes this
                // text larger than the 25sp title.
                adTextView.setPadding(10,10,10,10);
                adTextView.setGravity(Gravity.CENTER);
                adTextView.setText("广告语");
                LinearLayout.LayoutParams adTextParams = new LinearLayout.LayoutParams(-1,-2);
                adTextParams.setMargins(dpToPx(20),dpToPx(20),dpToPx(20),dpToPx(20));
                adTextView.setLayoutParams(adTextParams);
                    body.addView(adTextView);

                //线性布局3 btns
                LinearLayout btns = new LinearLayout(context);
                btns.setTag("dialog_mode1_LinearLayout_btns");
                btns.setOrientation(LinearLayout.HORIZONTAL);
                // Plain ViewGroup.LayoutParams: LinearLayout.addView converts them to LinearLayout
                // params, so the row wraps its buttons and has no margins or weight of its own.
                ViewGroup.LayoutParams btnsParams = new ViewGroup.LayoutParams(-2,-2);
                btns.setLayoutParams(btnsParams);
                    body.addView(btns);

                    //按钮1
                    Button btn1 = new Button(context);
                    btn1.setTag("dialog_mode1_Button_btn1");
                    btn1.setGravity(Gravity.CENTER);
                    btn1.setText("按钮");
                    LinearLayout.LayoutParams btn1Params = new LinearLayout.LayoutParams(-1,-2);
                    // All three buttons have weight 1, so any spare width in the row is split
                    // equally; this 10dp right margin and the third button's 10dp left margin put
                    // a gap on each side of the middle button.
                    btn1Params.weight = 1;
                    btn1Params.setMargins(0, 0,dpToPx(10), 0);
                    btn1.setLayoutParams(btn1Params);
                        btns.addView(btn1);


                    //按钮2
                    Button btn2 = new Button(context);
                    btn2.setTag("dialog_mode1_Button_btn2");
                    btn2.setGravity(Gravity.CENTER);
                    btn2.setText("按钮");
                    LinearLayout.LayoutParams btn2Params = new LinearLayout.LayoutParams(-1,-2);
                    btn2Params.weight = 1;
                    btn2.setLayoutParams(btn2Params);
                        btns.addView(btn2);

                    //按钮3
                    Button btn3 = new Button(context);
                    btn3.setTag("dialog_mode1_Button_btn3");
                    btn3.setGravity(Gravity.CENTER);
                    btn3.setText("按钮");
                    LinearLayout.LayoutParams btn3Params = new LinearLayout.LayoutParams(-1,-2);
                    btn3Params.weight = 1;
                    btn3Params.setMargins(dpToPx(10), 0,0, 0);
                    btn3.setLayoutParams(btn3Params);
                        btns.addView(btn3);



                //分享统计数
                TextView shareSumView = new TextView(context);
                shareSumView.setTag("dialog_mode1_TextView_shareSum");
                shareSumView.setGravity(Gravity.CENTER);
                shareSumView.setText("已分享");
                LinearLayout.LayoutParams shareSumViewParams = new LinearLayout.LayoutParams(-2,-2);
                shareSumViewParams.setMargins(dpToPx(20),dpToPx(20),dpToPx(20),dpToPx(20));
                shareSumView.setLayoutParams(shareSumViewParams);
                    body.addView(shareSumView);


                //广告图标1
                ImageView adLogo1View = new NetImageView(context);
                adLogo1View.setTag("ImageView_ad1");
                LinearLayout.LayoutParams adLogo1ViewParams = new LinearLayout.LayoutParams(-1,-2);
                adLogo1ViewParams.setMargins(0,dpToPx(10),0,0);
                // Overrides the WRAP_CONTENT height given to the constructor, so the image is a
                // fixed 60dp tall across the full width.
                adLogo1ViewParams.height = dpToPx(60);
                adLogo1View.setLayoutParams(adLogo1ViewParams);
                    body.addView(adLogo1View);

                //广告图标2
                ImageView adLogo2View = new NetImageView(context);
                adLogo2View.setTag("ImageView_ad2");
                LinearLayout.LayoutParams adLogo2ViewParams = new LinearLayout.LayoutParams(-1,-2);
                adLogo2ViewParams.setMargins(0,dpToPx(10),0,0);
                adLogo2ViewParams.height = dpToPx(60);
                adLogo2View.setLayoutParams(adLogo2ViewParams);
                    body.addView(adLogo2View);


                //FrameLayout
                FrameLayout frameLayout = new FrameLayout(context);
                LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(-1,-2);
                frameLayoutParams.setMargins(0,dpToPx(20),0,0);
                frameLayout.setLayoutParams(frameLayoutParams);
                    body.addView(frameLayout);

                    //按钮
                    Button enterButton = new Button(context);
                    enterButton.setTag("dialog_mode1_Button_myBtn");
                    enterButton.setPadding(dpToPx(5),dpToPx(5),dpToPx(5),dpToPx(5));
                    FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(dpToPx(70),dpToPx(70));
                    buttonParams.gravity = Gravity.CENTER;
                    enterButton.setLayoutParams(buttonParams);
                        frameLayout.addView(enterButton);


            //License
            View license =  new LicenseAgreementView(context).createAgreementRow();
            FrameLayout.LayoutParams licenseParams = new FrameLayout.LayoutParams(-2,-2);
            licenseParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            license.setLayoutParams(licenseParams);
                container.addView(license);



        return container;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast truncates: at density 1.5, 5dp
     * gives 7.5 + 0.5 = 8 px. Density is read from the context's resources on every call.
     */
    public int dpToPx(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
