/*
 * Paged list of blood sugar records on top of PagingListFragment. The constructor sets the layout
 * and module name, the adapter is a BloodSugarAdapter, and the module is the BS one for the
 * fragment's account. The empty view is shown or hidden when the
 * "property_refresh_home_history_empty_view_bs" property changes.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.PagingListFragment;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.measure.bloodsugar.adapter.BloodSugarAdapter;
import com.sellarel.cloud.measure.bloodsugar.cache.BloodSugarCache;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.rafy.R;

import java.beans.PropertyChangeEvent;

public class BloodSugarListFragment extends PagingListFragment<BloodSugar, RangeValue, BloodSugarCache> {

    public BloodSugarListFragment() {

        // Set in the constructor, so they are in place before any lifecycle callback runs.
        layoutId = R.layout.fragment_main;
        moduleName = BloodSugarModule.class.getCanonicalName();
    }

    @Override
    protected PagingListCacheAdapter<BloodSugar, RangeValue, BloodSugarCache> createAdapter() {

        return new BloodSugarAdapter(getActivity());
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // The base class handles the event first; then only the empty-view property is acted on
        // here.
        super.propertyChange(evt);
        if (evt.getPropertyName().equals("property_refresh_home_history_empty_view_bs")) {
            // The new value must be a Boolean: true shows the empty view, false removes it from
            // layout with GONE.
            if (((Boolean) evt.getNewValue())) {
                emptyView.setVisibility(View.VISIBLE);
            } else
                emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected ModuleController<?> createModule() {
        // account comes from the base class; the module is looked up by device type rather than by
        // moduleName.
        return DefaultModuleManager.getInstance().getModuleByType(account, DeviceType2.BS);
    }
}
