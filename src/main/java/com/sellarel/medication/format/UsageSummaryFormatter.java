/*
 * Fills usage_2 with values[0], values[2], values[1], values[2] in that order, repeating values[2]
 * after each of the first two; at least three values are needed.
 */
package com.sellarel.medication.format;

import android.content.Context;

import com.sellarel.medication.R;

public class UsageSummaryFormatter {
    public String format(Context context, String... values) {
        return context.getString(R.string.medication_main_item_usage_2,
                values[0], values[2], values[1], values[2]);
    }
}
