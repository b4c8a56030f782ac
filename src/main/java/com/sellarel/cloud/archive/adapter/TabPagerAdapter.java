/*
 * Backs a ViewPager from a list of TabInfo entries. setData swaps in the list and tells the pager
 * to refresh, and the count, each page's fragment and each tab title are read from that list by
 * position.
 */
package com.sellarel.cloud.archive.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page a tab: each TabInfo gives the page's title and fragment.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private List<TabInfo> tabs = new ArrayList<>();

    public static class TabInfo {
        public String title;
        public Fragment fragment;
    }

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Stores the caller's list itself, not a copy.
     */
    public void setData(List<TabInfo> tabs) {
        this.tabs = tabs;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return tabs.get(position).fragment;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }
}
