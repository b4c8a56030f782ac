/*
 * Builds the arc path for one chart value at a given point of a sweep animation, growing the arc
 * from the value's start angle up to the current sweep.
 */
package com.sellarel.cloud.measure.weight.chart;

import android.graphics.Path;
import android.graphics.RectF;

class LinearValueRenderer extends BaseRenderer implements Renderer {

	public LinearValueRenderer(RectF drawingArea, FitChartValue value) {
		super(drawingArea, value);
	}

	@Override
	public Path buildPath(float interpolatedValue, float sweepAngle) {
		Path path = null;
		// Returns null while the animation has not yet reached this value's start angle.
		if (getValue().getStartAngle() <= sweepAngle) {
			path = new Path();
			float localSweepAngle = calculateSweepAngle(sweepAngle, getValue());
			path.addArc(getDrawingArea(), getValue().getStartAngle(), localSweepAngle);
		}
		return path;
	}


	private float calculateSweepAngle(float sweepAngle, FitChartValue value) {
		float localSweepAngle;
		// Clips the arc to the current sweep. With start 90 and sweep 60, a current sweep of 120
		// gives 30 and a current sweep of 200 gives the full 60.
		if ((value.getStartAngle() + value.getSweepAngle()) > sweepAngle) {
			localSweepAngle = sweepAngle - value.getStartAngle();
		} else {
			localSweepAngle = value.getSweepAngle();
		}
		return localSweepAngle;
	}
}
