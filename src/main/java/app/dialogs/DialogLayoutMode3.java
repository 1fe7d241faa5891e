/*
 * Builds a third pop-up layout in code with the same column as DialogLayoutMode2: a title image,
 * then two dividers each followed by a text row from createTextRow. After those come a thank-you
 * line, a share-count line, two NetImageView images and three icon buttons. It differs in spacing
 * and size: 50dp side and 30dp top and bottom padding, 28dp divider margins, 60dp images and 18sp
 * thank-you text. It also places the agreement row over the container's bottom edge rather than
 * inside the button row. Every dialog-prefixed tag it sets uses dialog_mode2_, so its tags match
 * those of DialogLayoutMode2's tree.
 */
package app.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.farmer.confparser.ui.IconButton;
import com.farmer.confparser.ui.NetImageView;

//弹出框布局实例
public class DialogLayoutMode3  {
    public Context context;

    public DialogLayoutMode3(Context context){
        this.context = context;
    }

    //创建视图
    public View createView(){
        //总容器
        FrameLayout container = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.setBackgroundColor(Color.WHITE);
        container.setLayoutParams(layoutParams);


        //线性布局1 parent
        LinearLayout parent = new LinearLayout(context);
        // Same tag string as DialogLayoutMode2's column, so a tag lookup written for that tree
        // finds this column the same way.
        parent.setTag("dialog_mode2_LinearLayout_parent");
        parent.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        parent.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(-1,-1);
        parent.setLayoutParams(parentParams);
        // 50dp left and right plus 30dp top and bottom shrink the content area; at density 2.0,
        // the side padding alone removes 200 px of width.
        parent.setPadding(dpToPx(50),dpToPx(30),dpToPx(50),dpToPx(30));
            container.addView(parent);


            //标题
            ImageView logoImageView = new NetImageView(context);
            logoImageView.setTag("dialog_mode2_ImageView_title");
            LinearLayout.LayoutParams logoImageViewParams = new LinearLayout.LayoutParams(-2,-2);
            logoImageViewParams.setMargins(0,dpToPx(20),0,0);
            logoImageView.setLayoutParams(logoImageViewParams);
                parent.addView(logoImageView);

            //分割线
            LinearLayout line = new LinearLayout(context);
            line.setBackgroundColor(Color.parseColor("#FFFFB265"));
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(-1,dpToPx(2));
            // A 28dp top margin here, against 10dp in DialogLayoutMode2, spreads the column out
            // vertically.
            lineParams.setMargins(0,dpToPx(28),0,0);
            line.setLayoutParams(lineParams);
                parent.addView(line);


            //广告语1
            parent.addView(createTextRow(1));

            //分割线
            LinearLayout line1 = new LinearLayout(context);
            line1.setBackgroundColor(Color.parseColor("#FFFFB265"));
            LinearLayout.LayoutParams lineParams1 = new LinearLayout.LayoutParams(-1,dpToPx(2));
            lineParams1.setMargins(0,dpToPx(28),0,0);
            line1.setLayoutParams(lineParams1);
                parent.addView(line1);

            //广告语2
            parent.addView(createTextRow(2));


            //广告语3
            TextView adTextView3 = new TextView(context);
            LinearLayout.LayoutParams adTextParams3 = new LinearLayout.LayoutParams(-2,-2);
            adTextParams3.setMargins(0,dpToPx(5),0,0);
            adTextView3.setText("谢谢你的配合");
            adTextView3.setTextColor(Color.BLACK);
            // 18sp here, against 12sp in DialogLayoutMode2.
            adTextView3.setTextSize(18);
            adTextView3.setLayoutParams(adTextParams3);
                parent.addView(adTextView3);

            //已分享数
            TextView shareSumView = new TextView(context);
            shareSumView.setTag("dialog_mode2_TextView_shareSum");
            LinearLayout.LayoutParams shareSumViewParams = new LinearLayout.LayoutParams(-2,-2);
            shareSumViewParams.setMargins(0,dpToPx(5),0,0);
            // Unlike DialogLayoutMode2, no text colour is set, so the theme's default TextView
            // colour applies.
            shareSumView.setText("你还没有分享");
            shareSumView.setLayoutParams(shareSumViewParams);
                parent.addView(shareSumView);

            //广告图标1
            ImageView adLogo1View = new NetImageView(context);
            adLogo1View.setTag("ImageView_ad1");
            LinearLayout.LayoutParams adLogo1ViewParams = new LinearLayout.LayoutParams(-1,-2);
            adLogo1ViewParams.setMargins(0,dpToPx(0),0,0);
            // Overrides WRAP_CONTENT with a fixed 60dp, the same height as DialogLayoutMode1's ad
            // images.
            adLogo1ViewParams.height = dpToPx(60);
            adLogo1View.setLayoutParams(adLogo1ViewParams);
                parent.addView(adLogo1View);

            //广告图标2
            ImageView adLogo2View = new NetImageView(context);
            adLogo2View.setTag("ImageView_ad2");
            LinearLayout.LayoutParams adLogo2ViewParams = new LinearLayout.LayoutParams(-1,-2);
            adLogo2ViewParams.setMargins(0,dpToPx(10),0,0);
            adLogo2ViewParams.height = dpToPx(60);
            adLogo2View.setLayoutParams(adLogo2ViewParams);
                parent.addView(adLogo2View);


            //底部按钮
            LinearLayout btns = new LinearLayout(context);
            btns.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams btnsParams = new LinearLayout.LayoutParams(-2,-2);
            // A 50dp top margin pushes the buttons well below the images; the row wraps its three
            // buttons and is centred by the column gravity.
            btnsParams.setMargins(0,dpToPx(50),0,0);
            btns.setLayoutParams(btnsParams);
                //进入软件
                IconButton enterBtn = new IconButton(context);
                enterBtn.setTextAndIcon("进入软件","http://cdn.example/assets/icon/enter.png");
                enterBtn.setTag("dialog_mode2_Btn1");
                //官方Q群
                IconButton groupBtn = new IconButton(context);
                groupBtn.setTextAndIcon("官方Q群","http://cdn.example/assets/icon/group.png");
                groupBtn.setTag("dialog_mode2_Btn2");
                //打开官网
                IconButton siteBtn = new IconButton(context);
                siteBtn.setTextAndIcon("打开官网","http://cdn.example/assets/icon/msg.png");
                siteBtn.setTag("dialog_mode2_Btn3");
                // Children are added after all three are built, so left to right they run in this
                // order: Btn1, Btn2, Btn3.
                btns.addView(enterBtn);
                btns.addView(groupBtn);
                btns.addView(siteBtn);


            parent.addView(btns);


            //License
            View license =  new LicenseAgreementView(context).createAgreementRow();
            FrameLayout.LayoutParams licenseParams = new FrameLayout.LayoutParams(-2,-2);
            licenseParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            license.setLayoutParams(licenseParams);
                container.addView(license);


        return container;
    }


