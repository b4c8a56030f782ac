/*
 * Draws a ring chart: a grey full circle with one arc per FitChartValue on top. setValues lays the
 * arcs end to end from the top, each sweep proportional to its value within minValue to maxValue.
 * It then starts an animation whose progress and seek angle are read on every draw by the renderer
 * built for each value. onSizeChanged keeps the ring square and centred in the view. minValue and
 * maxValue must be set before setValues, since sweeps are computed only there.
 */
package com.sellarel.cloud.measure.weight.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A ring chart: a grey back ring with coloured arcs, one per value, laid end to end from the top
 * and scaled between the minimum and maximum value; the arcs sweep in when values are set.
 */
public class FitChart extends View {
	/**
	 * Android measures angles clockwise from three o'clock, so -90 is twelve o'clock.
	 */
	static final float START_ANGLE = -90;
	private static final float MAX_SWEEP_ANGLE = 360;
	private static final int ANIMATION_DURATION = 1000;

	private float minValue = 0;
	private float maxValue = 100;
	private float strokeSize;
	private int backStrokeColor = Color.parseColor("#E0E0E0");
	private AnimationMode animationMode = AnimationMode.OVERDRAW;
	private final List<FitChartValue> chartValues = new ArrayList<>();
	private final Paint backStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF drawingArea = new RectF();
	private float animationProgress = 1f;
	private float animationSeekAngle = MAX_SWEEP_ANGLE;

	public FitChart(Context context) {
		this(context, null);
	}

	public FitChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FitChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Eight density-independent pixels, e.g. 24 px on a density-3 screen; the back ring and
		// every value arc use this width.
		strokeSize = 8 * context.getResources().getDisplayMetrics().density;
		backStrokePaint.setStyle(Paint.Style.STROKE);
		backStrokePaint.setColor(backStrokeColor);
		backStrokePaint.setStrokeWidth(strokeSize);
	}

	public void setMinValue(float value) {
		minValue = value;
	}

	public void setMaxValue(float value) {
		maxValue = value;
	}

	public float getMinValue() {
		return minValue;
	}

	public float getMaxValue() {
		return maxValue;
	}

	public void setValue(float value) {
		List<FitChartValue> values = new ArrayList<>();
		values.add(new FitChartValue(value, 0xFF00B0FF));
		setValues(values);
	}

	public void setValues(Collection<FitChartValue> values) {
		chartValues.clear();
		float offset = START_ANGLE;
		for (FitChartValue value : values) {
			float sweep = calculateSweepAngle(value.getValue());
			value.setStartAngle(offset);
			value.setSweepAngle(sweep);
			value.getPaint().setStrokeWidth(strokeSize);
			chartValues.add(value);
			// Each arc starts where the previous one ended; e.g. values 25 and 50 on 0..100 give
			// one arc from -90 sweeping 90, then one from 0 sweeping 180.
			offset += sweep;
		}
		startAnimation();
	}

	List<FitChartValue> getValues() {
		return chartValues;
	}

	private float calculateSweepAngle(float value) {
		float range = maxValue - minValue;
		// An empty or inverted range gives no arc, which also keeps the division below from
		// dividing by zero.
		if (range <= 0) {
			return 0;
		}
		return (value - minValue) * MAX_SWEEP_ANGLE / range;
	}

	private void startAnimation() {
		// A new animator is made on every call; it runs progress from 0 to 1 over
		// ANIMATION_DURATION ms, slowing near the end.
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(ANIMATION_DURATION);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				animationProgress = (Float) animation.getAnimatedValue();
				// The seek angle runs from -90 at progress 0 to 270 at progress 1.
				animationSeekAngle = START_ANGLE + MAX_SWEEP_ANGLE * animationProgress;
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float half = strokeSize / 2;
		float size = Math.min(w, h);
		float left = (w - size) / 2;
		float top = (h - size) / 2;
		// The rectangle is inset by half the stroke because strokes are centred on the path; e.g.
		// 300x200 with a 24 px stroke gives left 50 and the rect 62,12 to 238,188.
		drawingArea.set(left + half, top + half, left + size - half, top + size - half);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawArc(drawingArea, 0, MAX_SWEEP_ANGLE, false, backStrokePaint);
		for (FitChartValue value : chartValues) {
			// A renderer is built for each value on every frame from the current mode; a null path
			// draws nothing.
			Renderer renderer = RendererFactory.getRenderer(animationMode, value, drawingArea);
			Path path = renderer.buildPath(animationProgress, animationSeekAngle);
			if (path != null) {
				canvas.drawPath(path, value.getPaint());
			}
		}
	}
}
