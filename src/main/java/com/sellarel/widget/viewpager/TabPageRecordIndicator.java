package com.sellarel.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/** The tabs of the record pages of a data centre (list, trend, ...): equal shares of the width. */
public class TabPageRecordIndicator extends TabPageIndicator {

    public TabPageRecordIndicator(Context context) {
        super(context);
    }

    public TabPageRecordIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
