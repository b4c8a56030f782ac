/*
 * Wraps a ListView for pull-to-refresh: it builds the list, passes adapter, scroll-listener and
 * selection calls through to it, and reports whether the list is at its top or bottom edge. An
 * empty list counts as being at both edges.
 */
package com.sellarel.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/** Pull-to-refresh around a ListView. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The list gets the platform's standard list id, so code that looks it up by
        // android.R.id.list finds it.
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    public void setSelection(int position) {
        getRefreshableView().setSelection(position);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView view = getRefreshableView();
        // A list with no child views counts as being at its top; otherwise it is there only when
        // it cannot scroll further up.
        return view.getChildCount() == 0 || !view.canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView view = getRefreshableView();
        // The same test at the other edge: the list is at its end when it has no rows or cannot
        // scroll down.
        return view.getChildCount() == 0 || !view.canScrollVertically(1);
    }
}
