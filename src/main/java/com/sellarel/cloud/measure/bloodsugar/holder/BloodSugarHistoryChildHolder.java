/*
 * Binds one BloodSugar record to a child row in the history list. The row shows the value in mmol
 * and in mg, the day and the time of measurement, the meal-state text, and a red or a normal
 * colour depending on the record's health flag. init looks up the views once, and fillFromItem
 * must run after it because it writes through those fields. The context comes from the row view
 * and is used only to resolve colour resources.
 */
package com.sellarel.cloud.measure.bloodsugar.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.util.TimeFormatter;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.rafy.R;

public class BloodSugarHistoryChildHolder extends BaseViewHolder {

	private Context context;
	private TextView mmolText;
	private TextView dateText;
	private TextView timeText;
	private TextView eatText;
	private TextView unitText;
	private TextView mgText;

	public BloodSugarHistoryChildHolder(View view) {
		super(view);
		// No context is passed in, so the view's own context is used to look up colours later.
		context = view.getContext();
	}

	@Override
	public void init(View view) {
		mmolText = (TextView) view.findViewById(R.id.sugar_history_list_child_mmol);
		dateText = (TextView) view.findViewById(R.id.sugar_history_list_child_date);
		timeText = (TextView) view.findViewById(R.id.sugar_history_list_child_time);
		eatText = (TextView) view.findViewById(R.id.sugar_history_list_child_eat);
		unitText = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_unit);
		mgText = (TextView) view.findViewById(R.id.tv_bs_mg);
	}

	@Override
	public void fillFromItem(Object item, Object type) {
		super.fillFromItem(item, type);
		BloodSugar sugar = (BloodSugar) item;
		// Both value views get the same colour: red for an unhealthy reading, otherwise the usual
		// history value colour. The colour is set on every bind, so a recycled row never keeps the
		// red of an earlier record.
		if(!sugar.isHealthState()){
			mmolText.setTextColor(context.getResources().getColor(R.color.font_abnormal_red));
			mgText.setTextColor(context.getResources().getColor(R.color.font_abnormal_red));
		}else{
			mmolText.setTextColor(context.getResources().getColor(R.color.font_history_high_priority_value));
			mgText.setTextColor(context.getResources().getColor(R.color.font_history_high_priority_value));
		}
		mmolText.setText(sugar.getSugarDisplay());
		// The unit label is always the mmol resource, whatever the record holds.
		unitText.setText(R.string.bs_unit_mmol);
		mgText.setText(sugar.getSugerMgDisplay());
		dateText.setText(TimeFormatter.formatDayOfMonth(sugar.getMeasureTime()));
		timeText.setText(String.format(TimeFormatter.formatHourMinute(sugar.getMeasureTime())));
		// getMeasureStateDisplay yields a resource id, since BloodSugarItemHolder resolves it with
		// getString, so this call uses the setText(int) overload.
		eatText.setText(sugar.getMeasureStateDisplay());
	}

}
