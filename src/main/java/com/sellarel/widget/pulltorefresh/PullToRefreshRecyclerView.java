/*
 * Wraps a RecyclerView with a vertical LinearLayoutManager for pull-to-refresh, and reports
 * whether the list sits at its top or bottom edge. An empty list counts as being at both edges, so
 * either pull is allowed.
 */
package com.sellarel.widget.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** Pull-to-refresh around a vertical RecyclerView. */
public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context);
        // A linear manager is set here, so callers only need to set an adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        return recyclerView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        RecyclerView view = getRefreshableView();
        // At the top when there are no child views or the list cannot scroll further up.
        return view.getChildCount() == 0 || !view.canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        RecyclerView view = getRefreshableView();
        // At the end when there are no child views or the list cannot scroll further down.
        return view.getChildCount() == 0 || !view.canScrollVertically(1);
    }
}
