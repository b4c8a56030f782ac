package com.sellarel.mcloud.style;

/**
 * How a series marks its points: POINT draws only the line (the point is a small dot where the
 * series is singled out by its scale), CIRCLE a filled circle at every point.
 */
public enum PointShape {
	POINT, CIRCLE
}
