package com.sellarel.subscribe.widget;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * The list divider of the system theme between the rows (orientation as LinearLayoutManager's).
 */
public class ListDivider extends DividerItemDecoration {

    public ListDivider(Context context, int orientation) {
        super(context, orientation);
    }
}
