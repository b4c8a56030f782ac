/*
 * Single-method callback taking an ObservableScrollView plus l, t, oldl and oldt.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget;

public interface ScrollListener {
	void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt);
}
