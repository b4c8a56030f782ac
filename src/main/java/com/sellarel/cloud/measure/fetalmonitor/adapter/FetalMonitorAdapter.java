/*
 * Paging list adapter for fetal heart monitor history, backed by a FetalMonitorCache. Non-null
 * records get an inflated row whose FetalMonitorMoveHolder is kept as the view's tag. Each cache
 * notification runs the base update and then broadcasts whether the list is empty.
 */
package com.sellarel.cloud.measure.fetalmonitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.fetalmonitor.cache.FetalMonitorCache;
import com.sellarel.cloud.measure.fetalmonitor.holder.FetalMonitorMoveHolder;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.FetalMonitor;
import com.sellarel.mcloud.rafy.R;

import java.util.Observable;

/**
 * 胎心仪历史测量适配器
 *
 */
public class FetalMonitorAdapter extends PagingListCacheAdapter<FetalMonitor, RangeValue, FetalMonitorCache> {

    public FetalMonitorAdapter(Context context) {
        super(context);
    }

    @Override
    public View createItemView(int type, int index) {
        View view = null;
        // Only type 1 gets a view; type 0, which resolveViewType assigns to null entries, returns
        // null.
        if (type == 1) {
            // 正常item
            view = LayoutInflater.from(context).inflate(R.layout.list_item_record_fetalheart, null);
            FetalMonitorMoveHolder holder = new FetalMonitorMoveHolder(view, context);
            // The holder is stored as the view's plain tag.
            view.setTag(holder);
        }
        return view;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // The list counts as empty both when no cache is attached and when the cache holds zero
        // entries.
        boolean isEmpty = cache == null ? true : cache.size() > 0 ? false : true;
        // Listeners registered for this property name receive the flag; the old value is always
        // passed as null.
        PropertyCenter.getInstance().firePropertyChange("property_refresh_home_history_empty_view_fh", null, isEmpty);// 触发可能的空界面出现
    }

    @Override
    public int resolveViewType(FetalMonitor object) {
        // Every non-null record maps to type 1, the only type createItemView builds a row for.
        if (object == null) {
            return 0;
        } else {
            return 1;
        }
    }
}
