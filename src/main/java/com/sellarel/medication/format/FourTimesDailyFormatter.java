/*
 * Needs five values, and each of the first four is followed by values[4]: {a,b,c,d,u} gives
 * a,u,b,u,c,u,d,u.
 */
package com.sellarel.medication.format;

import android.content.Context;

import com.sellarel.medication.R;

public class FourTimesDailyFormatter {
    public String format(Context context, String... values) {
        return context.getString(R.string.medication_main_item_usage_4,
                values[0], values[4], values[1], values[4], values[2], values[4], values[3], values[4]);
    }
}
