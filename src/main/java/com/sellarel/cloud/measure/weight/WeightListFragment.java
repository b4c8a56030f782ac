/*
 * Shows the weight records as a paging list of WeightEntity items backed by WeightCache. The
 * inherited PagingListFragment machinery is driven by the layout and module name set in the
 * constructor, by WeightAdapter, and by the weight module controller fetched for the current
 * account. propertyChange additionally shows or hides the empty view when the weight empty-view
 * property changes.
 */
package com.sellarel.cloud.measure.weight;

import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.PagingListFragment;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.measure.weight.adapter.WeightAdapter;
import com.sellarel.cloud.measure.weight.cache.WeightCache;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.rafy.R;

import java.beans.PropertyChangeEvent;

/**
 * 统计列表信息
 */
public class WeightListFragment extends
		PagingListFragment<WeightEntity, RangeValue, WeightCache> {

	public WeightListFragment() {
		layoutId = R.layout.fragment_main;
		moduleName = WeightModule.class.getCanonicalName();
	}

	@Override
	protected PagingListCacheAdapter<WeightEntity, RangeValue, WeightCache> createAdapter() {
		return new WeightAdapter(getActivity());
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// The base class handles the event first; then the named property's new value, which must
		// be a non-null Boolean, shows the empty view when true and hides it when false.
		super.propertyChange(event);
		if (event.getPropertyName().equals(
				"property_refresh_home_history_empty_view_weight")) {
			if ((Boolean) event.getNewValue()) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected ModuleController<?> createModule() {
		return DefaultModuleManager.getInstance().getModuleByType(account,
				DeviceType2.WEIGHT);
	}

}
