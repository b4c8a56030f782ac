/*
 * Fills the home history's paging list with cached weight records, using one row layout for every
 * item. Each row's holder is an anonymous BaseViewHolder whose fillFromItem looks up the three
 * text views. It writes the formatted time, the weight in kg and the BMI. Before each base update
 * the adapter fires whether the cache is empty.
 */
package com.sellarel.cloud.measure.weight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.weight.cache.WeightCache;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.rafy.R;

import java.util.Observable;

/**
 * The weight records of the home list: a row with the time, the weight and the BMI of each record.
 * Whether the list is empty goes out as "property_refresh_home_history_empty_view_weight".
 */
public class WeightAdapter extends PagingListCacheAdapter<WeightEntity, RangeValue, WeightCache> {

	public WeightAdapter(Context context) {
		super(context);
	}

	@Override
	public View createItemView(int viewType, int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.list_item_record, null);
		// This holder finds its views on each fill instead of keeping them in fields.
		view.setTag(new BaseViewHolder(view) {
			@Override
			public void fillFromItem(Object item) {
				WeightEntity entity = (WeightEntity) item;
				((TextView) itemView.findViewById(R.id.tv_record_time)).setText(DateUtils.format(entity.getMeasureTime() * 1000, "yyyy-MM-dd HH:mm"));
				((TextView) itemView.findViewById(R.id.tv_record_value1)).setText(entity.getWeight() + "kg");
				((TextView) itemView.findViewById(R.id.tv_record_value2)).setText("BMI " + entity.getBMI());
			}
		});
		return view;
	}

	@Override
	public int resolveViewType(WeightEntity item) {
		// Every record uses the single view type 0.
		return 0;
	}

	@Override
	public void update(Observable observable, Object data) {
		// A null cache or one of size zero counts as empty, and the flag goes out before the base
		// class handles the change.
		PropertyCenter.getInstance().firePropertyChange("property_refresh_home_history_empty_view_weight", null, cache == null || cache.size() <= 0);
		super.update(observable, data);
	}
}
