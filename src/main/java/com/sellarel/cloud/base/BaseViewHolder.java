package com.sellarel.cloud.base;

import android.view.View;

/**
 * Holds the views of a list row (kept as the row view's tag): init finds them once, fillFromItem
 * shows an item in them.
 */
public class BaseViewHolder {

    protected final View itemView;

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
        init(itemView);
    }

    /**
     * Finds the row's views.
     */
    public void init(View view) {
    }

    /**
     * Shows the item in the row.
     */
    public void fillFromItem(Object item) {
    }

    /**
     * Shows the item with a second value the list passes (a type, a state); the plain form by
     * default.
     */
    public void fillFromItem(Object item, Object extra) {
        fillFromItem(item);
    }

    /**
     * Lets go of what the row holds (pictures, listeners) when the list puts it aside.
     */
    public void recycle() {
    }
}
