/*
 * Converts between dp, px and sp using the display metrics of the given context.
 */
package com.sellarel.framework.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 类描述：可能在任何地方会被调用的一个工具
 */
public class DensityUtil {


    public static float dpToPx(Context context, float dp) {
        if (context == null) {
            // Returns -1 instead of throwing when the context is null.
            return -1;
        }
        // With density 2.0, 10dp gives 20px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float pxToDp(Context context, float px) {
        if (context == null) {
            return -1;
        }
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPxInt(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values: 10.4 gives 10 and 10.6 gives 11. A
        // null context yields -1 + 0.5 = -0.5, which the cast truncates to 0.
        return (int) (dpToPx(context, dp) + 0.5f);
    }

    public static int pxToSp(Context context, float pxValue) {
        // There is no null check here, unlike dpToPx; scaledDensity includes the user's font
        // scale.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
