/*
 * Pages over a fixed fragment array with tab titles. The page count comes from the titles while
 * setFragments supplies the pages, so setFragments must be called before the pager asks for items.
 * Returning POSITION_NONE makes the pager recreate every page on each data change.
 */
package com.sellarel.cloud.archive.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class CheckPagerAdapter extends FragmentStatePagerAdapter {

    protected Context context;
    private Fragment[] fragments;
    public ArrayList<String> titles = new ArrayList<String>();

    public CheckPagerAdapter(Context context, FragmentManager fm, ArrayList<String> titles) {
        super(fm);
        this.context = context;
        this.titles = titles;
    }

    public void setFragments(Fragment[] fragments) {
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The first two fragments are shown in swapped order
        switch (position){
            // Position 0 needs fragments[1], so the array must hold at least two fragments;
            // positions above 4 return null.
            case 0:
                return fragments[1];
            case 1:
                return fragments[0];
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

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
