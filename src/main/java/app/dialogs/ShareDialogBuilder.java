/*
 * Builds a full-screen view tree for a share dialog in code and returns its root FrameLayout.
 * buildDialog stacks a 20dp title, a 5dp wave strip and a padded vertical body. The body holds a
 * logo, a spinner, a content line, a row of three equal-weight buttons, a share-count line, two
 * network image slots, and a centered row with the enter button and an agreement row. Views given
 * a tag can be found later by that exact string, so changing a tag string changes how the view is
 * found. Every size goes through dpToPx, which reads the display density from the stored context.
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

/**
 * Builds the share dialog content; every view carries a "dialog_mode1_" tag for lookup, except the
 * background-free row that holds the enter button.
 */
public class ShareDialogBuilder {
	/**
	 * Both buildDialog and dpToPx read resources through this, so it must be non-null before
	 * either runs; within this class only the constructor sets it.
	 */
	public Context context;
	public ShareDialogBuilder(Context context){
		this.context =  context;
	}
	/**
	 * Creates new views on each call, so every call returns an independent tree.
	 */
	public View buildDialog() {
		FrameLayout root = new FrameLayout(context);
		// Uses LinearLayout's MATCH_PARENT constant, which has the same value, -1, as
		// FrameLayout's, so the root fills whatever holds it.
		root.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		if(true){
			LinearLayout dialogBase = new LinearLayout(context);
			dialogBase.setTag("dialog_mode1_LinearLayout_parent");
			dialogBase.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			dialogBase.setOrientation(LinearLayout.VERTICAL);
			// These are LinearLayout params on a child of a FrameLayout; addView converts params
			// the parent does not accept, and the -1 by -1 size makes this column fill the root.
			dialogBase.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			root.addView(dialogBase);
			
			if (true) {
				TextView title = new TextView(context);
				title.setTag("dialog_mode1_TextView_title");
				// setTextSize takes sp, so the title is 15sp on every screen.
				title.setTextSize(15);
				title.setGravity(Gravity.CENTER);
				title.setText("标题");
				// The height is a fixed 20dp; at density 3.0 that is 20 * 3 + 0.5 = 60.5, cast to
				// 60 px.
				title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(20)));
				dialogBase.addView(title);
			}
			
			if (true) {
				DynamicWave wave = new DynamicWave(context, null);
				wave.setTag("dialog_mode1_DynamicWave");
				// -1 is MATCH_PARENT, so the wave spans the full width at 5dp tall.
				wave.setLayoutParams(new LinearLayout.LayoutParams(-1, dpToPx(5)));
				dialogBase.addView(wave);
			}
			
