/*
 * Builds a second pop-up layout in code: a white, full-size FrameLayout holding one vertical
 * column. The column runs: title image, divider, first text row, divider, second text row, a
 * thank-you line, a share-count line, two 30dp NetImageView images and a bottom button row.
 * createView calls createTextRow twice; each call builds one icon-and-text row and numbers its
 * tags by the index passed in. Unlike the other two layouts, the agreement row sits inside the
 * button row as a fourth horizontal child rather than over the container's bottom, and all sizes
 * go through dpToPx.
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
public class DialogLayoutMode2  {
    public Context context;

    public DialogLayoutMode2(Context context){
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
        parent.setTag("dialog_mode2_LinearLayout_parent");
        parent.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        parent.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(-1,-1);
        parent.setLayoutParams(parentParams);
        // Only horizontal padding, 10dp a side, keeps content off the edges; vertical gaps come
        // from each child's own top margin.
        parent.setPadding(dpToPx(10),dpToPx(0),dpToPx(10),dpToPx(0));
            container.addView(parent);


            //标题
            ImageView logoImageView = new NetImageView(context);
            logoImageView.setTag("dialog_mode2_ImageView_title");
            // Both dimensions wrap content, so the title's size follows whatever image it holds;
            // nothing is loaded into it in this method.
            LinearLayout.LayoutParams logoImageViewParams = new LinearLayout.LayoutParams(-2,-2);
            logoImageViewParams.setMargins(0,dpToPx(5),0,0);
            logoImageView.setLayoutParams(logoImageViewParams);
                parent.addView(logoImageView);

            //分割线
            LinearLayout line = new LinearLayout(context);
            // A 2dp, full-width LinearLayout with an opaque background colour acts as a divider;
            // the second divider repeats the same colour, height and 10dp margin.
            line.setBackgroundColor(Color.parseColor("#FFFFB265"));
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(-1,dpToPx(2));
            lineParams.setMargins(0,dpToPx(10),0,0);
            line.setLayoutParams(lineParams);
                parent.addView(line);


            //广告语1
            parent.addView(createTextRow(1));

            //分割线
            LinearLayout line1 = new LinearLayout(context);
            line1.setBackgroundColor(Color.parseColor("#FFFFB265"));
            LinearLayout.LayoutParams lineParams1 = new LinearLayout.LayoutParams(-1,dpToPx(2));
            lineParams1.setMargins(0,dpToPx(10),0,0);
            line1.setLayoutParams(lineParams1);
                parent.addView(line1);

            //广告语2
            parent.addView(createTextRow(2));


            //广告语3
            TextView adTextView3 = new TextView(context);
            // This line has no tag, so it cannot be picked out of the returned tree by tag; it is
            // 12sp black text.
            LinearLayout.LayoutParams adTextParams3 = new LinearLayout.LayoutParams(-2,-2);
            adTextParams3.setMargins(0,dpToPx(10),0,0);
            adTextView3.setText("谢谢你的配合");
            adTextView3.setTextColor(Color.BLACK);
            adTextView3.setTextSize(12);
            adTextView3.setLayoutParams(adTextParams3);
                parent.addView(adTextView3);

            //已分享数
            TextView shareSumView = new TextView(context);
            shareSumView.setTag("dialog_mode2_TextView_shareSum");
            LinearLayout.LayoutParams shareSumViewParams = new LinearLayout.LayoutParams(-2,-2);
            shareSumViewParams.setMargins(0,dpToPx(5),0,0);
            shareSumView.setText("你还没有分享");
            shareSumView.setTextColor(Color.GRAY);
            shareSumView.setLayoutParams(shareSumViewParams);
                parent.addView(shareSumView);

            //广告图标1
            ImageView adLogo1View = new NetImageView(context);
            adLogo1View.setTag("ImageView_ad1");
            LinearLayout.LayoutParams adLogo1ViewParams = new LinearLayout.LayoutParams(-1,-2);
            adLogo1ViewParams.setMargins(0,dpToPx(0),0,0);
            // Overrides the constructor's WRAP_CONTENT height; at 30dp these images are half the
            // height used in the other two layouts.
            adLogo1ViewParams.height = dpToPx(30);
            adLogo1View.setLayoutParams(adLogo1ViewParams);
                parent.addView(adLogo1View);

            //广告图标2
            ImageView adLogo2View = new NetImageView(context);
            adLogo2View.setTag("ImageView_ad2");
            LinearLayout.LayoutParams adLogo2ViewParams = new LinearLayout.LayoutParams(-1,-2);
            adLogo2ViewParams.setMargins(0,dpToPx(5),0,0);
            adLogo2ViewParams.height = dpToPx(30);
            adLogo2View.setLayoutParams(adLogo2ViewParams);
                parent.addView(adLogo2View);


            //底部按钮
            LinearLayout btns = new LinearLayout(context);
            btns.setOrientation(LinearLayout.HORIZONTAL);
            // WRAP_CONTENT width, so the row is only as wide as its four children and is centred
            // by the column's CENTER_HORIZONTAL gravity.
            LinearLayout.LayoutParams btnsParams = new LinearLayout.LayoutParams(-2,-2);
            btnsParams.setMargins(0,dpToPx(5),0,0);
            btns.setLayoutParams(btnsParams);
                //进入软件
                IconButton enterBtn = new IconButton(context);
                // setTextAndIcon receives the label and an icon address; each button is tagged
                // right after, Btn1 to Btn3 in the order they are added below.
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
                btns.addView(enterBtn);
                btns.addView(groupBtn);
                btns.addView(siteBtn);
                // The agreement row brings its own WRAP_CONTENT LinearLayout params, which suit
                // this horizontal parent, so it sits to the right of the three buttons.
                btns.addView(new LicenseAgreementView(context).createAgreementRow());

            parent.addView(btns);


        return container;
    }


    /**
     * Builds one horizontal row of a circle icon and a grey text. The index only changes the tags:
     * index 2 gives dialog_mode2_LinearLayout_text2, dialog_mode2_ImageView_circle2 and
     * dialog_mode2_TextView_text2, so two calls with the same index produce duplicate tags.
     */
    public final LinearLayout createTextRow(int index){
        LinearLayout textRow = new LinearLayout(context);
        textRow.setTag("dialog_mode2_LinearLayout_text"+index);
        textRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams textRowParams = new LinearLayout.LayoutParams(-1,-2);
        textRowParams.setMargins(0,dpToPx(5),0,0);
        textRow.setLayoutParams(textRowParams);

            NetImageView circleImageView = new NetImageView(context);
            circleImageView.setTag("dialog_mode2_ImageView_circle"+index);
            LinearLayout.LayoutParams circleImageViewParams = new LinearLayout.LayoutParams(-2,-2);
            circleImageView.setLayoutParams(circleImageViewParams);
            textRow.addView(circleImageView);
            // The icon wraps content, so its size follows the image loaded from the address set
            // here.
            circleImageView.setImageURL("http://cdn.example/assets/icon/circle.png");


            TextView text1 = new TextView(context);
            text1.setTag("dialog_mode2_TextView_text"+index);
            text1.setText("本团队开发的所有的程序仅限用于学习与交流，请勿用于任何非法用途。");
            text1.setTextColor(Color.GRAY);
            // No params are set, so LinearLayout supplies WRAP_CONTENT defaults on addView; the
            // text then wraps within the width left beside the icon.
            textRow.addView(text1);

        return textRow;
    }

    /**
     * Same rounding as in DialogLayoutMode1: at density 3.0, the 2dp dividers become (int)(6 +
     * 0.5) = 6 px.
     */
    public int dpToPx(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
