package com.sellarel.mcloud.chart2;

import android.view.MotionEvent;

/**
 * Told when a finger starts sliding a chart and when it lets go.
 */
public interface OnSlideListener {
	void onStartSlide(MotionEvent event);

	void onFinishSlide();
}