			if (true) {
				LinearLayout body = new LinearLayout(context);
				body.setTag("dialog_mode1_LinearLayout_body");
				body.setGravity(Gravity.CENTER);
				body.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
				body.setOrientation(LinearLayout.VERTICAL);
				body.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
				dialogBase.addView(body);
				
				if (true) {
					ImageView logo = new ImageView(context);
					logo.setTag("dialog_mode1_ImageView_logo");
					logo.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(30), dpToPx(30)));
					body.addView(logo);
				}
				
				if (true) {
					ProgressBar loading = new ProgressBar(context);
					loading.setTag("dialog_mode1_ProgressBar");
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx(30), dpToPx(30));
					// The 20dp top margin separates the spinner from the logo above it.
					layoutParams.setMargins(0, dpToPx(20), 0, 0);
					loading.setLayoutParams(layoutParams);
					body.addView(loading);
				}
				
				if (true) {
					TextView text = new TextView(context);
					text.setTag("dialog_mode1_TextView_content");
					text.setTextSize(18);
					// This padding is in raw pixels rather than dpToPx values, so 10 px is only
					// 5dp at density 2.0; the margins below are converted.
					text.setPadding(10, 10, 10, 10);
					text.setGravity(Gravity.CENTER);
					text.setText("广告语");
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
					layoutParams.setMargins(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
					text.setLayoutParams(layoutParams);
					body.addView(text);
				}
				
				if (true) {
					LinearLayout btns = new LinearLayout(context);
					btns.setTag("dialog_mode1_LinearLayout_btns");
					btns.setOrientation(LinearLayout.HORIZONTAL);
					// These are plain ViewGroup params, which body converts on addView, so the row
					// wraps its content.
					btns.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
					body.addView(btns);
					
					if (true) {
						Button button1 = new Button(context);
						button1.setTag("dialog_mode1_Button_btn1");
						button1.setGravity(Gravity.CENTER);
						button1.setText("按钮");
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
						// Weight 1 on each of the three buttons splits the row's extra width
						// equally among them.
						layoutParams.weight = 1;
						// The first button has a right margin, the third a left margin and the
						// middle none, which gives a 10dp gap between each pair.
						layoutParams.setMargins(0, 0, dpToPx(10), 0);
						button1.setLayoutParams(layoutParams);
						btns.addView(button1);
					}
					
					if (true) {
						Button btn2 = new Button(context);
						btn2.setTag("dialog_mode1_Button_btn2");
						btn2.setGravity(Gravity.CENTER);
						btn2.setText("按钮");
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
						layoutParams.weight = 1;
						btn2.setLayoutParams(layoutParams);
						btns.addView(btn2);
					}
					
					if (true) {
						Button button3 = new Button(context);
						button3.setTag("dialog_mode1_Button_btn3");
						button3.setGravity(Gravity.CENTER);
						button3.setText("按钮");
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
						layoutParams.weight = 1;
						layoutParams.setMargins(dpToPx(10), 0, 0, 0);
						button3.setLayoutParams(layoutParams);
						btns.addView(button3);
					}
				}
				
				if (true) {
					TextView shareSum = new TextView(context);
					shareSum.setTag("dialog_mode1_TextView_shareSum");
					shareSum.setGravity(Gravity.CENTER);
					shareSum.setText("已分享");
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
					layoutParams.setMargins(dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(20));
					shareSum.setLayoutParams(layoutParams);
					body.addView(shareSum);
				}
				
                if (true) {
                    ImageView ad1 = new NetImageView(context);
					// This tag and the next one lack the dialog_mode1_ prefix, so a lookup must
					// use exactly these strings.
					ad1.setTag("ImageView_ad1");
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
					layoutParams.setMargins(0, dpToPx(10), 0, 0);
					// This replaces the -2 height given to the constructor, so the slot is always
					// 30dp tall whatever it shows.
					layoutParams.height = dpToPx(30);
					ad1.setLayoutParams(layoutParams);
					body.addView(ad1);
				}

				if (true) {
					ImageView ad2 = new NetImageView(context);
					ad2.setTag("ImageView_ad2");
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
					layoutParams.setMargins(0, dpToPx(10), 0, 0);
					layoutParams.height = dpToPx(30);
					ad2.setLayoutParams(layoutParams);
					body.addView(ad2);
				}
				
				if (true) {
					// This row gets no tag, so it cannot be found by tag; the enter button inside
					// it has its own.
					LinearLayout enterRow = new LinearLayout(context);
					enterRow.setOrientation(LinearLayout.HORIZONTAL);
					enterRow.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
					layoutParams.setMargins(0, dpToPx(20), 0, 0);
					enterRow.setLayoutParams(layoutParams);
					body.addView(enterRow);
					
					if (true) {
						Button enterButton = new Button(context);
						enterButton.setTag("dialog_mode1_Button_myBtn");
						// dpToPx(0) is 0, so the button gets no top padding and 5dp on the other
						// three sides.
						enterButton.setPadding(dpToPx(5), dpToPx(0), dpToPx(5), dpToPx(5));
						// FrameLayout params in a LinearLayout parent; the row uses the 70dp by
						// 70dp size, and the CENTER gravity sets where the button sits in that
						// row.
						FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(dpToPx(70), dpToPx(70));
						layoutParams2.gravity = Gravity.CENTER;
						enterButton.setLayoutParams(layoutParams2);
						enterRow.addView(enterButton);
					}
					
					if (true) {
						// Placed after the button, so it is the right-hand item in the centered
						// enter button's row.
						View agreement = new LicenseAgreementView(context).createAgreementRow();
						enterRow.addView(agreement);
					}
				}
			}
		}
		return root;
	}
	/**
	 * Multiplies by the display density and adds 0.5 before the int cast, which rounds positive
	 * results to the nearest pixel: 5dp at density 2.75 gives 13.75 + 0.5 = 14.25, cast to 14.
	 * Every call in this class passes 0 or more.
	 */
	public int dpToPx(float dps) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) ((dps * scale) + 0.5f);
	}
}
