package com.sellarel.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The result screens' root layout: a {@link ResizeLinearLayout}, so they see the keyboard open and close. */
public class CustomLinearLayout extends ResizeLinearLayout {

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
