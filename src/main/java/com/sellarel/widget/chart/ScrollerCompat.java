package com.sellarel.widget.chart;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.OverScroller;

public class ScrollerCompat {
    @TargetApi(14)
    public static float getVelocity(OverScroller scroller) {
        if (Build.VERSION.SDK_INT >= 14) {
            return scroller.getCurrVelocity();
        } else {
            return 0;
        }
    }
}
