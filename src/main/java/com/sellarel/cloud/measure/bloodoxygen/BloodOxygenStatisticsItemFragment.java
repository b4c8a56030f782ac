/*
 * One period page of blood-oxygen statistics. initStateColors maps state numbers from 1 upward to
 * a color and a name, using two parallel string arrays, and sets fixed colors for the abnormal
 * values 1 to 3. getStatisticsCache returns a new BloodOxygenCache bound to the attached account.
 * createItemView inflates its view once and then, on every call, fills it with the time, oxygen
 * and rate of the highest and lowest records, or "no data" text.
 */
package com.sellarel.cloud.measure.bloodoxygen;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.datacenter.statistics.EntitySource;
import com.sellarel.cloud.datacenter.statistics.StatisticsItemFragment;
import com.sellarel.cloud.measure.bloodoxygen.cache.BloodOxygenCache;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.rafy.R;

/**
 * @description:血氧统计fragment
 */
public class BloodOxygenStatisticsItemFragment extends StatisticsItemFragment {

	private View itemView;
	private TextView maxTimeText;
	private TextView maxValueText;
	private TextView maxRateText;
	private TextView minTimeText;
	private TextView minValueText;
	private TextView minRateText;

	@Override
	public void initStateColors() {
		String[] abnormalMsg = getResources().getStringArray(R.array.oxy_state);
		String[] colors = getResources().getStringArray(R.array.oxy_state_color);
		// States start at 1: array index 0 becomes state 1, index 1 becomes state 2. The colors
		// array must be at least as long as the names array, or colors[i] throws.
		for (int i = 0; i < abnormalMsg.length; i++) {
			int value = i + 1;
			stateColors.put(value, Color.parseColor(colors[i]));
			stateNames.put(value, abnormalMsg[i]);
		}
		// State 1 gets the normal color; states 2 and 3 share the abnormal color.
		abnormalColors.put(1, getResources().getColor(R.color.normal_color));
		abnormalColors.put(2, getResources().getColor(R.color.abnormal_color));
		abnormalColors.put(3, getResources().getColor(R.color.abnormal_color));
	}

	@Override
	public void setTitle(TextView actionTitle) {
		actionTitle.setText(formatTitle(R.string.blood_oxygen));

	}

	@Override
	public boolean isAbnormalLevel(int abnormal) {
		// 异常定义为不等于正常状态(1)
		return abnormal != 1;
	}

	@Override
	public EntitySource getStatisticsCache() {
		return createBloodOxygenCache();
	}

	public BloodOxygenCache createBloodOxygenCache() {

		BloodOxygenCache bloodOxygenCache = new BloodOxygenCache();
		// Each call returns a new cache bound to the current attachedAccount.
		bloodOxygenCache.setAccountAttached(attachedAccount);

		return bloodOxygenCache;
	}

	@Override
	public View createItemView() {
		// The view and its text fields are created only once; later calls reuse them and just
		// refill them.
		if (itemView == null) {
			itemView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_oxygen_or_ear_or_glu_statistical_item, null);

			itemView.findViewById(R.id.ll_oxy_max).setVisibility(View.VISIBLE);
			itemView.findViewById(R.id.ll_oxy_min).setVisibility(View.VISIBLE);

			maxTimeText = (TextView) itemView.findViewById(R.id.statistical_hight_time);
			maxValueText = (TextView) itemView.findViewById(R.id.tv_oxy_max_value);
			maxRateText = (TextView) itemView.findViewById(R.id.tv_oxy_max_rate);
			minTimeText = (TextView) itemView.findViewById(R.id.statistical_low_time);
			minValueText = (TextView) itemView.findViewById(R.id.tv_oxy_min_value);
			minRateText = (TextView) itemView.findViewById(R.id.tv_oxy_min_rate);

		}
		fillViews();
		return itemView;
	}

	private void fillViews() {

		// Only maxRecord is checked. When it has a measure time, minRecord is read without a
		// check, so the two records must be set together.
		if (maxRecord == null || ((BloodOxygen) maxRecord).getMeasureTime() == null) {
			maxTimeText.setText(R.string.stat_no_data);
			minTimeText.setText(R.string.stat_no_data);
			maxValueText.setText(R.string.stat_no_data);
			maxRateText.setText(R.string.stat_no_data);
			minValueText.setText(R.string.stat_no_data);
			minRateText.setText(R.string.stat_no_data);
		} else {
			maxTimeText.setText(DateUtils.formatDateTime(((BloodOxygen) maxRecord).getMeasureTime()));
			minTimeText.setText(DateUtils.formatDateTime(((BloodOxygen) minRecord).getMeasureTime()));
			maxValueText.setText(((BloodOxygen) maxRecord).getOxygen().toString());
			maxRateText.setText(((BloodOxygen) maxRecord).getRate().toString());
			minValueText.setText(((BloodOxygen) minRecord).getOxygen().toString());
			minRateText.setText(((BloodOxygen) minRecord).getRate().toString());
		}
	}
}
