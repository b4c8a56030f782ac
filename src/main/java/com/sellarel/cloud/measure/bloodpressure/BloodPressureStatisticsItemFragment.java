package com.sellarel.cloud.measure.bloodpressure;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.device.SettingItem;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.statistics.EntitySource;
import com.sellarel.cloud.datacenter.statistics.MeasureStatItemFragment2;
import com.sellarel.cloud.measure.bloodpressure.cache.BloodPressureCache;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.rafy.R;

/**
 * One statistics page showing the highest and lowest records with their rates.
 */
public class BloodPressureStatisticsItemFragment  extends MeasureStatItemFragment2 {
	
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
	public EntitySource createCache() {
		return newCache();
	}

	@Override
	public void setupColors() {
		
		 // A missing setting (null) means mmHg. This is read here, so setupColors must run before
		 // fillData.
		 unitInKpa = MeasureFactory.getSettingValue(SettingItem.BP_UNIT_SWITCH)==null?false:(Boolean) MeasureFactory.getSettingValue(SettingItem.BP_UNIT_SWITCH);
		
		String[] colors = getResources().getStringArray(R.array.bp_state_color);
		String[] names = getResources().getStringArray(R.array.bp_state);
		
		// Indices 0 and 1 map to keys 1 and 2. From index 2 on, the key is i + 2, so key 3 is
		// skipped (index 2 maps to 4, index 3 to 5). The names array must be at least as long as
		// colors.
		for (int i = 0; i < colors.length; i++) {
			if(i>=2){
				stateColors.put(i + 2, Color.parseColor(colors[i]));
				stateNames.put(i+2, names[i]);
			}else{
				stateColors.put(i + 1, Color.parseColor(colors[i]));
				stateNames.put(i+1, names[i]);
			}
		}
		
		// Level keys are 1, 2 and 4 to 7, matching the gap at key 3.
		levelColors.put(1, getResources().getColor(R.color.abnormal_color));
		levelColors.put(2, getResources().getColor(R.color.normal_color));
		levelColors.put(4, getResources().getColor(R.color.normal_color));
		levelColors.put(5, getResources().getColor(R.color.abnormal_color));
		levelColors.put(6, getResources().getColor(R.color.abnormal_color));
		levelColors.put(7, getResources().getColor(R.color.abnormal_color));
	}

	public BloodPressureCache newCache(){
		BloodPressureCache cache = new BloodPressureCache();
		cache.setAccountAttached(account);
		return cache;
	}
	
	/**
	 * The first call inflates and caches the view. Later calls refill that same view.
	 */
	@Override
	public View createItemView() {
		if(itemView!=null){
			fillData();
		}else{
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_oxygen_or_ear_or_glu_statistical_item, null,false);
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
			
			
			fillData();
			itemView = view;
		}
		return itemView;
	}

	private void fillData() {
		// Only maxEntity and its time are checked. minEntity must exist with a measure time
		// whenever maxEntity does.
		if(maxEntity!=null && ((BloodPressure) maxEntity).getMeasureTime()!=null){
			highTimeText.setText(DateUtils.getDateString(((BloodPressure) maxEntity).getMeasureTime().longValue()));
			lowTimeText.setText(DateUtils.getDateString(((BloodPressure) minEntity).getMeasureTime().longValue()));
			if(unitInKpa){
				maxValueText.setText(getString(R.string.bp_value_section,Float.valueOf(((BloodPressure) maxEntity).getHighKPA()),Float.valueOf(((BloodPressure) maxEntity).getLowKPA())));
				maxValueUnit.setText(((BloodPressure) maxEntity).getPressureUnit(unitInKpa));
				maxRateText.setText(((BloodPressure) maxEntity).getRate()+"");
				maxRateUnitText.setText(R.string.heart_rate_unit);
				minValueText.setText(getString(R.string.bp_value_section,Float.valueOf(((BloodPressure) minEntity).getHighKPA()),Float.valueOf(((BloodPressure) minEntity).getLowKPA())));
				minUnitText.setText(((BloodPressure) minEntity).getPressureUnit(unitInKpa));
				minRateText.setText(((BloodPressure) minEntity).getRate()+"");
				minRateUnitText.setText(R.string.heart_rate_unit);
			}else{
				// mmHg values are cut to whole numbers by intValue, so 120.7 shows as 120.
				maxValueText.setText(getString(R.string.bp_value_section,Integer.valueOf(((BloodPressure) maxEntity).getHigh().intValue()),Integer.valueOf(((BloodPressure) maxEntity).getLow().intValue())));
				maxValueUnit.setText(((BloodPressure) maxEntity).getPressureUnit(unitInKpa));
				maxRateText.setText(((BloodPressure) maxEntity).getRate()+"");
				maxRateUnitText.setText(R.string.heart_rate_unit);
				minValueText.setText(getString(R.string.bp_value_section,Integer.valueOf(((BloodPressure) minEntity).getHigh().intValue()),Integer.valueOf(((BloodPressure) minEntity).getLow().intValue())));
				minUnitText.setText(((BloodPressure) minEntity).getPressureUnit(unitInKpa));
				minRateText.setText(((BloodPressure) minEntity).getRate()+"");
				minRateUnitText.setText(R.string.heart_rate_unit);
			}
			
		}else{
			// Unit labels keep whatever text they held before.
			highTimeText.setText(R.string.stat_no_data);
			lowTimeText.setText(R.string.stat_no_data);
			maxValueText.setText(R.string.stat_no_data);
			maxRateText.setText(R.string.stat_no_data);
			minValueText.setText(R.string.stat_no_data);
			minRateText.setText(R.string.stat_no_data);
		}
	}

	@Override
	public void setTitle(TextView rightText) {

        rightText.setText(getResString(R.string.blood_pressure));
    }

	@Override
	public boolean isSupportedType(int type) {
		return type != 2
				&& type != 3
				&& type != 4;
	}
}
