/*
 * Fills usage_9 with a fixed "2" and the first two values; CycleFormatter passes "3" instead.
 */
package com.sellarel.medication.format;

import android.content.Context;

import com.sellarel.medication.R;

public class CourseFormatter {
    public String format(Context context, String... values) {
        return context.getString(R.string.medication_main_item_usage_9, "2", values[0], values[1]);
    }
}
