/*
 * Builds a horizontally scrolling row of tabs bound to one ViewPager. setViewPager registers this
 * view as the pager's page listener and makes one tab per adapter page through createTab and
 * tabLayoutParams, which subclasses override. selectedTabIndex is the shared state: tab taps,
 * setCurrentItem and onPageSelected all set it and call updateSelection, which recolours the tabs
 * and scrolls the chosen one to the centre. onDraw then paints the underline beneath that tab.
 * setViewPager must come before setCurrentItem, and the pager must already have an adapter.
 */
package com.sellarel.widget.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled with the adapter's page titles (or its
 * drawables when it is an {@link IndicatorProvider}). The current tab is highlighted and
 * underlined; a tap on a tab turns the pager to its page.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    protected static final int COLOR_NORMAL = 0xFF666666;
    protected static final int COLOR_SELECTED = 0xFF1AB394;

    protected final LinearLayout tabLayout;
    protected ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int selectedTabIndex;
    private final Paint underlinePaint = new Paint();
    /**
     * The underline thickness in pixels is 2 dp rounded: 6 px at density 3 and 3 px at density
     * 1.5.
     */
    private final int underlineHeight;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport lets weighted tabs share the full width. setWillNotDraw(false) is needed,
        // or this container would skip onDraw and no underline would appear.
        setFillViewport(true);
        setWillNotDraw(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        underlinePaint.setColor(COLOR_SELECTED);
        underlineHeight = Math.round(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing, so this view is never added as its listener
        // twice.
        if (viewPager == view) {
            return;
        }
        // Unhooks the previous pager so that its page events no longer move these tabs.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // The index is stored before the pager moves. viewPager.setCurrentItem may call
        // onPageSelected, which sets the same index again.
        selectedTabIndex = item;
        viewPager.setCurrentItem(item);
        updateSelection();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Old tabs are cleared even when no pager is bound, which leaves an empty strip.
        tabLayout.removeAllViews();
        if (viewPager == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab = createTab(adapter, i);
            // The index is copied into a final local so that each click listener keeps its own
            // page.
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            tabLayout.addView(tab, tabLayoutParams());
        }
        // With zero pages the index falls to 0; onDraw then finds no child there and draws no
        // underline.
        selectedTabIndex = count == 0 ? 0 : viewPager.getCurrentItem();
        updateSelection();
        requestLayout();
    }

    /** The layout params of one tab: equal shares of the width. */
    protected LinearLayout.LayoutParams tabLayoutParams() {
        return new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
    }

    /** Creates the view of one tab. */
    protected View createTab(PagerAdapter adapter, int position) {
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Side padding is 12 dp and top and bottom padding is 6 dp: at density 2 that is 24 px and
        // 12 px.
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        tab.setPadding(pad, pad / 2, pad, pad / 2);
        if (adapter instanceof IndicatorProvider) {
            // The drawable goes in the top slot, and no text is set.
            tab.setCompoundDrawablesWithIntrinsicBounds(0, ((IndicatorProvider) adapter).getIndicatorDrawableId(position), 0, 0);
        } else {
            CharSequence title = adapter.getPageTitle(position);
            tab.setText(title == null ? "" : title);
        }
        return tab;
    }

    private void updateSelection() {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View child = tabLayout.getChildAt(i);
            boolean selected = i == selectedTabIndex;
            child.setSelected(selected);
            setTabColor(child, selected ? COLOR_SELECTED : COLOR_NORMAL);
            if (selected) {
                final View tab = child;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so it runs after layout, when the tab's left edge and width are
                        // known. It centres the tab: a 200 px tab at left 900 in a 600 px strip
                        // scrolls to 900 - 200 = 700, and HorizontalScrollView clamps targets
                        // outside its range.
                        smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                    }
                });
            }
        }
        // Triggers a redraw so onDraw moves the underline to the new tab.
        invalidate();
    }

    private void setTabColor(View view, int color) {
        // Recursing through LinearLayout children colours both texts of a two-line tab; any other
        // view type keeps its colours.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof LinearLayout) {
            LinearLayout group = (LinearLayout) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTabColor(group.getChildAt(i), color);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt gives null for an index with no child, in which case no underline is drawn.
        View tab = tabLayout.getChildAt(selectedTabIndex);
        if (tab != null) {
            int bottom = getHeight();
            canvas.drawRect(tab.getLeft(), bottom - underlineHeight, tab.getRight(), bottom, underlinePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Swipes reach the tabs through here, which keeps selectedTabIndex in step with the pager
        // before the listener is told.
        selectedTabIndex = position;
        updateSelection();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
