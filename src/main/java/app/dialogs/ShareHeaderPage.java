/*
 * Builds a compact full-screen white page with an 80dp logo and 5dp vertical gaps. The root holds
 * a center-cropped background image, a padded vertical column and a bar pinned to the bottom. The
 * column holds the logo, the createDisclaimer block, a bold white thank-you line and a share-count
 * line. The bar holds three weighted IconButtons followed by the agreement row from
 * LicenseAgreementView, all in one horizontal line. dpToPx converts every size using the context's
 * display density.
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

public class ShareHeaderPage {
	public Context context;
	/**
	 * buildLayout and dpToPx read resources through this context, so it must not be null when they
	 * run.
	 */
	public ShareHeaderPage(Context context){
		this.context =  context;
	}
    // 更新布局属性（权重比例）
    public final void applyButtonLayout(IconButton button) {
        // With weight 1 and wrap-content width, each button first measures its own width, then the
        // leftover space in the bar is split equally among the weighted buttons.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.weight = 1;
        button.setLayoutParams(params);
    }
	/**
	 * Each call builds a fresh tree; later children of root draw over earlier ones, so the bar
	 * sits above the background image and the column.
	 */
	public View buildLayout() {
		FrameLayout root = new FrameLayout(context);
		FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The white is visible only where the background image draws nothing, since that image
		// fills root.
		root.setBackgroundColor(Color.WHITE);
		root.setLayoutParams(rootLayoutParams);
		if (true) {
			ImageView bg = new NetImageView(context);
			bg.setTag("ImageView_bg");
			bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			bg.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
			root.addView(bg);
		}
		if (true) {
			LinearLayout container1 = new LinearLayout(context);
			container1.setTag("LinearLayout_parent");
			container1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			container1.setOrientation(LinearLayout.VERTICAL);
			container1.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
			// There is no top padding, so the column's first gap is the logo's 5dp top margin.
			container1.setPadding(dpToPx(50), 0, dpToPx(50), dpToPx(30));
			root.addView(container1);
			if (true) {
				ImageView logo = new NetImageView(context);
				logo.setTag("ImageView_logo");
				LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(-1, -2);
				logoLayoutParams.setMargins(0, dpToPx(5), 0, 0);
				// This replaces the -2 height, fixing the logo at 80dp; at density 3.0 that is 80
				// * 3 + 0.5 = 240.5, cast to 240 px.
				logoLayoutParams.height = dpToPx(80);
				logo.setLayoutParams(logoLayoutParams);
				container1.addView(logo);
			}

			LinearLayout disclaimer = createDisclaimer();
			container1.addView(disclaimer);

			if (true) {
				TextView subtitle = new TextView(context);
				LinearLayout.LayoutParams stLayoutParams = new LinearLayout.LayoutParams(-2, -2);
				// 5dp is used for every vertical gap in this column, including the gaps inside
				// createDisclaimer.
				stLayoutParams.setMargins(0, dpToPx(5), 0, 0);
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

			if (true) {
				LinearLayout bottomBar = new LinearLayout(context);
				bottomBar.setOrientation(LinearLayout.HORIZONTAL);
				// FrameLayout params because the bar's parent is root; the gravity pins it to the
				// bottom, over the background.
				FrameLayout.LayoutParams btnLayoutParams = new FrameLayout.LayoutParams(-1, -2);
				// This keeps 30dp free on the left, right and bottom edges of root.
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

				applyButtonLayout(moreSoftware);
				applyButtonLayout(officialGroup);
				applyButtonLayout(enterSoftware);

				bottomBar.addView(moreSoftware);
				bottomBar.addView(officialGroup);
				bottomBar.addView(enterSoftware);

				View agreement = new LicenseAgreementView(context).createAgreementRow();
				// The agreement row becomes a fourth child of the bar, and this code gives it no
				// weight.
				bottomBar.addView(agreement);
				root.addView(bottomBar);
			}


		}
		return root;
	}
	/**
	 * Builds a new vertical block with a 22sp title and 18sp body text in the same opaque color.
	 * Each text has a 5dp top margin and the block has another 5dp, so the title starts 10dp below
	 * the logo.
	 */
	public final LinearLayout createDisclaimer() {
		LinearLayout container2 = new LinearLayout(context);
		container2.setTag("LinearLayout_text");
		container2.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		headerLayoutParams.setMargins(0, dpToPx(5), 0, 0);
		container2.setLayoutParams(headerLayoutParams);

		TextView disclaimerTitle = new TextView(context);
		disclaimerTitle.setTag("TextView_title");
		disclaimerTitle.setText("免责申明");
		disclaimerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		disclaimerTitle.setTextColor(Color.parseColor("#FFFFB265"));
		LinearLayout.LayoutParams dtLayoutParams = new LinearLayout.LayoutParams(-1, -2);
		dtLayoutParams.setMargins(0, dpToPx(5), 0, 0);
		disclaimerTitle.setLayoutParams(dtLayoutParams);
		container2.addView(disclaimerTitle);

		TextView disclaimerContent = new TextView(context);
		disclaimerContent.setTag("TextView_text");
		disclaimerContent.setText("本团队开发的所有的程序仅限用于学习与交流，请勿用于任何非法用途。");
		disclaimerContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		disclaimerContent.setTextColor(Color.parseColor("#FFFFB265"));
		LinearLayout.LayoutParams dc_layoutParams = new LinearLayout.LayoutParams(-1, -2);
		dc_layoutParams.setMargins(0, dpToPx(5), 0, 0);
		disclaimerContent.setLayoutParams(dc_layoutParams);
		container2.addView(disclaimerContent);
		return container2;
	}
	/**
	 * Rounds positive input to the nearest pixel: 5dp at density 1.5 gives 7.5 + 0.5 = 8.0, cast
	 * to 8.
	 */
	public int dpToPx(float dps) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) ((dps * scale) + 0.5f);
	}
}
