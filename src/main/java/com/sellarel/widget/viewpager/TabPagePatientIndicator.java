package com.sellarel.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/** The tabs above the pages of the patient home banner. */
public class TabPagePatientIndicator extends TabPageIndicator {

    public TabPagePatientIndicator(Context context) {
        super(context);
    }

    public TabPagePatientIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
