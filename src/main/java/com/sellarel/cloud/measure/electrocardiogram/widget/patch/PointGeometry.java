/*
 * Gives the straight-line distance between two points; for example, (0,0) and (3,4) give 5.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget.patch;

import android.graphics.PointF;

/** Distances between touch points. */
public class PointGeometry {

	public static float getPinchDistance(PointF a, PointF b) {
		return PointF.length(a.x - b.x, a.y - b.y);
	}
}
