/*
 * Draws two filled sine waves along the bottom of the view and scrolls them sideways without end.
 * onSizeChanged builds one sine period across the width into baseWave, and all three arrays hold
 * one entry per pixel column. Every onDraw rotates that table by two offsets into wavePoints1 and
 * wavePoints2. It then paints one vertical line per column, advances the offsets and posts the
 * next frame.
 */
package cn.valretra.androidcore.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

public class DynamicWave extends View {
	/**
	 * 正弦曲线的角速度,影响正弦图形的疏密程度
	 */
	public float angularFrequency;
	/**
	 * 波浪速度,正整数
	 */
	public int speed1 = 7;
	public int speed2 = 5;

	public float[] baseWave; // 基础正弦波
	public float[] wavePoints1; // 后面的波
	public float[] wavePoints2; // 前面的波

	public Paint wavePaint1; // 后面的波
	public Paint wavePaint2; // 前面的波
	public DrawFilter drawFilter;// 提高画的效率

	public static final int WHITE = Color.parseColor("#ffffff"); // 白色
	public static final int TRANSLUCENT_WHITE = Color.parseColor("#80ffffff"); // 透明白色

	public int viewWidth; // view的宽度
	public int viewHeight; // view的高度

	public int offset1; // 波的水平偏移量
	public int offset2; // 稍慢于后面的波

	public DynamicWave(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 初始化画笔
		wavePaint1 = new Paint();
		wavePaint2 = new Paint();
		wavePaint1.setAntiAlias(true); // 抗锯齿
		wavePaint2.setAntiAlias(true); // 抗锯齿

		// 得到笔刷
		wavePaint1.setStyle(Paint.Style.FILL); // 笔刷,填充
		wavePaint2.setStyle(Paint.Style.FILL);
		wavePaint1.setColor(TRANSLUCENT_WHITE); // 透明白色
		wavePaint2.setColor(WHITE);
		// 可以来设置不平滑效果图的
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
	}

	/**
	 * 移动两条波
	 */
	public final void shiftWaves() {
		// Rotates left by the offset: width 360 and offset1 7 give restCount 353, so
		// wavePoints1[0..352] take baseWave[7..359] and the last 7 take baseWave[0..6].
		int restCount = baseWave.length - offset1;
		// 将baseWave的offset后面的数组元素连续拷贝到wavePoints从0开始的元素里
		System.arraycopy(baseWave, offset1, wavePoints1, 0, restCount);
		// 将baseWave从0开始的元素连续拷贝到wavePoints从restCount开始的元素里
		System.arraycopy(baseWave, 0, wavePoints1, restCount, offset1);
		restCount = baseWave.length - offset2;
		System.arraycopy(baseWave, offset2, wavePoints2, 0, restCount);
		System.arraycopy(baseWave, 0, wavePoints2, restCount, offset2);

	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(drawFilter); // 初始化画布
		shiftWaves();
		// 画线
		for (int i = 0; i < viewWidth; i++) {
			// Each column runs from 20 px above the wave value down to the bottom, so with
			// amplitude 10 the top edge lies between viewHeight - 30 and viewHeight - 10; the
			// opaque front wave is drawn over the translucent back one.
			canvas.drawLine(i, viewHeight - wavePoints1[i] - 20, i,
					viewHeight, wavePaint1);
			canvas.drawLine(i, viewHeight - wavePoints2[i] - 20, i,
					viewHeight, wavePaint2);
		}
		// The back wave moves 7 columns per frame and the front 5, so the two drift against each
		// other.
		offset1 += speed1;
		offset2 += speed2;
		if (offset1 >= viewWidth) {
			offset1 = 0;
		}
		if (offset2 > viewWidth) {
			offset2 = 0;
		}
		// 刷新
		postInvalidate();
	}

	@Override
	public void onSizeChanged(int wight, int height, int oldWight,
			int oldHeight) {
		super.onSizeChanged(wight, height, oldWight, oldHeight);
		// 宽度
		viewWidth = wight;
		viewHeight = height;
		// Offsets start over, so they stay within the new width.
		offset1 = 0;
		offset2 = 0;
		baseWave = new float[wight];
		wavePoints1 = new float[wight];
		wavePoints2 = new float[wight];
		// 将周期定为view的宽度
		angularFrequency = (float) (2 * Math.PI / wight);
		// 用这个公式生成基本的正弦波曲线
		for (int i = 0; i < viewWidth; i++) {
			baseWave[i] = (float) (10 * Math
					.sin(angularFrequency * i));
		}
	}

}
