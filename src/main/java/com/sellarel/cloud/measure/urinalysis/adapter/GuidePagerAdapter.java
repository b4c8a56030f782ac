/*
 * Serves a ViewPager's pages from a fragment array set by its owner. Until setFragments is called,
 * the empty array gives a count of zero.
 */
package com.sellarel.cloud.measure.urinalysis.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The pages of the urinalysis guide, one fragment a page.
 */
public class GuidePagerAdapter extends FragmentPagerAdapter {

	private Fragment[] fragments = new Fragment[0];

	public GuidePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Does not call notifyDataSetChanged, so a pager already showing pages is not told of the new
	 * array.
	 */
	public void setFragments(Fragment[] fragments) {
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}
}
