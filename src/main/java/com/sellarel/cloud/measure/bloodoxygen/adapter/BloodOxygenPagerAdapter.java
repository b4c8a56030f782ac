/*
 * Pages up to three fragments, taking page titles from a list, and the page count follows the
 * number of titles. Because getItemPosition returns POSITION_NONE, every notifyDataSetChanged
 * call, including one triggered by the Observer update, makes the pager rebuild all pages.
 */
package com.sellarel.cloud.measure.bloodoxygen.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class BloodOxygenPagerAdapter extends FragmentPagerAdapter implements Observer {

	private Fragment[] fragments;
	public ArrayList<String> titles = new ArrayList<String>();
	protected Context context;

	public BloodOxygenPagerAdapter(Context context, FragmentManager fm, ArrayList<String> titles) {
		super(fm);
		this.context = context;
		this.titles = titles;
	}

	/**
	 * Must be called before the pager asks for pages, or getItem fails on the null array for
	 * positions 0 to 2.
	 */
	public void setFragments(Fragment[] fragments) {
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions above 2 return null even when titles lists more entries.
		switch (position) {
		case 0:
		case 1:
		case 2:
			return fragments[position];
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
	public void update(Observable observable, Object data) {
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// Causes adapter to reload all Fragments when
		// notifyDataSetChanged is called
		return POSITION_NONE;
	}

}
