/*
 * Builds a value's path from the animation progress and the seek angle; FitChart draws nothing for
 * a null path.
 */
package com.sellarel.cloud.measure.weight.chart;

import android.graphics.Path;

interface Renderer {
	Path buildPath(float interpolatedValue, float sweepAngle);
}
