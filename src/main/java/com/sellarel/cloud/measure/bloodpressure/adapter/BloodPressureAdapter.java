/*
 * Feeds a paging list of blood-pressure records from a BloodPressureCache. The base adapter asks
 * resolveViewType about each item, and createItemView builds a row with a RecordHolder only for
 * type 1. The holder fills time, systolic/diastolic and rate, and opens the record's detail on
 * click. Whenever the observed data changes, update also broadcasts through PropertyCenter whether
 * the cache is empty.
 */
package com.sellarel.cloud.measure.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.bloodpressure.cache.BloodPressureCache;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.rafy.R;

import java.util.Observable;

/**
 * Paging list of blood pressure records (time, pressure, rate); a row opens the record's detail.
 * It also reports whether the home history list is empty.
 */
public class BloodPressureAdapter extends PagingListCacheAdapter<BloodPressure, RangeValue, BloodPressureCache> {

	public BloodPressureAdapter(Context context) {
		super(context);
	}

	@Override
	public View createItemView(int viewType, int position) {
		// Only real records (type 1) get a row view; a null item is type 0 and gets no view here.
		if (viewType != 1) {
			return null;
		}
		// Inflated without a parent; the holder is kept as the view's tag.
		View view = LayoutInflater.from(context).inflate(R.layout.list_item_record, null);
		view.setTag(new RecordHolder(view));
		return view;
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// A missing cache counts as empty, as does a size of zero.
		boolean isEmpty = cache == null || cache.size() <= 0;
		// Sent with old value null, after super.update has refreshed the list.
		PropertyCenter.getInstance().firePropertyChange("property_refresh_home_history_empty_view_bp", null, isEmpty);
	}

	@Override
	public int resolveViewType(BloodPressure item) {
		return item == null ? 0 : 1;
	}

	private class RecordHolder extends BaseViewHolder {

		private final View itemView;
		private TextView timeView, pressureView, rateView;

		RecordHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
		}

		@Override
		public void init(View view) {
			timeView = (TextView) view.findViewById(R.id.tv_record_time);
			pressureView = (TextView) view.findViewById(R.id.tv_record_value1);
			rateView = (TextView) view.findViewById(R.id.tv_record_value2);
		}

		@Override
		public void fillFromItem(Object item) {
			final BloodPressure pressure = (BloodPressure) item;
			timeView.setText(DateUtils.formatDateTime(pressure.getMeasureTime()));
			pressureView.setText(context.getString(R.string.bp_value_section, pressure.getHigh(), pressure.getLow()));
			rateView.setText(String.valueOf(pressure.getRate()));
			// A fresh listener on every fill binds the click to the record now shown, so a reused
			// row never opens an earlier record.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DefaultModuleManager.getInstance().getModuleByType(DeviceType2.BP).toSingleDetail(context, pressure.getMeasureUID(), false);
				}
			});
		}
	}
}
