/*
 * Fills one blood sugar statistics page inherited from StatisticsFragment. refreshData loads
 * statistics for measure states 1 and 2 and, per state, shows the chart and table or an empty hint
 * carrying dayCount. createItemView builds the detail view once and refreshes the highest and
 * lowest readings on each call. initStateColors maps state codes to colors and names from
 * resources, and createCache supplies the account-bound BloodSugarCache as the entity source.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.datacenter.statistics.EntitySource;
import com.sellarel.cloud.datacenter.statistics.StatisticsFragment;
import com.sellarel.cloud.datacenter.statistics.StatisticsItem;
import com.sellarel.cloud.measure.bloodsugar.cache.BloodSugarCache;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.rafy.R;

import java.util.List;

public class BloodSugarStatisticsItemFragment extends StatisticsFragment {
	private View detailLayout;// 详情布局

	private TextView maxEatStateText, maxValueText,// 最高一次的值
			minEatStateText, minValueText,// 最低一次的值
			maxDateText,// 最高值产生时间
			minDateText;// 最低值产生时间


	@Override
	protected void refreshData() {

		// The after-eat section is shown first and then hidden again below when its data is empty.
		afterEatLayout.setVisibility(View.VISIBLE);

		// 血糖饭前的显示
		List<StatisticsItem> aboutBeforeEatDatas = loadStatistics(1);

		// A list counts as empty when its counts add up to zero, so a run of zero-count items
		// still shows the hint.
		if (!isEmpty(aboutBeforeEatDatas)) {
			// 显示详细数据
			beforeEatLayout.setVisibility(View.VISIBLE);
			beforeEatEmptyText.setVisibility(View.GONE);

			bindChart(aboutBeforeEatDatas, beforeEatChartView);
			bindChart(aboutBeforeEatDatas, beforeEatTableView);

		} else {

			beforeEatLayout.setVisibility(View.GONE);
			beforeEatEmptyText.setVisibility(View.VISIBLE);
			beforeEatEmptyText.setText(
					String.format(getString(R.string.no_eat_date_hint), dayCount, getString(R.string.before_eat)));

		}

		// 血糖饭后的显示
		List<StatisticsItem> aboutAfterEatDatas = loadStatistics(2);

		if (!isEmpty(aboutAfterEatDatas)) {

			bindChart(aboutAfterEatDatas, afterEatChartView);
			bindChart(aboutAfterEatDatas, afterEatTableView);
			afterEatLayout.setVisibility(View.VISIBLE);
			afterEatEmptyText.setVisibility(View.GONE);
		} else {// 血糖饭后无数据显示布局

			afterEatEmptyText.setVisibility(View.VISIBLE);
			afterEatLayout.setVisibility(View.GONE);
			afterEatEmptyText.setText(
					String.format(getString(R.string.no_eat_date_hint), dayCount, getString(R.string.after_eat)));
		}
	}

	/**
	 * 判断无数据的连续多条数据是否为0条
	 */
	private boolean isEmpty(List<StatisticsItem> datas) {
		// Sums getCount over all items: counts 0, 2, 0 give 2 and are not empty, while an empty
		// list gives 0 and is.
		boolean result = false;
		int total = 0;
		for (StatisticsItem item : datas) {
			total += item.getCount();
		}

		if (total == 0) {
			result = true;
		}
		return result;
	}

	@Override
	public View createItemView() {
		// The detail view is inflated only once and reused; later calls just refill it.
		if (detailLayout == null) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			detailLayout = inflater.inflate(R.layout.fragment_oxygen_or_ear_or_glu_statistical_item, null);

			detailLayout.findViewById(R.id.ll_bs_max).setVisibility(View.VISIBLE);
			detailLayout.findViewById(R.id.ll_bs_min).setVisibility(View.VISIBLE);

			// 最高值产生时间
			maxDateText = (TextView) detailLayout.findViewById(R.id.statistical_hight_time);
			maxEatStateText = (TextView) detailLayout.findViewById(R.id.tv_bs_max_eat_state);
			maxValueText = (TextView) detailLayout.findViewById(R.id.tv_bs_max_value);
			minDateText = (TextView) detailLayout.findViewById(R.id.statistical_low_time);
			minEatStateText = (TextView) detailLayout.findViewById(R.id.tv_bs_min_eat_state);
			minValueText = (TextView) detailLayout.findViewById(R.id.tv_bs_min_value);
		}

		fillDetails();
		return detailLayout;
	}

	private void fillDetails() {
		maxLayout.setVisibility(View.VISIBLE);
		minLayout.setVisibility(View.VISIBLE);
		// Only maxRecord and its time are checked; the else branch relies on minRecord and its
		// time being set whenever maxRecord's are.
		if (maxRecord == null || ((BloodSugar) maxRecord).getMeasureTime() == null) {
			maxDateText.setText("--");
			minDateText.setText("--");
			maxEatStateText.setText("--");
			maxValueText.setText("--");
			minEatStateText.setText("--");
			minValueText.setText("--");
		} else {
			maxDateText.setText(DateUtils.formatDate(((BloodSugar) maxRecord).getMeasureTime().longValue()));
			minDateText.setText(DateUtils.formatDate(((BloodSugar) minRecord).getMeasureTime().longValue()));
			maxEatStateText.setText(((BloodSugar) maxRecord).getMeasureStateDisplay());
			maxValueText.setText(((BloodSugar) maxRecord).getSugarDisplay() + "");
			minEatStateText.setText(((BloodSugar) minRecord).getMeasureStateDisplay());
			minValueText.setText(((BloodSugar) minRecord).getSugarDisplay() + "");
		}
	}

	@Override
	public void bindTitle(TextView attachTitle) {
		attachTitle.setText(getLabel(R.string.blood_sugar));
	}

	@Override
	public boolean isSupportedType(int type) {
		// Every type except 4 is supported.
		return type != 4;
	}

	@Override
	public EntitySource getEntitySource() {
		return createCache();
	}

	@Override
	public void initStateColors() {
		String[] states = getResources().getStringArray(R.array.bs_state);
		String[] colors = getResources().getStringArray(R.array.bs_state_color);

		BloodSugarModule.getIsDiabetes();

		// Array index i maps to state code i + 1, so states[0] becomes code 1; the colors array
		// must be at least as long as the states array or parseColor's lookup goes out of range.
		for (int i = 0, length = states.length; i < length; i++) {
			stateColors.append(i + 1, Color.parseColor(colors[i]));
			stateNames.append(i + 1, states[i]);

		}

		// With 7 codes and code 4 chosen, code 4 gets normal_color and codes 1 to 3 and 5 to 7 get
		// abnormal_color.
		setStateColors(7, 4);
	}

	private void setStateColors(int total, int measureStateCode) {
		for (int i = 1; i <= total; i++) {
			if (i == measureStateCode) {
				highlightColors.put(measureStateCode, getResources().getColor(R.color.normal_color));
			} else {
				highlightColors.put(i, getResources().getColor(R.color.abnormal_color));
			}
		}
	}

	public BloodSugarCache createCache() {
		BloodSugarCache bloodSugarCache = new BloodSugarCache();
		// The cache is bound to the inherited account before being returned as the entity source.
		bloodSugarCache.setAccountAttached(account);
		return bloodSugarCache;
	}

}
