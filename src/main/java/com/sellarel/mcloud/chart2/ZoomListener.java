package com.sellarel.mcloud.chart2;

/**
 * 缩放监听器
 */
public interface ZoomListener {

	/**
	 * 缩放动作变更
	 */
	public void onZoomChanged(ZoomEvent event);

	/**
	 * 缩放动作应用
	 */
	public void onZoomApplied();
}
