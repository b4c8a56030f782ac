/*
 * Pages through a list of strings and creates one PhotoViewFragment per string, passing the shared
 * showTitles flag. setData replaces both and redraws; an unset list gives zero pages.
 */
package com.sellarel.subscribe.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sellarel.subscribe.fragment.PhotoViewFragment;

import java.util.List;

public class ServiceTabPagerAdapter extends FragmentPagerAdapter {
    private List<String> titles;
    private boolean showTitles;

    public ServiceTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(List<String> titles, boolean showTitles) {
        this.titles = titles;
        this.showTitles = showTitles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.size();
    }


    @Override
    public Fragment getItem(int i) {
        // FragmentPagerAdapter calls this only when the FragmentManager does not already hold a
        // fragment for the position.
        return PhotoViewFragment.newInstance(titles.get(i), showTitles);
    }
}
