/*
 * An EditText subclass with no behaviour of its own. The three constructors only pass through, so
 * it can be made from code or inflated from XML, with or without a default style attribute.
 */
package com.sellarel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** A number input of the personal-info form (height, weight). */
public class AutoEditText extends EditText {

    public AutoEditText(Context context) {
        super(context);
    }

    public AutoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
