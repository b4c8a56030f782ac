/*
 * Backs a paged, cache-driven list of blood-oxygen records in which every non-null record uses one
 * row type, built from an inflated layout that carries a view holder as its tag. When the observed
 * cache changes, update first logs the cache size and record ids if verbose mode is on. It then
 * broadcasts through PropertyCenter whether the cache is empty, and only after that hands the
 * update to the superclass.
 */
package com.sellarel.cloud.measure.bloodoxygen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.bloodoxygen.viewholder.BloodOxygenRecordViewHolder;
import com.sellarel.cloud.measure.bloodoxygen.cache.BloodOxygenCache;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.rafy.R;

import java.util.Observable;

public class BloodOxygenAdapter extends PagingListCacheAdapter<BloodOxygen, RangeValue, BloodOxygenCache> {

	public BloodOxygenAdapter(Context context) {
		super(context);
	}

	/**
	 * resolveViewType maps a null record to 0 and any other record to this value.
	 */
	private static final int TYPE_RECORD = 1;

	@Override
	public View createItemView(int viewType, int position) {
		// Any view type other than TYPE_RECORD, including the 0 given for a null record, falls
		// through and returns null.
		View v = null;
		switch (viewType) {
		case TYPE_RECORD:
			v = LayoutInflater.from(context).inflate(R.layout.list_item_record, null);
			// The holder is kept as the view's tag so the row can later be bound without a new
			// holder.
			v.setTag(new BloodOxygenRecordViewHolder(v, context));
			break;
		}
		return v;
	}

	@Override
	public void update(Observable observable, Object data) {

		if (FrameworkFlags.verboseMode) {
			StringBuilder builder = new StringBuilder();

			if (cache != null) {
				builder.append("总大小：" + cache.size() + ">>>");
				for (BloodOxygen item : cache.snapshot()) {
					builder.append(item.getId());
					builder.append(",");
				}
			}

			FrameworkLog.logVerbose(getClass().getSimpleName(), "内存分析：检测中变量：（update）" + builder.toString());
		}
		// True when there is no cache or it holds no items, and fired before super.update runs.
		boolean noDataAvalibale = cache == null || cache.size() <= 0;
		PropertyCenter.getInstance().firePropertyChange("property_refresh_home_history_empty_view_oxy", null, noDataAvalibale);
		super.update(observable, data);
	}

	@Override
	public int getViewTypeCount() {
		// Two extra types are added on top of the superclass count, which covers the 0 and 1 that
		// resolveViewType can return.
		return super.getViewTypeCount() + 2;
	}

	@Override
	public int resolveViewType(BloodOxygen obj) {
		if (obj == null) {
			return 0;
		}
		return TYPE_RECORD;
	}

}
