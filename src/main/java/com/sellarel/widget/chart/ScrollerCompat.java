/*
 * Reads the current fling velocity of an OverScroller, and returns 0 before Ice Cream Sandwich.
 */
package com.sellarel.widget.chart;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.OverScroller;

public class ScrollerCompat {
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static float getVelocity(OverScroller scroller) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return scroller.getCurrVelocity();
        } else {
            return 0;
        }
    }
}
