package com.sellarel.cloud.measure.weight.chart;

/**
 * How a FitChart's value arcs grow while the chart animates.
 */
public enum AnimationMode {
	LINEAR,
	OVERDRAW
}
