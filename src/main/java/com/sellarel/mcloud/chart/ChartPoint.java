package com.sellarel.mcloud.chart;

import android.graphics.RectF;

/**
 * A drawn point of a series: the screen area that selects it and the data values it stands for.
 */
public class ChartPoint {

	private final RectF rect;
	private final double x;
	private final double y;

	public ChartPoint(RectF rect, double x, double y) {
		this.rect = rect;
		this.x = x;
		this.y = y;
	}
}
