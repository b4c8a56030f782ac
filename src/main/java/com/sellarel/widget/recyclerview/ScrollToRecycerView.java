package com.sellarel.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A horizontal RecyclerView that keeps count of how far it has scrolled, so several of them (the
 * rows of a table and its header) can be held at the same offset: {@link #scrollTo} moves it to an
 * offset, and {@link OnScrollChangedListener} hears of every change.
 */
public class ScrollToRecycerView extends RecyclerView {

    private int totalDx;
    private int totalDy;
    private OnScrollChangedListener onScrollChangedListener;

    public ScrollToRecycerView(Context context) {
        super(context);
    }

    public ScrollToRecycerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    public int getTotalDx() {
        return totalDx;
    }

    /** Scrolls so that the offset from the start is (x, y). */
    @Override
    public void scrollTo(int x, int y) {
        scrollBy(x - totalDx, y - totalDy);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        totalDx += dx;
        totalDy += dy;
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(totalDx, totalDy);
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t);
    }
}
