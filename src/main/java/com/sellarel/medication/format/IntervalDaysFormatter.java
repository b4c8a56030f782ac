package com.sellarel.medication.format;

import android.content.Context;

import com.sellarel.medication.R;

public class IntervalDaysFormatter {
    public String format(Context context, String... values) {
        return context.getString(R.string.medication_main_item_usage_9, "4", values[0], values[1]);
    }
}
