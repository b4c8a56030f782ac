/*
 * Feeds a paging list from a UrinalysisCache. The base class decides the rows and view types; this
 * class inflates record rows and fills them through RecordHolder. On each cache notification it
 * first broadcasts whether the cache is empty, then refreshes. A row shows the measure time and
 * the shown items joined by spaces, in the abnormal colour when the record is not healthy.
 */
package com.sellarel.cloud.measure.urinalysis.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.urinalysis.cache.UrinalysisCache;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.rafy.R;

import java.util.Observable;

/**
 * Paging list of Urinalysis records (one row each: when and the reading, an unhealthy one in the abnormal
 * colour); tells the list whether it is empty.
 */
public class UrinalysisAdapter extends PagingListCacheAdapter<Urinalysis, RangeValue, UrinalysisCache> {

	/**
	 * Kept apart from 0, which resolveViewType returns for null entries.
	 */
	private static final int TYPE_RECORD = 1;

	public UrinalysisAdapter(Context context) {
		super(context);
	}

	@Override
	public View createItemView(int viewType, int position) {
		// Returns null for every view type other than TYPE_RECORD.
		View v = null;
		if (viewType == TYPE_RECORD) {
			v = LayoutInflater.from(context).inflate(R.layout.list_item_record, null);
			v.setTag(new RecordHolder(v));
		}
		return v;
	}

	@Override
	public void update(Observable observable, Object data) {
		// The list counts as empty when the cache is not set yet or holds no records. The flag is
		// fired under a fixed property name before the base refresh, so listeners can switch the
		// empty view in the same pass.
		boolean noData = cache == null || cache.size() <= 0;
		PropertyCenter.getInstance().firePropertyChange("property_refresh_home_history_empty_view_bp", null, noData);
		super.update(observable, data);
	}

	@Override
	public int getViewTypeCount() {
		// Reserves two view types beyond the base's own, covering the 0 and TYPE_RECORD values
		// that resolveViewType returns.
		return super.getViewTypeCount() + 2;
	}

	@Override
	public int resolveViewType(Urinalysis obj) {
		return obj == null ? 0 : TYPE_RECORD;
	}

	/** The items as shown ("PRO -", ...), space-separated. */
	private static String itemsOf(Urinalysis record) {
		// Each item adds its key, a space and its display, with a single space between items. For
		// example, items PRO shown as "-" and PH shown as "6.0" give "PRO - PH 6.0".
		StringBuilder builder = new StringBuilder();
		for (Urinalysis.FactorItem item : record.getShowItemList()) {
			if (builder.length() > 0) {
				builder.append(' ');
			}
			builder.append(item.key).append(' ').append(item.display);
		}
		return builder.toString();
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
			// The layout's own colours are saved once, so a recycled row can go back to them after
			// it has shown the abnormal colour.
			valueColors = valueView.getTextColors();
		}

		@Override
		public void fillFromItem(Object item) {
			Urinalysis record = (Urinalysis) item;
			// The measure time is in seconds, hence the factor 1000 for the millisecond formatter.
			timeView.setText(DateUtils.format(record.getMeasureTime() * 1000, "yyyy-MM-dd HH:mm"));
			valueView.setText(itemsOf(record));
			// Both branches set a colour because rows are recycled. Without the else, a healthy
			// row could keep a previous row's abnormal colour.
			if (!record.isHealthState()) {
				valueView.setTextColor(context.getResources().getColor(R.color.abnormal_color));
			} else {
				valueView.setTextColor(valueColors);
			}
		}
	}
}
