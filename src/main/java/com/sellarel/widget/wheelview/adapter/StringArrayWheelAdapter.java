/*
 * Wraps a text array for WheelView.setViewAdapter, treating a null array as empty.
 */
package com.sellarel.widget.wheelview.adapter;

import android.content.Context;

/** The items of a wheel, given as an array of texts. */
public class StringArrayWheelAdapter {

    private final Context context;
    private final String[] items;

    public StringArrayWheelAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items == null ? new String[0] : items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public String getItemText(int index) {
        // An index out of range gives null instead of throwing.
        return index >= 0 && index < items.length ? items[index] : null;
    }

    public Context getContext() {
        return context;
    }
}
