/*
 * Supplies list rows for blood sugar records held in a paging cache. Only non-null items get an
 * inflated record row. After each cache change it publishes whether the cache is empty, so another
 * view can show or hide its empty state.
 */
package com.sellarel.cloud.measure.bloodsugar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.bloodsugar.cache.BloodSugarCache;
import com.sellarel.cloud.measure.bloodsugar.holder.BloodSugarItemHolder;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.rafy.R;

import java.util.Observable;

public class BloodSugarAdapter extends PagingListCacheAdapter<BloodSugar, RangeValue, BloodSugarCache> {

	public BloodSugarAdapter(Context context) {
		super(context);
	}

	@Override
	public View createItemView(int viewType, int position) {
		View view = null;
		// Only view type 1, which resolveViewType gives to non-null items, gets a layout and a
		// BloodSugarItemHolder in its tag.
		if (viewType == 1) {
			view = LayoutInflater.from(context).inflate(R.layout.list_item_record_bloodsugar, null);
			view.setTag(new BloodSugarItemHolder(view, context));
		}
		return view;
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// A null cache counts as empty, just like a cache of size zero.
		boolean isEmpty = cache == null || cache.size() <= 0;
		PropertyCenter.getInstance().firePropertyChange("property_refresh_home_history_empty_view_bs", null, isEmpty);
	}

	@Override
	public int resolveViewType(BloodSugar item) {
		if (item == null)
			return 0;
		else
			return 1;
	}

}
