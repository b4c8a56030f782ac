/*
 * The same pull-to-refresh scroll view, but its inner ScrollView has nested scrolling turned on.
 */
package com.sellarel.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The pull-to-refresh scroll view with nested scrolling on, so nested lists scroll inside it. */
public class PullToRefreshScrollViewApi21 extends PullToRefreshScrollView {

    public PullToRefreshScrollViewApi21(Context context) {
        super(context);
    }

    public PullToRefreshScrollViewApi21(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = super.createRefreshableView(context, attrs);
        // View.setNestedScrollingEnabled exists from API level 21, so this class needs at least
        // that level.
        scrollView.setNestedScrollingEnabled(true);
        return scrollView;
    }
}
