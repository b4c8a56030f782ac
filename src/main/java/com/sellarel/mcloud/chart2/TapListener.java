/*
 * Callback for single taps. It receives the MotionEvent passed to GestureHandler.notifyTap.
 */
package com.sellarel.mcloud.chart2;

import android.view.MotionEvent;

public interface TapListener {

	/**
	 * 单击事件
	 */
	public void onSingleTap(MotionEvent event);
}
