package com.sellarel.subscribe.binding;

import android.widget.TextView;

/**
 * Binding adapters of the subscribe rows for a message's state: its icon left of a text, or its
 * background (0 = none).
 */
public class TextViewBinding {

    public static void setStateIcon(TextView view, int drawableId) {
        view.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
    }

    public static void setStateBackground(TextView view, int drawableId) {
        view.setBackgroundResource(drawableId);
    }
}
