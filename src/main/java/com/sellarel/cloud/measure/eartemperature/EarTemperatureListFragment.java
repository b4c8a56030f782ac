/*
 * Lists ear-temperature records on top of PagingListFragment: the constructor sets the layout and
 * module name, createAdapter and createModule supply the adapter and the ET module for the current
 * account, and propertyChange adds showing or hiding the empty view.
 */
package com.sellarel.cloud.measure.eartemperature;

import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.PagingListFragment;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.measure.eartemperature.adapter.EarTemperatureAdapter;
import com.sellarel.cloud.measure.eartemperature.cache.EarTemperatureCache;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.rafy.R;

import java.beans.PropertyChangeEvent;

public class EarTemperatureListFragment extends PagingListFragment<EarTemperature, RangeValue, EarTemperatureCache> {

	public EarTemperatureListFragment() {
		this.layoutId = R.layout.fragment_main;
		moduleName = EarTemperatureModule.class.getCanonicalName();
	}

	@Override
	protected PagingListCacheAdapter<EarTemperature, RangeValue, EarTemperatureCache> createAdapter() {
		return new EarTemperatureAdapter(getActivity());
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The base handling runs first; the named property's new value is cast to Boolean and
		// decides the empty view's visibility.
		super.propertyChange(evt);
		if (evt.getPropertyName().equals("property_refresh_home_history_empty_view_et")) {
			if ((Boolean) evt.getNewValue()) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected ModuleController<?> createModule() {
		// Looks the module up for the fragment's account, unlike the history fragment's lookup by
		// type alone.
		return DefaultModuleManager.getInstance().getModuleByType(account, DeviceType2.ET);
	}

}
