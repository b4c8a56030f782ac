/*
 * Holds one chart part's fixed value and colour, plus a round-capped stroke Paint in that colour.
 * FitChart.setValues sets its start angle, sweep angle and stroke width, so the angles stay zero
 * until the value has been added to a chart.
 */
package com.sellarel.cloud.measure.weight.chart;

import android.graphics.Paint;

/**
 * One coloured part of a FitChart; the chart sets its angles from its value.
 */
public class FitChartValue {
	private final float value;
	private final int color;
	private final Paint paint;
	private float startAngle;
	private float sweepAngle;

	public FitChartValue(float value, int color) {
		this.value = value;
		this.color = color;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(color);
	}

	public float getValue() {
		return value;
	}

	public int getColor() {
		return color;
	}

	Paint getPaint() {
		return paint;
	}

	float getStartAngle() {
		return startAngle;
	}

	void setStartAngle(float startAngle) {
		this.startAngle = startAngle;
	}

	float getSweepAngle() {
		return sweepAngle;
	}

	void setSweepAngle(float sweepAngle) {
		this.sweepAngle = sweepAngle;
	}
}
