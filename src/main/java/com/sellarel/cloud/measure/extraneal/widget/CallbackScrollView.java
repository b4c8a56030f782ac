/*
 * A horizontal scroll view that passes every scroll change to one optional listener, so another
 * view can copy its offset.
 */
package com.sellarel.cloud.measure.extraneal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that reports its scrolling, so that the rows of a table can follow
 * one another.
 */
public class CallbackScrollView extends HorizontalScrollView {

    public interface ScrollListener {
        void onScroll(CallbackScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    /**
     * Only one listener is held: setting another replaces it, and setting null stops the
     * reporting.
     */
    private ScrollListener scrollListener;

    public CallbackScrollView(Context context) {
        super(context);
    }

    public CallbackScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallbackScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass handles the scroll first; then the listener receives the new and old
        // offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScroll(this, l, t, oldl, oldt);
        }
    }
}
