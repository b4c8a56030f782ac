/*
 * Wraps a ScrollView for pull-to-refresh and routes later layout children into it. Readiness is
 * judged from the scroll offset alone: at the top when the offset is zero, at the end when the
 * content's last pixel is in view.
 */
package com.sellarel.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Pull-to-refresh around a ScrollView. Children written inside the tag in a layout go into the
 * ScrollView.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ScrollView scrollView = getRefreshableView();
        // While there is no scroll view yet, or fewer than three children are held, children go to
        // this layout itself; after that, any other child goes into the scroll view, full width
        // and wrap-content height, and the given params are not used.
        if (scrollView != null && child != scrollView && getChildCount() >= 3) {
            scrollView.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView view = getRefreshableView();
        View child = view.getChildAt(0);
        // With no content it is always at the end. Otherwise it needs scrollY ≥ content height
        // minus view height: for a 2000 px child in an 800 px view, that means 1200 or more.
        // Content shorter than the view gives a negative bound, so any offset passes.
        return child == null || view.getScrollY() >= child.getHeight() - view.getHeight();
    }
}
