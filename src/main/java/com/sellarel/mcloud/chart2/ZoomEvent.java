/*
 * Value handed to zoom listeners, holding whether a step zoomed in and the scale it used. Both are
 * fixed at construction.
 */
package com.sellarel.mcloud.chart2;

public class ZoomEvent {

	/**
	 * 是否放大
	 */
	private boolean zoomIn;
	/**
	 * 比例
	 */
	private float scale;

	/**
	 * 初始化
	 */
	public ZoomEvent(boolean in, float scale) {
		this.zoomIn = in;
		this.scale = scale;
	}

	public boolean isZoomIn() {
		return zoomIn;
	}

	public float getScale() {
		return scale;
	}

}
