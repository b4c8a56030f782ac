/*
 * Fills one blood-pressure statistics page: the highest and lowest record of the period, each with
 * its date, pressure pair and rate, and the state colours and names used by the base
 * StatisticsFragment. getEntitySource supplies a BloodPressureCache bound to the page's account.
 * initStateColors reads the unit setting and the colour and name arrays. createItemView inflates
 * the item layout once and refreshes the same view through fillData on later calls.
 */
package com.sellarel.cloud.measure.bloodpressure;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.device.SettingItem;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.statistics.EntitySource;
import com.sellarel.cloud.datacenter.statistics.StatisticsFragment;
import com.sellarel.cloud.measure.bloodpressure.cache.BloodPressureCache;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.rafy.R;

public class BloodPressureStatisticsItemFragment  extends StatisticsFragment {
	
	private TextView highTimeText;
	private TextView maxValueText;
	private TextView maxValueUnit;
	private TextView maxRateText;
	private TextView maxRateUnitText;
	
	private TextView lowTimeText;
	private TextView minValueText;
	private TextView minUnitText;
	private TextView minRateText;
	private TextView minRateUnitText;
	
	private View itemView;
	
	private boolean unitInKpa;

	@Override
	public EntitySource getEntitySource() {
		return newCache();
	}

	@Override
	public void initStateColors() {
		
		 // A missing setting (null) means mmHg. This is read here, so initStateColors must run before
		 // fillData.
		 unitInKpa = MeasureFactory.getSettingValue(SettingItem.BP_UNIT_SWITCH)==null?false:(Boolean) MeasureFactory.getSettingValue(SettingItem.BP_UNIT_SWITCH);
		
		String[] colors = getResources().getStringArray(R.array.bp_state_color);
		String[] names = getResources().getStringArray(R.array.bp_state);
		
		// Array indices 0 and 1 map to states 1 and 2, and indices from 2 map to i + 2, so state 3
		// is skipped; for example, six colours fill keys 1, 2, 4, 5, 6 and 7. The names array must
		// be at least as long as the colours array.
		for (int i = 0; i < colors.length; i++) {
			if(i>=2){
				stateColors.put(i + 2, Color.parseColor(colors[i]));
				stateNames.put(i+2, names[i]);
			}else{
				stateColors.put(i + 1, Color.parseColor(colors[i]));
				stateNames.put(i+1, names[i]);
			}
		}
		
		// States 2 and 4 are highlighted as normal, and states 1, 5, 6 and 7 as abnormal; state 3
		// has no highlight colour.
		highlightColors.put(1, getResources().getColor(R.color.abnormal_color));
		highlightColors.put(2, getResources().getColor(R.color.normal_color));
		highlightColors.put(4, getResources().getColor(R.color.normal_color));
		highlightColors.put(5, getResources().getColor(R.color.abnormal_color));
		highlightColors.put(6, getResources().getColor(R.color.abnormal_color));
		highlightColors.put(7, getResources().getColor(R.color.abnormal_color));
	}

	/**
	 * Binds the cache to the account field held by the base fragment.
	 */
	public BloodPressureCache newCache(){
		BloodPressureCache cache = new BloodPressureCache();
		cache.setAccountAttached(account);
		return cache;
	}
	
	@Override
	public View createItemView() {
		// The first call inflates the view and looks up its text fields; later calls reuse the
		// stored view and only refill it.
		if(itemView!=null){
			fillData();
		}else{
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_oxygen_or_ear_or_glu_statistical_item, null,false);
			// The shared item layout hides the blood-pressure rows unless they are made visible
			// here.
			view.findViewById(R.id.ll_bp_max).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ll_bp_min).setVisibility(View.VISIBLE);
			highTimeText = (TextView) view.findViewById(R.id.statistical_hight_time);
			maxValueText = (TextView) view.findViewById(R.id.tv_stat_bp_max_value);
			maxValueUnit = (TextView) view.findViewById(R.id.tv_stat_bp_max_unit);
			maxRateText = (TextView) view.findViewById(R.id.tv_stat_bp_max_rate);
			maxRateUnitText = (TextView) view.findViewById(R.id.tv_stat_bp_max_tate_unit);
			
