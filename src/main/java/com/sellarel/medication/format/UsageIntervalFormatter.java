/*
 * Fills usage_6 with a fixed "1" followed by the first two values; at least two are needed.
 */
package com.sellarel.medication.format;

import android.content.Context;

import com.sellarel.medication.R;

public class UsageIntervalFormatter {
    public String format(Context context, String... values) {
        return context.getString(R.string.medication_main_item_usage_6, "1", values[0], values[1]);
    }
}
