package com.sellarel.cloud.measure.bloodoxygen.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.rafy.R;

/**
 * A measurement row of a month in the blood-oxygen history: day and time, SpO2 and pulse. The
 * row type is 0 for a healthy reading and 1 for another, shown in the abnormal colour.
 */
public class BloodOxygenChildViewHolder extends BaseViewHolder {

	private TextView timeView;
	private TextView oxygenView;
	private TextView rateView;
	private int normalColor;

	public BloodOxygenChildViewHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void init(View view) {
		timeView = (TextView) view.findViewById(R.id.tv_oxygen_child_time);
		oxygenView = (TextView) view.findViewById(R.id.tv_oxygen_child_oxygen);
		rateView = (TextView) view.findViewById(R.id.tv_oxygen_child_rate);
		normalColor = oxygenView.getCurrentTextColor();
	}

	@Override
	public void fillFromItem(Object item, Object type) {
		BloodOxygen bloodOxygen = (BloodOxygen) item;
		Context context = itemView.getContext();
		timeView.setText(DateUtils.format(bloodOxygen.getMeasureTime() * 1000, "dd HH:mm"));
		oxygenView.setText(valueOf(context, bloodOxygen.getOxygen(), "%"));
		rateView.setText(valueOf(context, bloodOxygen.getRate(), ""));
		int color = Integer.valueOf(1).equals(type) ? context.getResources().getColor(R.color.oxygen_abnormal_value)
				: normalColor;
		oxygenView.setTextColor(color);
		rateView.setTextColor(color);
	}

	/** A reading with its unit, or "--" when there is none. */
	static String valueOf(Context context, Integer value, String unit) {
		return value == null ? context.getString(R.string.no_value) : value + unit;
	}
}