    /**
     * Same as DialogLayoutMode2's row builder, except for an 18dp top margin and text left in the
     * default colour; index 1 gives tags ending in text1 and circle1.
     */
    public final LinearLayout createTextRow(int index){
        LinearLayout textRow = new LinearLayout(context);
        textRow.setTag("dialog_mode2_LinearLayout_text"+index);
        textRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams textRowParams = new LinearLayout.LayoutParams(-1,-2);
        textRowParams.setMargins(0,dpToPx(18),0,0);
        textRow.setLayoutParams(textRowParams);

            NetImageView circleImageView = new NetImageView(context);
            circleImageView.setTag("dialog_mode2_ImageView_circle"+index);
            LinearLayout.LayoutParams circleImageViewParams = new LinearLayout.LayoutParams(-2,-2);
            circleImageView.setLayoutParams(circleImageViewParams);
            textRow.addView(circleImageView);
            circleImageView.setImageURL("http://cdn.example/assets/icon/circle.png");


            TextView text1 = new TextView(context);
            text1.setTag("dialog_mode2_TextView_text"+index);
            text1.setText("本团队开发的所有的程序仅限用于学习与交流，请勿用于任何非法用途。");
            textRow.addView(text1);

        return textRow;
    }

    /**
     * Rounds by adding 0.5 before truncating: 28dp at density 2.75 is 77.0 + 0.5, which gives 77
     * px.
     */
    public int dpToPx(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
