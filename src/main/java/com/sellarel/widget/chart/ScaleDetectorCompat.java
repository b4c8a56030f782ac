/*
 * Gives the horizontal and vertical pinch spans of a ScaleGestureDetector. From Honeycomb on, each
 * axis is measured separately; before it, both methods return the same overall span.
 */
package com.sellarel.widget.chart;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ScaleGestureDetector;

public class ScaleDetectorCompat {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static float getSpanX(ScaleGestureDetector detector) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return detector.getCurrentSpanX();
        } else {
            return detector.getCurrentSpan();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static float getSpanY(ScaleGestureDetector detector) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return detector.getCurrentSpanY();
        } else {
            return detector.getCurrentSpan();
        }
    }
}
