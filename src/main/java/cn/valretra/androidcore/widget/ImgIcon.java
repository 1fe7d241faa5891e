/*
 * Image view that highlights its background while touched. When the finger moves, lifts or the
 * gesture is cancelled, it restores a transparent background and its source image. The source
 * resource id is read from the "src" attribute only by the three-argument constructor. With the
 * other constructors it stays 0 and the image is left alone.
 */
package cn.valretra.androidcore.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImgIcon extends ImageView {
	public int srcResId;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Shows a highlight while pressed. Move, up and cancel clear it and reapply the source image.
			this.setBackgroundColor(Color.parseColor("#BFE5E7"));
			break;
		case MotionEvent.ACTION_MOVE:
			this.setBackgroundColor(Color.parseColor("#00000000"));
			if (srcResId != 0) {
				this.setImageResource(srcResId);
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			this.setBackgroundColor(Color.parseColor("#00000000"));
			if (srcResId != 0) {
				this.setImageResource(srcResId);
			}
			break;

		default:
			break;
		}
		// The base handler still runs, so clicks and long presses behave as usual.
		return super.onTouchEvent(event);
	}

	public ImgIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Scans attributes by name and keeps the resource id of src, falling back to 0 when that
		// value is not a resource reference.
		int count = attrs.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String s = attrs.getAttributeName(i);

			switch (s) {
			case "src":
				srcResId = attrs.getAttributeResourceValue(i, 0);
				break;
			default:
				break;
			}
		}
	}

	public ImgIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor makes the view clickable.
		setClickable(true);
	}

	public ImgIcon(Context context) {
		super(context);

	}
}
