/*
 * Picks the renderer for a chart value: LINEAR mode gets LinearValueRenderer, and any other mode,
 * null included, gets OverdrawValueRenderer.
 */
package com.sellarel.cloud.measure.weight.chart;

import android.graphics.RectF;

class RendererFactory {

	public static Renderer getRenderer(AnimationMode animationMode,FitChartValue value, RectF drawingArea) {
		if (animationMode == AnimationMode.LINEAR) {
			return new LinearValueRenderer(drawingArea,value);
		}
		return new OverdrawValueRenderer(drawingArea,value);
	}
}
