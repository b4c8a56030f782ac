/*
 * Pages a ViewPager through groups of ECG events, one EcgEventListFragment per group, and supplies
 * each tab's count and label. Replacing the pages or notifying a change first publishes the new
 * pages through PropertyCenter, then refreshes the pager. Because getItemPosition always returns
 * POSITION_NONE, every page is rebuilt on refresh. The click listener is attached both in getItem
 * and in instantiateItem.
 */
package com.sellarel.cloud.measure.electrocardiogram.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.electrocardiogram.EcgEventListFragment;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgReporter.TypeAndTime;
import com.sellarel.widget.viewpager.TabItemProvider;
import com.sellarel.widget.viewpager.TabPageDuplicateIndicator;

import java.util.ArrayList;

public class EcgPagerAdapter extends FragmentPagerAdapter implements TabItemProvider {

	private EcgEventListFragment.ItemClickListener listener;
	private ArrayList<ArrayList<TypeAndTime>> pages = new ArrayList<ArrayList<TypeAndTime>>();

	public EcgPagerAdapter(FragmentManager fm, ArrayList<ArrayList<TypeAndTime>> types, EcgEventListFragment.ItemClickListener listener) {
		super(fm);
		this.pages = types;
		this.listener = listener;
	}

	public void setPages(ArrayList<ArrayList<TypeAndTime>> pages) {
		this.pages = pages;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int arg0) {
		// Called when the fragment manager has no fragment for this position; the page's event
		// list and its index go to the new fragment.
		EcgEventListFragment fragment = EcgEventListFragment.newInstance(pages.get(arg0), arg0);
		fragment.setListener(listener);
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A non-empty page is titled by its size and its first event's feel text, e.g. three
		// events with feel "A" give "3,A"; other positions get an empty title.
		if (hasPage(position) && pages.get(position).size() != 0)
			return pages.get(position).size() + "," + pages.get(position).get(0).getFeelText();
		else
			return "";
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The base class may return a fragment already held by the fragment manager instead of
		// calling getItem, so the listener is set again here to reach reused fragments.
		EcgEventListFragment fragment = (EcgEventListFragment) super.instantiateItem(container, position);
		fragment.setListener(listener);
		return fragment;
	}

	@Override
	public void notifyDataSetChanged() {
		// Listeners of this property hear about the change before the pager itself refreshes.
		PropertyCenter.getInstance().firePropertyChange("property_ecg_event_list_change", null, pages);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	};

	@Override
	public TabPageDuplicateIndicator.TabItem getPageIndicator(int position) {
		if (!hasPage(position)) {
			return new TabPageDuplicateIndicator.TabItem("", "");
		}
		// The first tab counts the events of every page after it, not its own: page sizes 5, 2 and
		// 3 give 2 + 3 = 5, shown under the fixed "all" label.
		if (position == 0) {
			int count = 0;

			if (pages.size() > 1) {
				for (int i = 1; i < pages.size(); i++) {
					count += pages.get(i).size();
				}
			}
			return new TabPageDuplicateIndicator.TabItem(count + "", "全部");
		} else if (position == 1) {
			// Reads the page's first event, so the page must be non-empty; an empty type text
			// falls back to a fixed label.
			if (TextUtils.isEmpty(pages.get(position).get(0).getTypeText())) {
				return new TabPageDuplicateIndicator.TabItem(pages.get(position).size() + "", "自感标记");
			} else {
				return new TabPageDuplicateIndicator.TabItem(pages.get(position).size() + "", pages.get(position).get(0).getTypeText());
			}
		} else {
			return new TabPageDuplicateIndicator.TabItem(pages.get(position).size() + "", pages.get(position).get(0).getTypeText());
		}
	}

	private boolean hasPage(int position) {
		// True for any position below the page count.
		return position <= pages.size() - 1;
	}

}
