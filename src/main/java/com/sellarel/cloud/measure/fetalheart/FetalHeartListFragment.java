/*
 * Shows stored fetal heart records as a paged list. It hands the base paging fragment the fetal
 * heart module, looked up for the current account, and a FetalHeartAdapter. It also shows or hides
 * the empty-data view when the matching property change event arrives.
 */
package com.sellarel.cloud.measure.fetalheart;

import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.PagingListFragment;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.measure.fetalheart.adapter.FetalHeartAdapter;
import com.sellarel.cloud.measure.fetalheart.cache.FetalHeartCache;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.rafy.R;

import java.beans.PropertyChangeEvent;

public class FetalHeartListFragment extends PagingListFragment<FetalHeart, RangeValue, FetalHeartCache> {

    public FetalHeartListFragment() {
        super();
        // The layout and module name must be set in the constructor, before the base class builds
        // its view or looks up its module.
        layoutId = R.layout.fragment_main;
        moduleName = FetalHeartModule.class.getCanonicalName();
    }

    @Override
    protected ModuleController<?> createModule() {
        // Resolved by account and device type FH, not by the module name set above.
        return DefaultModuleManager.getInstance().getModuleByType(account, DeviceType2.FH);
    }

    @Override
    protected PagingListCacheAdapter<FetalHeart, RangeValue, FetalHeartCache> createAdapter() {
        return new FetalHeartAdapter(getActivity());
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);
        // The base class has already handled the event; only this fetal-heart-specific property
        // toggles the empty view.
        if (event.getPropertyName().equals("property_refresh_home_history_empty_view_fh")) {
            // The new value must be a non-null Boolean; null would throw NullPointerException when
            // unboxed.
            boolean isShowEmpty = (Boolean) event.getNewValue();
            if (isShowEmpty) {
                emptyView.setVisibility(View.VISIBLE);// 空数据提示
            } else {
                emptyView.setVisibility(View.GONE);// 去掉空数据提示
            }
        }
    }

}
