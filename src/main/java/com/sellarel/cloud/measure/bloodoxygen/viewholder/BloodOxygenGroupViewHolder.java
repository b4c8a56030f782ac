/*
 * Fills the head row of a month in the blood-oxygen history from a MeasureStatistical. init looks
 * up the three text views once, and fillFromItem writes the month, the measurement count and the
 * abnormal count as given, ignoring the expanded flag.
 */
package com.sellarel.cloud.measure.bloodoxygen.viewholder;

import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.rafy.R;

/**
 * The head row of a month in the blood-oxygen history: the month, its measurements and how many
 * of them were abnormal.
 */
public class BloodOxygenGroupViewHolder extends BaseViewHolder {

	private TextView monthView;
	private TextView timesView;
	private TextView exceptionsView;

	public BloodOxygenGroupViewHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void init(View view) {
		monthView = (TextView) view.findViewById(R.id.tv_oxygen_group_month);
		timesView = (TextView) view.findViewById(R.id.tv_oxygen_group_times);
		exceptionsView = (TextView) view.findViewById(R.id.tv_oxygen_group_exceptions);
	}

	@Override
	public void fillFromItem(Object item, Object expanded) {
		MeasureStatistical month = (MeasureStatistical) item;
		monthView.setText(month.getMeasureMonth());
		// The counts are strings, so setText shows them as text rather than reading them as
		// resource ids.
		timesView.setText(month.getMeasureSumTimes());
		exceptionsView.setText(month.getMeasureExceptionTimes());
	}
}
