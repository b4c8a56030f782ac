/*
 * Horizontal progress bar drawn directly on a canvas. setProgress stores the value, requests a
 * redraw and reports to the optional listener. onDraw paints a grey background, then a fill whose
 * width is progress divided by max times the view width, then two white divider bars at one third
 * and two thirds of the width. reset sets progress back to zero and flags a one-time clear for the
 * next draw.
 */
package com.sellarel.widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class MyHorizontalProgressBar extends View {

	private int viewWidth;
	private int viewHeight;
	private int progress = 0;
	private int max = 100;
	private Paint mPaint = null;
	private Paint progressPaint = null;
	private int strokeWidth = 35;
	private int backgroundColor = 0xffdddddd;
	private int progressColor = 0xfffefcd5;

	private int[] gradientColors = { 0xffffb072, 0xffffb072 };

	private EmbossMaskFilter emf = null;
	float[] lights = { 1, 1, 1 };
	float ambient = 0.4f;
	float specular = 6;
	float blurRadius = 3.5f;

	private BlurMaskFilter bmf = null;

	private OnProgressListener listener = null;

	private boolean needsClear = false;

	public MyHorizontalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setDither(true);

		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setStyle(Paint.Style.FILL);
		progressPaint.setDither(true);

		emf = new EmbossMaskFilter(lights,ambient,specular,blurRadius);
		bmf = new BlurMaskFilter(20,BlurMaskFilter.Blur.NORMAL);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		this.invalidate();
		if (listener != null) {
			// Any value at or above max counts as complete, so onProgress only ever receives
			// values below max.
			if (max <= this.progress) {
				listener.onComplete();
			} else {
				listener.onProgress(progress);
			}
		}
	}

	public void setMax(int max) {
		// Does not invalidate, so the new max is used on the next redraw.
		this.max = max;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (needsClear) {
			canvas.drawColor(0x00000000);
			needsClear = false;
		}

		viewWidth = this.getMeasuredWidth();
		viewHeight = this.getMeasuredHeight();

		/**
		 * 画背景
		 */
		mPaint.setColor(backgroundColor);
		mPaint.setStrokeWidth(strokeWidth);
		canvas.drawRect(0, 0, viewWidth, viewHeight, mPaint);

		/**
		 * 画进度
		 */
		LinearGradient gradient = new LinearGradient(0, 0, viewWidth, viewHeight, gradientColors[0], gradientColors[1], Shader.TileMode.CLAMP);
		progressPaint.setShader(gradient);
		progressPaint.setStrokeWidth(strokeWidth);

		// Example: a width of 300, progress 40 and max 100 give a fill 120 pixels wide.
		canvas.drawRect(0, 0, ((float) progress / max) * viewWidth, viewHeight, progressPaint);

		/**
		 * 画竖线
		 */
		mPaint.setColor(0xFFffffff);
		mPaint.setStrokeWidth(3);
		// Each divider is 6 pixels wide and starts at about one third or two thirds of the width,
		// roughly 100 and 200 on a 300-pixel view.
		canvas.drawRect(0.3333f * viewWidth, 0, 0.3333f * viewWidth + 6, viewHeight, mPaint);
		canvas.drawRect(0.6666f * viewWidth, 0, 6 + 0.6666f * viewWidth, viewHeight, mPaint);
	}

	public void setOnProgressListener(OnProgressListener listener) {
		this.listener = listener;
	}

	public void reset() {
		// Unlike setProgress, reset does not notify the listener.
		needsClear = true;
		progress = 0;
		invalidate();
	}

	public interface OnProgressListener {
		public void onComplete();

		public void onProgress(int progress);
	}
}
