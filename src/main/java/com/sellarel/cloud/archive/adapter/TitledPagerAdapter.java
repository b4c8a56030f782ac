/*
 * Makes one ImageOnlyFragment page per title and passes it the title and the shared singleType
 * flag; with no titles set, the count is zero. FragmentPagerAdapter reuses pages it has already
 * made, so a later setTitles call changes the count but not the existing pages.
 */
package com.sellarel.cloud.archive.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sellarel.cloud.archive.check.fragment.ImageOnlyFragment;

import java.util.List;

public class TitledPagerAdapter extends FragmentPagerAdapter {
    private List<String> titles;
    private boolean singleType;

    public TitledPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    public void setTitles(List<String> titles, boolean singleType) {
        this.titles = titles;
        this.singleType = singleType;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.size();
    }


    @Override
    public Fragment getItem(int position) {
        return ImageOnlyFragment.newInstance(titles.get(position), singleType);
    }
}
