package com.sellarel.widget;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps the adapter of a {@link LoopViewPager}. With looping on it adds a copy of the last page
 * before the first and a copy of the first after the last (loop positions 0 and count - 1), so the
 * pager can swipe past either end; the pager then jumps to the real page without animation.
 */
public class LoopPagerAdapter extends PagerAdapter {

    private final PagerAdapter adapter;
    private boolean loopEnabled;

    public LoopPagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                LoopPagerAdapter.super.notifyDataSetChanged();
            }
        });
    }

    public void setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
        notifyDataSetChanged();
    }

    public PagerAdapter getRealAdapter() {
        return adapter;
    }

    public int getRealCount() {
        return adapter.getCount();
    }

    private boolean looping() {
        return loopEnabled && getRealCount() > 1;
    }

    /** The real page shown at a loop position. */
    public int toRealPosition(int position) {
        int realCount = getRealCount();
        if (!looping() || realCount == 0) {
            return position;
        }
        int real = (position - 1) % realCount;
        return real < 0 ? real + realCount : real;
    }

    /** The loop position of a real page. */
    public int toLoopPosition(int realPosition) {
        return looping() ? realPosition + 1 : realPosition;
    }

    @Override
    public int getCount() {
        return looping() ? getRealCount() + 2 : getRealCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return adapter.instantiateItem(container, toRealPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        adapter.destroyItem(container, toRealPosition(position), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        adapter.setPrimaryItem(container, toRealPosition(position), object);
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        adapter.restoreState(state, loader);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return adapter.getPageTitle(toRealPosition(position));
    }
}