			lowTimeText = (TextView) view.findViewById(R.id.statistical_low_time);
			minValueText = (TextView) view.findViewById(R.id.tv_stat_bp_min_value);
			minUnitText = (TextView) view.findViewById(R.id.tv_stat_bp_min_unit);
			minRateText = (TextView) view.findViewById(R.id.tv_stat_bp_min_rate);
			minRateUnitText = (TextView) view.findViewById(R.id.tv_stat_bp_min_tate_unit);
			
			
			// fillData runs before itemView is assigned, which works because the text fields are
			// already set.
			fillData();
			itemView = view;
		}
		return itemView;
	}

	private void fillData() {
		// Only maxRecord and its time are checked. minRecord must exist with a measure time
		// whenever maxRecord does.
		if(maxRecord!=null && ((BloodPressure) maxRecord).getMeasureTime()!=null){
			highTimeText.setText(DateUtils.getDateString(((BloodPressure) maxRecord).getMeasureTime().longValue()));
			lowTimeText.setText(DateUtils.getDateString(((BloodPressure) minRecord).getMeasureTime().longValue()));
			if(unitInKpa){
				// kPa values are passed to bp_value_section as Float; the mmHg branch passes
				// Integer values truncated by intValue, so 120.7 shows as 120.
				maxValueText.setText(getString(R.string.bp_value_section,Float.valueOf(((BloodPressure) maxRecord).getHighKPA()),Float.valueOf(((BloodPressure) maxRecord).getLowKPA())));
				maxValueUnit.setText(((BloodPressure) maxRecord).getPressureUnit(unitInKpa));
				maxRateText.setText(((BloodPressure) maxRecord).getRate()+"");
				maxRateUnitText.setText(R.string.heart_rate_unit);
				minValueText.setText(getString(R.string.bp_value_section,Float.valueOf(((BloodPressure) minRecord).getHighKPA()),Float.valueOf(((BloodPressure) minRecord).getLowKPA())));
				minUnitText.setText(((BloodPressure) minRecord).getPressureUnit(unitInKpa));
				minRateText.setText(((BloodPressure) minRecord).getRate()+"");
				minRateUnitText.setText(R.string.heart_rate_unit);
			}else{
				maxValueText.setText(getString(R.string.bp_value_section,Integer.valueOf(((BloodPressure) maxRecord).getHigh().intValue()),Integer.valueOf(((BloodPressure) maxRecord).getLow().intValue())));
				maxValueUnit.setText(((BloodPressure) maxRecord).getPressureUnit(unitInKpa));
				maxRateText.setText(((BloodPressure) maxRecord).getRate()+"");
				maxRateUnitText.setText(R.string.heart_rate_unit);
				minValueText.setText(getString(R.string.bp_value_section,Integer.valueOf(((BloodPressure) minRecord).getHigh().intValue()),Integer.valueOf(((BloodPressure) minRecord).getLow().intValue())));
				minUnitText.setText(((BloodPressure) minRecord).getPressureUnit(unitInKpa));
				minRateText.setText(((BloodPressure) minRecord).getRate()+"");
				minRateUnitText.setText(R.string.heart_rate_unit);
			}
			
		}else{
			// In the no-data case only the time, value and rate texts are replaced; the unit texts
			// keep their layout text.
			highTimeText.setText(R.string.stat_no_data);
			lowTimeText.setText(R.string.stat_no_data);
			maxValueText.setText(R.string.stat_no_data);
			maxRateText.setText(R.string.stat_no_data);
			minValueText.setText(R.string.stat_no_data);
			minRateText.setText(R.string.stat_no_data);
		}
	}

	@Override
	public void bindTitle(TextView rightText) {

        // The title is the blood pressure label from getLabel.
        rightText.setText(getLabel(R.string.blood_pressure));
    }

	@Override
	public boolean isSupportedType(int type) {
		// Statistic types 2, 3 and 4 are rejected and every other type is accepted.
		return type != 2
				&& type != 3
				&& type != 4;
	}
}
