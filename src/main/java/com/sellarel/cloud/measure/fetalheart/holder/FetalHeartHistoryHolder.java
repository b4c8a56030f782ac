/*
 * Binds one fetal heart record to a child row of the history list, showing its day, its time of
 * day and its heart rate range. init must run before fillFromItem, which casts the item to
 * FetalHeart.
 */
package com.sellarel.cloud.measure.fetalheart.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.util.TimeFormatter;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.rafy.R;

public class FetalHeartHistoryHolder extends BaseViewHolder {

	private Context context;
	private TextView numberText, dateText, timeText, unitText,gestDayText;

	public FetalHeartHistoryHolder(View itemView) {
		super(itemView);
		// The context comes from the item view and is used only to format the rate string.
		context = itemView.getContext();
	}

	@Override
	public void init(View view) {
		numberText = (TextView) view.findViewById(R.id.tv_fhr_history_list_child_num);
		dateText = (TextView) view.findViewById(R.id.tv_fhr_history_list_child_date);
		timeText = (TextView) view.findViewById(R.id.tv_fhr_history_list_child_time);
		unitText = (TextView) view.findViewById(R.id.tv_fhr_history_list_child_unit);
		gestDayText = (TextView) view.findViewById(R.id.tv_gest_day);
		// The gestational day field is hidden for every row.
		gestDayText.setVisibility(View.GONE);
	}

	@Override
	public void fillFromItem(Object target, Object position) {
		super.fillFromItem(target, position);
		BaseMeasureData item = (BaseMeasureData) target;
		dateText.setText(TimeFormatter.formatDayOfMonth(item.getMeasureTime()));
		timeText.setText(TimeFormatter.formatHourMinute(item.getMeasureTime()));
		FetalHeart input = (FetalHeart) target;
		unitText.setText(R.string.heart_rate_unit);
		// value_section is formatted with the minimum and maximum rate as its two arguments.
		numberText.setText(context.getString(R.string.value_section, input.getRateMin(), input.getRateMax()));
	}

}
