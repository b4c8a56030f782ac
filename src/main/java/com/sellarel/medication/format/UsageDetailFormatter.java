/*
 * Fills the usage_8 string resource with three value pairs, each pair followed by values[6];
 * callers must pass at least seven values.
 */
package com.sellarel.medication.format;

import android.content.Context;

import com.sellarel.medication.R;

public class UsageDetailFormatter {
    public String format(Context context, String... values) {
        return context.getString(R.string.medication_main_item_usage_8, values[0], values[1], values[6],
                values[2], values[3], values[6],
                values[4], values[5], values[6]
        );
    }
}
