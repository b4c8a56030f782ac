/*
 * Binds a month group header of the history list from a MeasureStatistical: the month, the measure
 * total, a day range and an expand arrow. The second fillFromItem argument carries the group's
 * expanded state as a Boolean rather than a position.
 */
package com.sellarel.cloud.measure.fetalheart.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.util.TimeFormatter;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.rafy.R;

public class MonthStatHolder extends BaseViewHolder {

	private ImageView arrowIcon;
	private TextView monthStartText, monthEndText, monthText, sumTimesText;

	public MonthStatHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void init(View view) {
		monthText = (TextView) view.findViewById(R.id.tv_fhr_history_list_month);
		sumTimesText = (TextView) view.findViewById(R.id.tv_fhr_history_list_sum_times);
		monthStartText = (TextView) view.findViewById(R.id.tv_fhr_history_list_month_start);
		monthEndText = (TextView) view.findViewById(R.id.tv_fhr_history_list_month_end);
		arrowIcon = (ImageView) view.findViewById(R.id.tv_fhr_history_list_orientation);

	}

	@Override
	public void fillFromItem(Object target, Object position) {
		super.fillFromItem(target, position);
		boolean isExpand = (Boolean) position;
		MeasureStatistical statistical = ((MeasureStatistical) target);
		String measureSumTimes = statistical.getMeasureSumTimes();
		// A one-character total is padded, so 7 shows as 07; null or longer values are shown as
		// they are.
		if (measureSumTimes != null && measureSumTimes.length() == 1) {
			sumTimesText.setText("0" + measureSumTimes);
		} else {
			sumTimesText.setText(measureSumTimes);
		}
		monthText.setText(statistical.getMeasureMonth());
		statistical.getMeasureExceptionTimes();
		String measureStartText = statistical.getMeasureMonthStart();
		String measureEndText = statistical.getMeasureMonthEnd();
		// The start and end are combined into one day range text shown in monthStartText.
		monthStartText.setText(TimeFormatter.formatDayRange(measureStartText, measureEndText));
		// Expanded groups show the pull-up arrow, and collapsed ones the pull-down arrow.
		if (isExpand) {
			arrowIcon.setBackgroundResource(R.drawable.group_ic_pullup);
		} else {
			arrowIcon.setBackgroundResource(R.drawable.group_ic_pulldown);
		}
	}

}
