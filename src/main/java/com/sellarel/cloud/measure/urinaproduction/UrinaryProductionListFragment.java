/*
 * Provides the paged measurement list for the UP module on top of PagingListFragment. The
 * constructor sets the inherited layout and module-name fields, and the two factory methods give
 * the base class its adapter and its module for the inherited account. propertyChange lets the
 * base class handle each event first, then shows or hides the empty view for one extra property.
 * The lifecycle overrides only add debug logging after the base behavior.
 */
package com.sellarel.cloud.measure.urinaproduction;

import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.PagingListFragment;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.measure.urinaproduction.adapter.UrinaryProductionAdapter;
import com.sellarel.cloud.measure.urinaproduction.cache.UrinaryProductionCache;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.rafy.R;

import java.beans.PropertyChangeEvent;

public class UrinaryProductionListFragment
		extends
		PagingListFragment<UrinaryProduction, RangeValue, UrinaryProductionCache> {

	public UrinaryProductionListFragment() {
		super();
		FrameworkLog
				.logDebug(this.getClass().getSimpleName(), "-->construct");
		// These inherited fields are set in the constructor, so they hold their values before any
		// lifecycle method of the base class reads them.
		layoutId = R.layout.fragment_main;
		moduleName = UrinaryProductionModule.class.getCanonicalName();

	}

	@Override
	public void onStart() {
		super.onStart();
		FrameworkLog.logDebug(this.getClass().getSimpleName(), "-->onStart");
	}

	@Override
	protected PagingListCacheAdapter<UrinaryProduction, RangeValue, UrinaryProductionCache> createAdapter() {
		// The adapter is built from the host activity, so this method must be called while the
		// fragment is attached.
		return new UrinaryProductionAdapter(this.getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FrameworkLog.logDebug(this.getClass().getSimpleName(), "-->onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		FrameworkLog.logDebug(this.getClass().getSimpleName(), "-->onDetach");
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		if (event.getPropertyName().equals(
				"property_refresh_home_history_empty_view_bp")) {
			// The new value must be a non-null Boolean; true shows the empty view and false hides
			// it. Unboxing a null value would throw a NullPointerException.
			boolean mb = (Boolean) event.getNewValue();
			if (mb == true) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected ModuleController<?> createModule() {
		DefaultModuleManager mManager = DefaultModuleManager.getInstance();
		// The module is looked up for the inherited account, so each account gets its own UP
		// module.
		return mManager.getModuleByType(account, DeviceType2.UP);
	}

}
