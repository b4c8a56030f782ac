/*
 * Keeps the drawing rectangle and the chart value a renderer draws, passing them to subclasses
 * through protected getters; neither can be replaced after construction.
 */
package com.sellarel.cloud.measure.weight.chart;

import android.graphics.RectF;

abstract class BaseRenderer {
	private final RectF drawingArea;
	private final FitChartValue value;

	public BaseRenderer(RectF drawingArea, FitChartValue value) {
		this.drawingArea = drawingArea;
		this.value = value;
	}

	protected RectF getDrawingArea() {
		return drawingArea;
	}

	protected FitChartValue getValue() {
		return value;
	}
}
