/*
 * Lists fetal movement records from FetalMovementCache through the shared paging adapter. Every
 * cache notification reaches update, which first runs the base refresh and then fires a property
 * change saying whether the list is empty. Real records use view type 1 and an ItemHolder; a null
 * item gets type 0, for which createItemView returns null.
 */
package com.sellarel.cloud.measure.fetalmovement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.fetalmovement.cache.FetalMovementCache;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.rafy.R;

import java.util.Observable;

/**
 * Paged adapter over the fetal movement cache (the records tab list). After every cache change it
 * broadcasts whether the list is empty, as the fetal heart list does.
 */
public class FetalMovementAdapter extends PagingListCacheAdapter<FetalMovement, RangeValue, FetalMovementCache> {

	public FetalMovementAdapter(Context context) {
		super(context);
	}

	@Override
	public View createItemView(int type, int position) {
		View itemView = null;
		// Only type 1 inflates a row. It uses the fetal heart row layout and stores its holder as
		// the view's tag.
		if (type == 1) {
			itemView = LayoutInflater.from(context).inflate(R.layout.list_item_record_fetalheart, null);
			itemView.setTag(new ItemHolder(itemView, context));
		}
		return itemView;
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// A null cache and a cache of size 0 both count as empty.
		boolean showEmptyText = cache == null || cache.size() <= 0;
		// The event uses the property name ending in fh, the one the class comment ties to the
		// fetal heart list; the old value is passed as null.
		PropertyCenter.getInstance().firePropertyChange("property_refresh_home_history_empty_view_fh", null, showEmptyText);
	}

	@Override
	public int resolveViewType(FetalMovement item) {
		return item == null ? 0 : 1;
	}

	/** One counting session: the count, the measure time and the duration; a tap opens its detail. */
	static class ItemHolder extends BaseViewHolder {

		private TextView valueText, measureTimeText, measureTypeText, continueTimeText;
		private final View itemView;
		private final Context context;

		ItemHolder(View itemView, Context context) {
			super(itemView);
			this.itemView = itemView;
			this.context = context;
		}

		@Override
		public void init(View view) {
			valueText = (TextView) view.findViewById(R.id.tv_value);
			measureTimeText = (TextView) view.findViewById(R.id.tv_measure_time);
			measureTypeText = (TextView) view.findViewById(R.id.tv_measure_type);
			continueTimeText = (TextView) view.findViewById(R.id.tv_continue_time);
		}

		@Override
		public void fillFromItem(Object item) {
			final FetalMovement movement = (FetalMovement) item;
			measureTimeText.setText(DateUtils.formatDateTime(movement.getMeasureTime()));
			measureTypeText.setText("胎动");
			// The value column shows the click count of the session.
			valueText.setText(String.valueOf(movement.getHmClickCount()));
			Integer duration = movement.getMeasureDuration();
			// A null duration is shown as "--".
			continueTimeText.setText(duration == null ? "--" : DateUtils.formatSeconds(duration));
			// The click listener is replaced on every bind, so a recycled row opens the record it
			// currently shows.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// false is passed as the third argument, the same as on the fetal heart report
					// screen.
					DefaultModuleManager.getInstance().getModuleByType(DeviceType2.FM)
							.toSingleDetail(context, movement.getMeasureUID(), false);
				}
			});
		}
	}
}
