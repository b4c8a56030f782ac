/*
 * Shows a paged history list of ear temperature records, taking its module from MeasureFactory and
 * its rows from EarTemperatureAdapter. It also shows or hides the empty view when one named
 * property change arrives.
 */
package com.sellarel.cloud.measure.basebodytemperature;

import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.PagingListFragment;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.measure.eartemperature.adapter.EarTemperatureAdapter;
import com.sellarel.cloud.measure.eartemperature.cache.EarTemperatureCache;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.rafy.R;

import java.beans.PropertyChangeEvent;

public class EarTemperatureListFragment
        extends PagingListFragment<EarTemperature, RangeValue, EarTemperatureCache> {

    public EarTemperatureListFragment() {

        layoutId = R.layout.fragment_main;
        moduleName = BBTModule.class.getCanonicalName();
    }

    @Override
    protected PagingListCacheAdapter<EarTemperature, RangeValue, EarTemperatureCache> createAdapter() {
        PagingListCacheAdapter<EarTemperature, RangeValue, EarTemperatureCache> earAdapter = new EarTemperatureAdapter(
                this.getActivity());
        return earAdapter;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        // Only this property name toggles emptyView; its new value must be a Boolean, where true
        // shows the view and false removes it from layout.
        if (event.getPropertyName().equals("property_refresh_home_history_empty_view_et")) {
            if ((Boolean) event.getNewValue()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected ModuleController<?> createModule() {
        // The module comes from the BBT device type, while moduleName refers to BBTModule.
        return MeasureFactory.getModuleByType(DeviceType2.BBT);
    }
}
