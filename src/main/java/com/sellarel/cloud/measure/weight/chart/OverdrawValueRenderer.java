package com.sellarel.cloud.measure.weight.chart;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Draws a value's arc from the chart's start angle, growing with the animation's progress.
 */
class OverdrawValueRenderer extends BaseRenderer implements Renderer {

	public OverdrawValueRenderer(RectF drawingArea, FitChartValue value) {
		super(drawingArea, value);
	}

	@Override
	public Path buildPath(float interpolatedValue, float sweepAngle) {
		float startAngle = FitChart.START_ANGLE;
		float valueSweepAngle = getValue().getStartAngle() + getValue().getSweepAngle() - startAngle;
		Path path = new Path();
		path.addArc(getDrawingArea(), startAngle, valueSweepAngle * interpolatedValue);
		return path;
	}
}
