/*
 * Relays every scroll change to one optional ObservableScrollListener after the base scroll view
 * has handled it.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ObservableHScrollView extends HorizontalScrollView {
    private ObservableScrollListener scrollListener = null;

    public ObservableHScrollView(Context context) {
        super(context);
    }

    public ObservableHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null) {
            // The listener gets the new and previous offsets, so it can compute the change itself.
            scrollListener.onScrolled(this, x, y, oldX, oldY);
        }
    }
}
