package com.sellarel.cloud.contact.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** One tab per measuring module of a friend: the module's records page under its name. */
public class ModuleTabAdapter extends FragmentPagerAdapter {

	private List<String> titles = new ArrayList<String>();
	private List<Fragment> fragments = new ArrayList<Fragment>();

	public ModuleTabAdapter(FragmentManager fm) {
		super(fm);
	}

	/** titles and fragments go together index for index. */
	public void setData(List<String> titles, List<Fragment> fragments) {
		this.titles = titles;
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
