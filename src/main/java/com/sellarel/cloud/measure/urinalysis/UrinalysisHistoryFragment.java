/*
 * Lists stored urinalysis records page by page on top of PagingListFragment, with
 * UrinalysisAdapter rows and the module for DeviceType2.URINE. The constructor sets the layout and
 * module name; the lifecycle overrides only add debug logging.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.PagingListFragment;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.measure.urinalysis.adapter.UrinalysisAdapter;
import com.sellarel.cloud.measure.urinalysis.cache.UrinalysisCache;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.rafy.R;

import java.beans.PropertyChangeEvent;

/**
 * 尿检的历史数据列表
 */
public class UrinalysisHistoryFragment extends PagingListFragment<Urinalysis, RangeValue, UrinalysisCache> {

	public UrinalysisHistoryFragment() {
		super();
		FrameworkLog.logDebug(getClass().getSimpleName(), "-->construct");
		layoutId = R.layout.fragment_main;
		moduleName = UrinalysisModule.class.getCanonicalName();
	}

	@Override
	public void onStart() {
		super.onStart();
		FrameworkLog.logDebug(getClass().getSimpleName(), "-->onStart");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FrameworkLog.logDebug(getClass().getSimpleName(), "-->onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		FrameworkLog.logDebug(getClass().getSimpleName(), "-->onDetach");
	}

	@Override
	protected PagingListCacheAdapter<Urinalysis, RangeValue, UrinalysisCache> createAdapter() {
		return new UrinalysisAdapter(getActivity());
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		// Only this property name is handled; its new value must be a Boolean, which shows or
		// hides the empty view, or the cast throws.
		if (event.getPropertyName().equals("property_refresh_home_history_empty_view_bp")) {
			if ((Boolean) (event.getNewValue())) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected ModuleController<?> createModule() {
		// Module is looked up for the current account by device type.
		return DefaultModuleManager.getInstance().getModuleByType(account, DeviceType2.URINE);
	}

}
