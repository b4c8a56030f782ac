/*
 * Shows cached UrinaryProduction records in a paging list, one row each, and on every cache change
 * first fires a flag saying whether the list is empty. createItemView builds a row only for the
 * record view type. A RecordHolder is stored as the row's tag, keeps the row's text views and
 * fills them from a record. The value text gets back the colours it had when inflated for a
 * healthy record, so a reused row does not keep the abnormal colour.
 */
package com.sellarel.cloud.measure.urinaproduction.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.urinaproduction.cache.UrinaryProductionCache;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.rafy.R;

import java.util.Observable;

/**
 * Paging list of UrinaryProduction records (one row each: when and the reading, an unhealthy one in the abnormal
 * colour); tells the list whether it is empty.
 */
public class UrinaryProductionAdapter extends PagingListCacheAdapter<UrinaryProduction, RangeValue, UrinaryProductionCache> {

	/**
	 * View type for a non-null record; null entries resolve to type 0, for which createItemView
	 * builds no view.
	 */
	private static final int TYPE_RECORD = 1;

	public UrinaryProductionAdapter(Context context) {
		super(context);
	}

	@Override
	public View createItemView(int viewType, int position) {
		View v = null;
		if (viewType == TYPE_RECORD) {
			v = LayoutInflater.from(context).inflate(R.layout.list_item_record, null);
			v.setTag(new RecordHolder(v));
		}
		return v;
	}

	@Override
	public void update(Observable observable, Object data) {
		// A missing cache or one of size zero counts as empty, and the flag is sent before the
		// base class handles the change.
		boolean noData = cache == null || cache.size() <= 0;
		PropertyCenter.getInstance().firePropertyChange("property_refresh_home_history_empty_view_bp", null, noData);
		super.update(observable, data);
	}

	@Override
	public int getViewTypeCount() {
		// Reserves two types beyond the base count, for the two values resolveViewType returns, 0
		// and TYPE_RECORD.
		return super.getViewTypeCount() + 2;
	}

	@Override
	public int resolveViewType(UrinaryProduction obj) {
		return obj == null ? 0 : TYPE_RECORD;
	}

	private class RecordHolder extends BaseViewHolder {

		private TextView timeView;
		private TextView valueView;
		private ColorStateList valueColors;

		RecordHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void init(View view) {
			timeView = (TextView) view.findViewById(R.id.tv_record_time);
			valueView = (TextView) view.findViewById(R.id.tv_record_value1);
			// Saved at inflation so that a healthy record can restore the layout's own colours on
			// a row that was last used for an abnormal one.
			valueColors = valueView.getTextColors();
		}

		@Override
		public void fillFromItem(Object item) {
			UrinaryProduction record = (UrinaryProduction) item;
			// The stored time is multiplied by 1000 before formatting, so it is taken as seconds.
			timeView.setText(DateUtils.format(record.getMeasureTime() * 1000, "yyyy-MM-dd HH:mm"));
			// A missing reading shows as "--"; otherwise the value is followed by "ml", e.g. 250
			// gives "250ml".
			valueView.setText(record.getUrinaryProduction() == null ? "--" : record.getUrinaryProduction() + "ml");
			if (!record.isHealthState()) {
				valueView.setTextColor(context.getResources().getColor(R.color.abnormal_color));
			} else {
				valueView.setTextColor(valueColors);
			}
		}
	}
}
