/*
 * Pages through the images of records, one page per image URL, and builds each page as a
 * PathologyImageFragment from its record and URL. Three parallel lists hold the record, its URL
 * and its measure UID at the same index, so every mutation adds or removes at the same position in
 * all three. A record whose UID is already present is ignored. Because getItemPosition reports
 * every page as gone, each change rebuilds all pages.
 */
package com.sellarel.cloud.archive.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.sellarel.cloud.archive.check.fragment.PathologyImageFragment;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;

import java.util.ArrayList;
import java.util.List;

public class FactorImagePagerAdapter extends FragmentStatePagerAdapter {
    private FragmentManager fragmentManager;
    private List<String> imageUrls;
    private List<String> measureUids;
    List<PathologyImageFragment> fragmentCache;
    private List<CheckListFactor> factors;

    public FactorImagePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        fragmentCache = new ArrayList<>();
        measureUids = new ArrayList<>();
        imageUrls = new ArrayList<>();
        factors = new ArrayList<>();
    }

    public void prependFactor(CheckListFactor factor) {
        if (factor == null) return;
        String measureUid = factor.getMeasureUID();
        if (measureUids.contains(measureUid)) return;
        List<String> fileImgUrls = factor.getFileImgUrls();
        // Walks the URLs backwards while inserting at index 0, so they land at the front in their
        // own order: URLs [a, b, c] are inserted as c, then b, then a, and read a, b, c.
        for (int index = fileImgUrls.size() - 1; index >= 0; index--) {
            String url = fileImgUrls.get(index);
            factors.add(0, factor);
            imageUrls.add(0, url);
            measureUids.add(0, factor.getMeasureUID());
        }
        notifyDataSetChanged();
    }

    public void appendFactor(CheckListFactor factor) {
        if (factor == null) return;
        String measureUid = factor.getMeasureUID();
        if (measureUids.contains(measureUid)) return;
        for (String url : factor.getFileImgUrls()) {
            factors.add(factor);
            measureUids.add(factor.getMeasureUID());
            imageUrls.add(url);
        }
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);
        return object;
    }

    @Override
    public Fragment getItem(int position) {
        return PathologyImageFragment.newInstance(factors.get(position), imageUrls.get(position));
    }

    public CheckListFactor getFactor(int position) {
        if (position > factors.size() - 1) return null;
        return factors.get(position);
    }

    public void removeItem(int position) {
        if (position > factors.size() - 1) return;
        // Removes one page only; the other pages of the same record stay, and its UID still blocks
        // re-adding while any of them remain.
        factors.remove(position);
        measureUids.remove(position);
        imageUrls.remove(position);
        notifyDataSetChanged();
    }

    public String getImageUrl(int curIndex) {
        if (imageUrls.isEmpty()) {
            return "";
        }
        return imageUrls.get(curIndex);
    }

    @Override
    public int getCount() {
        return factors.size();
    }

    /**
     * Empties all lists without notifying the pager, so the shown pages change only at the next
     * notifyDataSetChanged.
     */
    public void clear() {
        fragmentCache.clear();
        measureUids.clear();
        imageUrls.clear();
        factors.clear();
    }

    @Override
    public int getItemPosition(Object object) {
        // 返回POSITION_NONE，使notifyDataSetChanged时重建所有页面
        return POSITION_NONE;
    }
}
