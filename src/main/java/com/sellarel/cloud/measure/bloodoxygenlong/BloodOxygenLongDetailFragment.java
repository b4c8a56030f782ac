/*
 * Shows one long blood-oxygen monitoring. onCreateView reads measureUID from the arguments and
 * loads the record through a BloodOxygenLongManager bound to the current account. It then fills
 * the start time, duration, SpO2 and pulse texts. Without the argument or a matching record, only
 * the no-record text is shown and no chart is built. Otherwise a BloodOxygenLongChart for the same
 * uid loads its data, and its view is added to the chart frame.
 */
package com.sellarel.cloud.measure.bloodoxygenlong;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.util.TimeFormatter;
import com.sellarel.cloud.measure.bloodoxygenlong.chart.BloodOxygenLongChart;
import com.sellarel.cloud.measure.bloodoxygenlong.controller.BloodOxygenLongManager;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.rafy.R;

/**
 * One long blood-oxygen monitoring (argument "measureUID"): when it began and how long it ran,
 * the average, lowest and highest SpO2 and pulse, and the share of the time spent in each SpO2
 * band (BloodOxygenLongChart).
 */
public class BloodOxygenLongDetailFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_oxyl_detail, container, false);
		// Missing arguments are treated like a missing uid rather than failing.
		String measureUid = getArguments() == null ? null : getArguments().getString("measureUID");
		BloodOxygenLongManager manager = new BloodOxygenLongManager();
		// The account has to be set before the query, since the manager reads records of its bound
		// account.
		manager.setAccount(AccountProxy.getInstance().getCurrentAccount());
		BloodOxygenLong record = measureUid == null ? null : manager.queryByMeasureUid(measureUid);
		TextView timeText = (TextView) rootView.findViewById(R.id.measurea_oxyl_detail_time);
		TextView durationText = (TextView) rootView.findViewById(R.id.measurea_oxyl_detail_duration);
		TextView oxygenText = (TextView) rootView.findViewById(R.id.measurea_oxyl_detail_oxygen);
		TextView rateText = (TextView) rootView.findViewById(R.id.measurea_oxyl_detail_rate);
		if (record == null) {
			timeText.setText(R.string.measurea_oxyl_no_record);
			return rootView;
		}
		timeText.setText(DateUtils.formatDateTime(record.getMeasureTime()));
		// The duration from getDuration is divided by 1000 before formatting, so 90000 becomes 90.
		durationText.setText(TimeFormatter.format(record.getDuration(0.0, 255.0) / 1000L));
		// One format string serves both lines, filled in the order average, lowest, highest.
		oxygenText.setText(getString(R.string.measurea_oxyl_detail_values, record.getOxygenAverage(),
				record.getOxygenMin(), record.getOxygenMax()));
		rateText.setText(getString(R.string.measurea_oxyl_detail_values, record.getRateAverage(),
				record.getRateMin(), record.getRateMax()));
		BloodOxygenLongChart chart = new BloodOxygenLongChart(getActivity(), measureUid);
		// loadChartData has to come before buildChart so the built view has data.
		chart.loadChartData();
		((FrameLayout) rootView.findViewById(R.id.measurea_oxyl_detail_chart)).addView(chart.buildChart());
		return rootView;
	}
}
