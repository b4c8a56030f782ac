package com.sellarel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The header row of a table that scrolls sideways together with the rows below it: the screen
 * replays the rows' touches on it ({@link #onTouchEvent}).
 */
public class CustomHorizalScrollView extends HorizontalScrollView {

    public CustomHorizalScrollView(Context context) {
        super(context);
    }

    public CustomHorizalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
