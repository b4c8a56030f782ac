/*
 * Draws a circular progress ring: a full circle in the background colour, then an arc in the arc
 * colour that starts at the top and sweeps clockwise in proportion to progress over max.
 * setProgress caps the value, reports it to an optional listener and requests a redraw; only the
 * arc colour can come from XML attributes.
 */
package com.sellarel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 基于View实现的环形进度条。
 */
public class AnnularProgressBar extends View {

	// 进度
	private int max = 100;
	private int progress = 50;

	/**
	 * One Paint serves both strokes; onDraw resets its style each time and switches only the
	 * colour between circle and arc.
	 */
	private Paint paint = new Paint();
	// 进度条的背景颜色
	private int backgroundColor = Color.LTGRAY;
	// 进度画笔的宽度
	private float strokeWidth = 10;
	// 进度条画弧的颜色
	private int arcColor = Color.parseColor("#f46a8c");

	public AnnularProgressBar(Context context) {
		super(context);
	}

	public AnnularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		readAttributes(context, attrs, 0);
	}

	public AnnularProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		readAttributes(context, attrs, defStyle);

	}
	private RectF arcBounds = new RectF();
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The radius is half the smaller side, so the ring stays centred and fits inside a
		// non-square view.
		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;

		int radius = Math.min(centerX, centerY);
		// 画进度条的背景
		paint.setColor(backgroundColor);

		// Inset by half the stroke width so the stroke's outer edge touches the view bounds
		// instead of being clipped.
		float halfStroke = strokeWidth / 2;

		
		paint.setDither(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);

		// 画进度条的背景
		canvas.drawCircle(centerX, centerY, radius - halfStroke, paint);

		paint.setColor(arcColor);
		// 画进度条
		arcBounds.top = centerY - radius + halfStroke;
		arcBounds.bottom = centerY + radius - halfStroke;
		arcBounds.left = centerX - radius + halfStroke;
		arcBounds.right = centerX + radius - halfStroke;

		// 画进度条
		canvas.drawArc(arcBounds, -90, (float) progress / max * 360, false, paint);
		canvas.save();
	}

	/**
	 * 设置进度条的最大值 *
	 * 
	 * @param max
	 */
	public void setMax(int max) {
		// Negative values become 0. Nothing is redrawn here, so the change shows on the next draw.
		this.max = max < 0 ? 0 : max;
	}

	/** 设置当前进度 **/
	public void setProgress(int progress) {
		// Only the upper bound is enforced, by lowering values above max to max. The listener gets
		// the capped value and its fraction of max before the redraw is requested.
		progress = progress > this.max ? this.max : progress;
		this.progress = progress;
		if (listener != null) {
			listener.onProgressChanged(this.max, this.progress, (float) this.progress / this.max);
		}
		invalidate();
	}

	/**
	 * 设置背景颜色 *
	 * 
	 * @param color
	 */
	@Override
	public void setBackgroundColor(int color) {
		// Overrides View's version to store the ring colour only, without setting the view
		// background or invalidating.
		this.backgroundColor = color;
	}

	private ProgressListener listener;

	/** 设置进度监听器 **/
	public void setProgressListener(ProgressListener listener) {
		this.listener = listener;
	}

	/** 进度监听器 **/
	public interface ProgressListener {

		public void onProgressChanged(int max, int progress, float percent);
	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		// Only the arc colour is read; an absent attribute keeps the field's default. The
		// one-argument constructor skips this step.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AnnularProgressBar);

		arcColor = array.getColor(R.styleable.AnnularProgressBar_arc_color, arcColor);

		array.recycle();
	}

}
