package com.sellarel.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Tabs that keep their own width and slide sideways when they don't fit. */
public class PagerSlidingTabStrip extends TabPageIndicator {

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected LinearLayout.LayoutParams tabLayoutParams() {
        return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }
}
