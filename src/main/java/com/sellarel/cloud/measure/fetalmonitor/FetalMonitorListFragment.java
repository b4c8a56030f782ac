/*
 * Shows the paged list of saved fetal monitor records. The constructor sets the layout and module
 * name, createAdapter supplies the row adapter, and createModule looks up the FHM device module
 * for the current account. propertyChange lets the base class handle each event first, then shows
 * or hides the empty view for one named event.
 */
package com.sellarel.cloud.measure.fetalmonitor;

import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.PagingListFragment;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.measure.fetalmonitor.adapter.FetalMonitorAdapter;
import com.sellarel.cloud.measure.fetalmonitor.cache.FetalMonitorCache;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.FetalMonitor;
import com.sellarel.mcloud.rafy.R;

import java.beans.PropertyChangeEvent;

public class FetalMonitorListFragment extends PagingListFragment<FetalMonitor, RangeValue, FetalMonitorCache> {

    public FetalMonitorListFragment() {
        layoutId = R.layout.fragment_main;
        moduleName =  FetalMonitorModule.class.getCanonicalName();
    }

    @Override
    protected PagingListCacheAdapter<FetalMonitor, RangeValue, FetalMonitorCache> createAdapter() {
        return new FetalMonitorAdapter(getActivity());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        if (evt.getPropertyName().equals("property_refresh_home_history_empty_view_fh")) {
            // The new value must be a Boolean. A null value would throw while unboxing, and any
            // other type would fail the cast.
            if ((Boolean) evt.getNewValue()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected ModuleController<?> createModule() {
        DefaultModuleManager manager = DefaultModuleManager.getInstance();
        // The account field comes from the base class. The module is looked up by that account and
        // the FHM device type.
        return manager.getModuleByType(account, DeviceType2.FHM);
    }
}
