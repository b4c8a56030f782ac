/*
 * Feeds a view pager from a list of PageItem entries, each pairing a tab title with the fragment
 * shown for it; setPages replaces the list and refreshes, and until then the count is 0.
 */
package com.sellarel.cloud.measure.extraneal.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sellarel.framework.fragment.BaseFragment;

import java.util.List;

public class SectionPagerAdapter extends FragmentPagerAdapter {


    private List<PageItem> pages;


    public SectionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setPages(List<PageItem> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored fragment instance rather than creating a new one.
        return pages.get(position).fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }

    @Override
    public int getCount() {
        if (pages == null || pages.isEmpty()) {
            return 0;
        }
        return pages.size();
    }


    /**
     * Plain holder whose public fields are filled by the caller; whatever is stored is returned
     * unchanged.
     */
    public static class PageItem {
        public String title;
        public BaseFragment fragment;
    }
}
