/*
 * Binds a MeasureStatistical month summary to a group header in the history list. The header shows
 * the month, the total and abnormal counts, the day range, and an arrow that tracks whether the
 * group is expanded. The counts arrive as strings, and one-character values are padded with a
 * leading zero so the columns line up.
 */
package com.sellarel.cloud.measure.bloodsugar.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.util.TimeFormatter;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.rafy.R;

public class BloodSugarHistoryMonthHolder extends BaseViewHolder {

	private TextView monthText;
	private TextView sumTimesText;
	private TextView exceptionTimesText;
	private TextView monthStartText;
	private TextView monthEndText;
	private ImageView orientationIcon;

	public BloodSugarHistoryMonthHolder(View view) {
		super(view);
	}

	@Override
	public void init(View view) {
		monthText = (TextView) view.findViewById(R.id.sugar_history_list_month);
		sumTimesText = (TextView) view.findViewById(R.id.sugar_history_list_sum_times);
		monthStartText = (TextView) view.findViewById(R.id.sugar_history_list_month_start);
		monthEndText = (TextView) view.findViewById(R.id.sugar_history_list_month_end);
		orientationIcon = (ImageView) view.findViewById(R.id.sugar_history_list_orientation);
		exceptionTimesText = (TextView) view.findViewById(R.id.sugar_history_list_exception_times);
	}

	@Override
	public void fillFromItem(Object item, Object selectState) {
		super.fillFromItem(item, selectState);
		// selectState must be a Boolean: a null throws NullPointerException on unboxing, and any
		// other type throws ClassCastException.
		boolean selected = (Boolean) selectState;
		MeasureStatistical measureStatistical = (MeasureStatistical) item;
		String tmp = measureStatistical.getMeasureSumTimes();
		// Padding applies only to one-character counts, so "7" becomes "07" and "12" stays as it
		// is. A null or an empty string is passed to setText unchanged.
		if (tmp != null && tmp.length() == 1) {
			sumTimesText.setText("0" + tmp);
		} else {
			sumTimesText.setText(tmp);
		}
		monthText.setText(measureStatistical.getMeasureMonth());
		tmp = measureStatistical.getMeasureExceptionTimes();
		if (tmp != null && tmp.length() == 1) {
			exceptionTimesText.setText("0" + tmp);
		} else {
			exceptionTimesText.setText(tmp);
		}
		String monthStart = measureStatistical.getMeasureMonthStart();
		String monthEnd = measureStatistical.getMeasureMonthEnd();
		// The start and end values are merged by formatDayRange into one range string that goes
		// into monthStartText.
		monthStartText.setText(TimeFormatter.formatDayRange(monthStart, monthEnd));

		// An expanded group shows the pull-up arrow and a collapsed one the pull-down arrow. This
		// is set on every bind, so a recycled header always shows the right arrow.
		if (selected) {
			orientationIcon.setBackgroundResource(R.drawable.group_ic_pullup);
		} else {
			orientationIcon.setBackgroundResource(R.drawable.group_ic_pulldown);
		}
	}
}
