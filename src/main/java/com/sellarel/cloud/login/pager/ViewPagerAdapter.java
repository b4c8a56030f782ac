/*
 * Pager adapter over a fixed list of ready-made views: each page's object is the view itself,
 * added to the container when instantiated and removed when destroyed, which is why
 * isViewFromObject compares by identity.
 */
package com.sellarel.cloud.login.pager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 滚动适配器
 */
public class ViewPagerAdapter extends PagerAdapter {
    private List<View> pages = null;

    public ViewPagerAdapter(List<View> views) {
        this.pages = views;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
