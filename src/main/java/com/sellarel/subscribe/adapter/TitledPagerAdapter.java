/*
 * Shows ready-made fragments as pages, each paired with its tab title in a PageInfo. setPages
 * swaps the list and redraws, and getItem and getPageTitle read the same entry by position.
 */
package com.sellarel.subscribe.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sellarel.framework.fragment.BaseFragment;

import java.util.List;

public class TitledPagerAdapter extends FragmentPagerAdapter {
    public static class PageInfo {
        public String title;
        public BaseFragment fragment;
    }

    public List<PageInfo> pages;

    public TitledPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * @param pages 需要绑定页面列表
     */
    public void setPages(List<PageInfo> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int i) {
        // Returns the stored instance rather than building a new one.
        return pages.get(i).fragment;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return pages.get(i).title;
    }

    @Override
    public int getCount() {
        // A null list before setPages yields zero pages.
        return pages == null ? 0 : pages.size();
    }


}
