/*
 * ViewPager that wraps any adapter it is given in a LoopPagerAdapter and hides that wrapping from
 * callers. getAdapter, getCurrentItem and both setCurrentItem forms translate between real
 * positions and wrapper positions through toRealPosition and toLoopPosition. The pager's own
 * page-change callbacks go to an internal listener. That listener converts positions, jumps
 * without animation when the pager rests on the wrapper's first or last position, and forwards
 * converted events to the listener registered through setOnPageChangeListener.
 */
package com.sellarel.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 通过包装原始的adapter实现循环滚动。
 */
public class LoopViewPager extends ViewPager {

    private LoopPagerAdapter loopAdapter;
    private boolean loopEnabled = false;
    ViewPager.OnPageChangeListener userPageListener;
    /**
     * Field initializers run before the constructor bodies, so this listener already exists when
     * registerListener hands it to the superclass.
     */
    private OnPageChangeListener pageListener = new OnPageChangeListener() {

        private float lastOffset = -1;
        private float lastPosition = -1;

        @Override
        public void onPageSelected(int position) {
            position = loopAdapter.toRealPosition(position);

            // lastPosition starts at -1, so the first selection is always forwarded. After that,
            // repeated selections of the same real page are dropped.
            if (lastPosition != position) {
                lastPosition = position;
                if (userPageListener != null) {
                    userPageListener.onPageSelected(position);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            if (loopAdapter != null) {
                int realPosition = loopAdapter.toRealPosition(position);

                // Handle the case when users rapidly scroll between edge pages
                // and previous position or
                // next position values are not valid
                if (positionOffset == 0 && lastOffset == 0 && (position == 0 || position == loopAdapter.getCount() - 1)) {
                    // The non-animated jump goes through the overridden setCurrentItem, which maps
                    // realPosition back with toLoopPosition.
                    setCurrentItem(realPosition, false);
                }
                position = realPosition;
            }

            lastOffset = positionOffset;
            if (userPageListener != null) {
                // this prevents pages jumping
                if (position != loopAdapter.getRealCount() - 1) {
                    userPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                } else {
                    // On the last real page no partial offset is passed on. Past the halfway point
                    // the listener sees page 0 at rest; otherwise it sees the last page at rest.
                    if (positionOffset > .5) {
                        userPageListener.onPageScrolled(0, 0, 0);
                    } else {
                        userPageListener.onPageScrolled(position, 0, 0);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (loopAdapter != null) {
                int position = LoopViewPager.super.getCurrentItem();
                int realPosition = loopAdapter.toRealPosition(position);

                // Once scrolling settles on the wrapper's first or last position, the pager snaps
                // to the same real page without animation.
                if (state == ViewPager.SCROLL_STATE_IDLE && (position == 0 || position == loopAdapter.getCount() - 1)) {
                    setCurrentItem(realPosition, false);
                }
            }
            if (userPageListener != null) {
                userPageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public LoopViewPager(Context context) {
        super(context);
        registerListener();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerListener();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {

        loopAdapter = new LoopPagerAdapter(adapter);
        loopAdapter.setLoopEnabled(loopEnabled);
        super.setAdapter(loopAdapter);
        // 从第一页显示
        setCurrentItem(0, false);
    }

    @Override
    public PagerAdapter getAdapter() {
        // Returns the caller's own adapter, or null before any adapter has been set.
        return loopAdapter != null ? loopAdapter.getRealAdapter() : loopAdapter;
    }

    @Override
    public int getCurrentItem() {
        return loopAdapter != null ? loopAdapter.toRealPosition(super.getCurrentItem()) : 0;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(loopAdapter == null ? 0 : loopAdapter.toLoopPosition(item), smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        // If the pager is already on that real page, nothing is called, so a repeated request does
        // not restart a smooth scroll.
        if (getCurrentItem() != item) {
            setCurrentItem(item, true);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only stores the caller's listener. The internal listener stays attached to the
        // superclass and forwards events to it.
        userPageListener = listener;
    }

    private void registerListener() {
        super.setOnPageChangeListener(pageListener);
    }
}
