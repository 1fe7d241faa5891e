/*
 * Builds a full-screen white page in code. A center-cropped network image fills the back, and a
 * padded vertical column stacks a 220dp logo, the disclaimer block from createDisclaimer, a bold
 * white thank-you line and a share-count line. Two later children of the root overlay the bottom:
 * a bar of three weighted IconButtons, and the agreement row from LicenseAgreementView. Views can
 * be found afterwards by tag strings such as "Btn1" or "TextView_shareSum". Every size passes
 * through dpToPx, which needs the context set in the constructor.
 */
package app.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.farmer.confparser.ui.IconButton;
import com.farmer.confparser.ui.NetImageView;

public class ShareHeaderLargePage {
	public Context context;
	public ShareHeaderLargePage(Context context){
		this.context =  context;
	}
    // 更新布局属性（权重比例）
    public final void applyButtonLayout(IconButton button) {
        // Each call makes a fresh params object with weight 1 and wrap-content size, so in a
        // horizontal LinearLayout the buttons keep their own widths and share the leftover width
        // equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.weight = 1;
        button.setLayoutParams(params);
    }
	
	/**
	 * Builds a new tree on each call; root's children draw in the order they are added, so the bar
	 * and the agreement row, added last, paint over the column and background.
	 */
	public View buildLayout() {
		FrameLayout root = new FrameLayout(context);
		FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The white shows only where the background image draws nothing, since that image is added
		// on top and fills the root.
		root.setBackgroundColor(Color.WHITE);
		root.setLayoutParams(rootLayoutParams);
		if (true) {
			ImageView bg = new NetImageView(context);
			bg.setTag("ImageView_bg");
			bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// addView converts these LinearLayout params for the FrameLayout parent; -1 by -1
			// makes the image fill the root.
			bg.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
			root.addView(bg);
		}
		if (true) {
			LinearLayout container1 = new LinearLayout(context);
			container1.setTag("LinearLayout_parent");
			container1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			container1.setOrientation(LinearLayout.VERTICAL);
			container1.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
			// The column has 50dp padding on each side and 30dp at the bottom but none on top, so
			// the logo's 40dp margin supplies the top gap.
			container1.setPadding(dpToPx(50), 0, dpToPx(50), dpToPx(30));
			root.addView(container1);
			if (true) {
				ImageView logo = new NetImageView(context);
				logo.setTag("ImageView_logo");
				LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(-1, -2);
				logoLayoutParams.setMargins(0, dpToPx(40), 0, 0);
				// This overrides the -2 passed above, so the logo is a fixed 220dp tall across the
				// padded width.
				logoLayoutParams.height = dpToPx(220);
				logo.setLayoutParams(logoLayoutParams);
				container1.addView(logo);
			}
			
			LinearLayout disclaimer = createDisclaimer();
			container1.addView(disclaimer);
			
			if (true) {
				TextView subtitle = new TextView(context);
				LinearLayout.LayoutParams stLayoutParams = new LinearLayout.LayoutParams(-2, -2);
				stLayoutParams.setMargins(0, dpToPx(30), 0, 0);
				// This line carries no tag, unlike the views around it, so it cannot be looked up
				// later.
				subtitle.setText("谢 谢 你 的 配 合");
				subtitle.setTextColor(Color.WHITE);
				subtitle.setTextSize(18);
				subtitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				subtitle.setLayoutParams(stLayoutParams);
				container1.addView(subtitle);
			}
			
			if (true) {
				TextView shareCount = new TextView(context);
				shareCount.setTag("TextView_shareSum");
				LinearLayout.LayoutParams scLayoutParams = new LinearLayout.LayoutParams(-2, -2);
				scLayoutParams.setMargins(0, dpToPx(5), 0, 0);
				shareCount.setText("你还没有分享");
				shareCount.setLayoutParams(scLayoutParams);
				container1.addView(shareCount);
			}
			
			// The bar is pinned to the bottom with a 30dp bottom margin, leaving room
			// below it for the agreement row.
			if (true) {
				LinearLayout bottomBar = new LinearLayout(context);
				bottomBar.setOrientation(LinearLayout.HORIZONTAL);
				FrameLayout.LayoutParams btnLayoutParams = new FrameLayout.LayoutParams(-1, -2);
				btnLayoutParams.setMargins(dpToPx(30), 0, dpToPx(30), dpToPx(30));
				btnLayoutParams.gravity = Gravity.BOTTOM;
				bottomBar.setLayoutParams(btnLayoutParams);
				IconButton moreSoftware = new IconButton(context);
				moreSoftware.setTextAndIcon("更多软件","http://icons.example/assets/icon/msg.png");
                moreSoftware.setTag("Btn1");
				
				IconButton officialGroup = new IconButton(context);
				officialGroup.setTextAndIcon("官方Q群","http://icons.example/assets/icon/group.png");
                officialGroup.setTag("Btn2");
				IconButton enterSoftware = new IconButton(context);
				enterSoftware.setTextAndIcon("进入软件","http://icons.example/assets/icon/enter.png");
                enterSoftware.setTag("Btn3");
				
				// The params are set before addView; LinearLayout accepts its own params type, so
				// the weights are kept unchanged.
				applyButtonLayout(moreSoftware);
				applyButtonLayout(officialGroup);
				applyButtonLayout(enterSoftware);
				bottomBar.addView(moreSoftware);
                bottomBar.addView(officialGroup);
                bottomBar.addView(enterSoftware);
				// The bar is added to root rather than container1, so it overlays the column
				// instead of joining the stack.
				root.addView(bottomBar);
			}
			
			if (true) {
				View agreement = new LicenseAgreementView(context).createAgreementRow();
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
				// The row is centered horizontally at the very bottom of root with no margin,
				// inside the 30dp band that the bar's bottom margin leaves free.
				layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
				agreement.setLayoutParams(layoutParams);
				root.addView(agreement);
			}
		}
		return root;
	}
	/**
	 * Returns a new vertical block with a 22sp title and an 18sp body text. The block has a 30dp
	 * top margin and each text a 20dp top margin, so the title starts 50dp below the logo.
	 */
	public final LinearLayout createDisclaimer() {
		LinearLayout container2 = new LinearLayout(context);
		container2.setTag("LinearLayout_text");
		container2.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(-1, -2);
		headerLayoutParams.setMargins(0, dpToPx(30), 0, 0);
		container2.setLayoutParams(headerLayoutParams);
		
		TextView disclaimerTitle = new TextView(context);
		disclaimerTitle.setTag("TextView_title");
		disclaimerTitle.setText("免责申明");
		disclaimerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		// parseColor reads #AARRGGBB here; the leading FF makes the color fully opaque.
		disclaimerTitle.setTextColor(Color.parseColor("#FFFFB265"));
		LinearLayout.LayoutParams dtLayoutParams = new LinearLayout.LayoutParams(-1, -2);
		dtLayoutParams.setMargins(0, dpToPx(20), 0, 0);
		disclaimerTitle.setLayoutParams(dtLayoutParams);
		container2.addView(disclaimerTitle);
		
		TextView disclaimerContent = new TextView(context);
		disclaimerContent.setTag("TextView_text");
		disclaimerContent.setText("本团队开发的所有的程序仅限用于学习与交流，请勿用于任何非法用途。");
		disclaimerContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		disclaimerContent.setTextColor(Color.parseColor("#FFFFB265"));
		LinearLayout.LayoutParams dc_layoutParams = new LinearLayout.LayoutParams(-1, -2);
		dc_layoutParams.setMargins(0, dpToPx(20), 0, 0);
		disclaimerContent.setLayoutParams(dc_layoutParams);
		container2.addView(disclaimerContent);
		return container2;
	}
	/**
	 * Rounds positive input to the nearest pixel: 220dp at density 2.0 gives 440 + 0.5 = 440.5,
	 * cast to 440.
	 */
	public int dpToPx(float dps) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) ((dps * scale) + 0.5f);
	}
}
