/*
 * Supplies a fixed set of fragments to a view pager, taking the page count and titles from the
 * titles list. setFragments must be called before the pager asks for pages. Because
 * getItemPosition returns POSITION_NONE, every data change makes FragmentStatePagerAdapter drop
 * and re-request all pages.
 */
package com.sellarel.subscribe.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    protected Context context;
    public ArrayList<String> titles = new ArrayList<>();
    private Fragment[] fragments;

    public TabPagerAdapter(Context context, FragmentManager fm, ArrayList<String> titles) {
        super(fm);
        this.context = context;
        this.titles = titles;
    }

    public void setFragments(Fragment[] fragments) {
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 4 index the array directly, and any other position returns null. Since
        // getCount uses titles, titles should be no longer than fragments and hold at most five
        // entries.
        switch (position) {
            case 0:
                return fragments[0];
            case 1:
                return fragments[1];
            case 2:
                return fragments[2];
            case 3:
                return fragments[3];
            case 4:
                return fragments[4];
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    // Forces the pager to recreate its pages on every data change
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
