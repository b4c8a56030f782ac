/*
 * Shows blood pressure records as a paging list, with PagingListFragment doing the paging and
 * caching through BloodPressureCache. An instance initializer fills in the inherited layout and
 * module name when the fragment is created. It uses a BloodPressureAdapter for rows and gets the
 * BP-type module for the current account. Property change events first reach the base class, and
 * then a dedicated event shows or hides the empty view.
 */
package com.sellarel.cloud.measure.bloodpressure;

import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.PagingListFragment;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.measure.bloodpressure.adapter.BloodPressureAdapter;
import com.sellarel.cloud.measure.bloodpressure.cache.BloodPressureCache;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.rafy.R;

import java.beans.PropertyChangeEvent;

/**
 * 血压列表主模块
 * 
 */
public class BloodPressureHistoryFragment
		extends
		PagingListFragment<BloodPressure, RangeValue, BloodPressureCache> {

	{
		// Instance initializer blocks run during construction, right after the superclass
		// constructor, so these inherited fields are set before any lifecycle callback reads them.
		FrameworkLog.logDebug(getClass().getSimpleName(), "-->construct");
		layoutId = R.layout.fragment_main;
		moduleName = BloodPressureModule.class.getCanonicalName();
	}

	@Override
	protected PagingListCacheAdapter<BloodPressure, RangeValue, BloodPressureCache> createAdapter() {
		return new BloodPressureAdapter(getActivity());
	}


	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The base class handles the event first, and only the empty-view property is added here.
		super.propertyChange(evt);
		if (evt.getPropertyName().equals(
				"property_refresh_home_history_empty_view_bp")) {
			// The new value is unboxed as a Boolean: true shows the empty view, and false uses
			// GONE, so it takes no layout space.
			if ((Boolean) evt.getNewValue()) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected ModuleController<?> createModule() {
		DefaultModuleManager moduleFactory = DefaultModuleManager.getInstance();
		// account is inherited from the base class, so the module is looked up per account and not
		// shared across users.
		return moduleFactory.getModuleByType(account, DeviceType2.BP);
	}

}
