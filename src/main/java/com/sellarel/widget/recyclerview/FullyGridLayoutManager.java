package com.sellarel.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/** A GridLayoutManager for a grid inside a scroll view: all rows shown, the parent scrolls. */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
