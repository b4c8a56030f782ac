/*
 * Callback that receives the scrolled view with its new and previous offsets.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.widget;

public interface ObservableScrollListener {
    void onScrolled(ObservableHScrollView view, int x, int y, int oldX, int oldY);
}
