/*
 * Supplies the main screen's pager with fragments from an array set after construction, and takes
 * the page count and titles from the title list given to the constructor. Returning POSITION_NONE
 * makes the pager drop and recreate every page on each notifyDataSetChanged.
 */
package com.sellarel.medication.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    private Fragment[]     fragments;
    protected Context      context;
    public ArrayList<String> titles = new ArrayList<String>();

    public MainPagerAdapter(Context context, FragmentManager fm, ArrayList<String> titles) {
        super(fm);
        this.context = context;
        this.titles = titles;
    }

    public void setFragments(Fragment[] fragments) {
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 4 map to the same array index and anything else returns null, so
        // setFragments must run before the first page is requested and titles must not outnumber
        // the array.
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
        }
        return null;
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
        return super.POSITION_NONE;
    }
}
