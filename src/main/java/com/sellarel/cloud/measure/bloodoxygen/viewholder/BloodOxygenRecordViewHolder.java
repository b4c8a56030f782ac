/*
 * Fills a row of the blood-oxygen record list. init finds the views, and fillFromItem writes the
 * full date and time, plus SpO2 and pulse through BloodOxygenChildViewHolder.valueOf, and colours
 * both values by the reading's health state.
 */
package com.sellarel.cloud.measure.bloodoxygen.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.rafy.R;

/**
 * A row of the blood-oxygen record list: when, SpO2 and pulse; a reading outside the normal
 * range is shown in the abnormal colour.
 */
public class BloodOxygenRecordViewHolder extends BaseViewHolder {

	/**
	 * Supplied by the caller for the no-value string and the abnormal colour.
	 */
	private final Context context;
	private TextView timeView;
	private TextView oxygenView;
	private TextView rateView;

	public BloodOxygenRecordViewHolder(View itemView, Context context) {
		super(itemView);
		this.context = context;
	}

	@Override
	public void init(View view) {
		timeView = (TextView) view.findViewById(R.id.tv_record_time);
		oxygenView = (TextView) view.findViewById(R.id.tv_record_value1);
		rateView = (TextView) view.findViewById(R.id.tv_record_value2);
	}

	@Override
	public void fillFromItem(Object item) {
		BloodOxygen bloodOxygen = (BloodOxygen) item;
		// The measure time is in seconds and DateUtils takes milliseconds, hence the times 1000.
		timeView.setText(DateUtils.format(bloodOxygen.getMeasureTime() * 1000, "yyyy-MM-dd HH:mm"));
		oxygenView.setText(BloodOxygenChildViewHolder.valueOf(context, bloodOxygen.getOxygen(), "%"));
		rateView.setText(BloodOxygenChildViewHolder.valueOf(context, bloodOxygen.getRate(), ""));
		// The normal colour is taken from the time view, which is never recoloured, so a recycled
		// row that was abnormal returns to normal.
		int color = bloodOxygen.isHealthState() ? timeView.getCurrentTextColor()
				: context.getResources().getColor(R.color.oxygen_abnormal_value);
		oxygenView.setTextColor(color);
		rateView.setTextColor(color);
	}
}
