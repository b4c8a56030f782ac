package com.sellarel.widget.chart;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ScaleGestureDetector;

public class ScaleDetectorCompat {

    /**
     * Below API 11 both axes fall back to the combined span, so X and Y return the same value.
     */
    @TargetApi(11)
    public static float getSpanX(ScaleGestureDetector detector) {
        if (Build.VERSION.SDK_INT >= 11) {
            return detector.getCurrentSpanX();
        } else {
            return detector.getCurrentSpan();
        }
    }

    @TargetApi(11)
    public static float getSpanY(ScaleGestureDetector detector) {
        if (Build.VERSION.SDK_INT >= 11) {
            return detector.getCurrentSpanY();
        } else {
            return detector.getCurrentSpan();
        }
    }
}
