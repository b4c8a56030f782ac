package com.sellarel.medication.format;

import android.content.Context;

import com.sellarel.medication.R;

public class ThreeTimesDailyFormatter {
    public String format(Context context, String... values) {
        return context.getString(R.string.medication_main_item_usage_3,
                values[0], values[3], values[1], values[3], values[2], values[3]);
    }
}
