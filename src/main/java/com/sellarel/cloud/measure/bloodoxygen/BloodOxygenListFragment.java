/*
 * Shows the paged list of stored blood-oxygen records. PagingListFragment does the loading and
 * paging, and this subclass supplies the layout, module name, adapter and module.
 */
package com.sellarel.cloud.measure.bloodoxygen;

import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.PagingListFragment;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.measure.bloodoxygen.adapter.BloodOxygenAdapter;
import com.sellarel.cloud.measure.bloodoxygen.cache.BloodOxygenCache;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.rafy.R;

import java.beans.PropertyChangeEvent;

/**
 * 血氧监测历史数据明细列表界面。
 */
public class BloodOxygenListFragment extends PagingListFragment<BloodOxygen, RangeValue, BloodOxygenCache> {

    public BloodOxygenListFragment() {
        layoutId = R.layout.fragment_main;
        moduleName = BloodOxygenModule.class.getCanonicalName();
    }

    @Override
    protected PagingListCacheAdapter<BloodOxygen, RangeValue, BloodOxygenCache> createAdapter() {
        return new BloodOxygenAdapter(getActivity());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        // Only the oxy empty-view property is handled here, after the base class has seen the
        // event. Its new value must be a Boolean: true shows the empty view and false hides it.
        if (evt.getPropertyName().equals("property_refresh_home_history_empty_view_oxy")) {
            if ((Boolean) evt.getNewValue()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected ModuleController<?> createModule() {
        // Resolves the module by the OXY device type for the fragment's account.
        return DefaultModuleManager.getInstance().getModuleByType(account, DeviceType2.OXY);
    }
}
