package com.sellarel.mcloud.chart2;

/**
 * Told after each pan step has moved the visible range.
 */
public interface OnPanListener {
	void panApplied();
}
