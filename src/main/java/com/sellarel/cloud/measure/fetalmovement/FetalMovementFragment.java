/*
 * Paged history list for fetal movement records: the base fragment drives paging through the
 * module looked up for the FM device and the FetalMovementAdapter, and this class also shows or
 * hides the empty view on a refresh property.
 */
package com.sellarel.cloud.measure.fetalmovement;

import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.PagingListFragment;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.measure.fetalmovement.adapter.FetalMovementAdapter;
import com.sellarel.cloud.measure.fetalmovement.cache.FetalMovementCache;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.rafy.R;

import java.beans.PropertyChangeEvent;

public class FetalMovementFragment extends PagingListFragment<FetalMovement, RangeValue, FetalMovementCache> {

    public FetalMovementFragment() {
        super();
        layoutId = R.layout.fragment_main;
        moduleName = FetalMovementModule.class.getCanonicalName();
    }

    @Override
    protected ModuleController<?> createModule() {
        // Looks the module up by the current account and the FM device type.
        return DefaultModuleManager.getInstance().getModuleByType(account, DeviceType2.FM);
    }

    @Override
    protected PagingListCacheAdapter<FetalMovement, RangeValue, FetalMovementCache> createAdapter() {
        return new FetalMovementAdapter(getActivity());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        // For this property the new value must be a Boolean: true shows the empty view and false
        // hides it. Other properties only reach the superclass handler.
        if (evt.getPropertyName().equals("property_refresh_home_history_empty_view_fh")) {
            // 是否显示设备空状态
            if ((boolean) evt.getNewValue()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

}
