/*
 * Sorts one blood sugar reading into a state from 1 to 7 and picks a string resource id with
 * matching advice, returned as a new map with the keys "state" and "suggestion". evaluate first
 * turns the stored measure type into a time category with toTimeCategory, then runs either the
 * diabetic or the non-diabetic threshold ladder. Both ladders share the high cut-offs 16.7 and
 * 33.3 but differ at the low end and in the upper normal bound for categories 1 and 2. The class
 * keeps no state, and every call builds a fresh HashMap.
 */
package com.sellarel.cloud.measure.bloodsugar.evaluation;

import com.sellarel.mcloud.rafy.R;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class BloodSugarEvaluator {

	/**
	 * Tests run in order and the first match wins. This ladder never gives state 1, and 2.8 itself
	 * counts as state 2. Category 0 never reaches a normal branch, so 5.0 in category 0 falls
	 * through to state 5. 7.0 in category 1 is above 6.1 and gives state 5, while in category 2 it
	 * is within 7.7 and gives state 4.
	 */
	private static Map<String, Integer> evaluateNonDiabetic(double bloodSugar, int bloodSugarTimeCategory) {
		Map<String, Integer> targetMap = new HashMap<>();

		if (bloodSugar <= 2.8) {
			targetMap.put("state", 2);
			targetMap.put("suggestion", R.string.no_diabetes_low_sugar);
		} else if (bloodSugar < 3.9) {
			targetMap.put("state", 3);
			targetMap.put("suggestion", R.string.no_diabetes_light_low_sugar);
		} else if (bloodSugarTimeCategory == 1 && bloodSugar <= 6.1) {
			targetMap.put("state", 4);
			targetMap.put("suggestion", R.string.no_diabetes_normal_sugar);
		} else if (bloodSugarTimeCategory == 2 && bloodSugar <= 7.7) {
			targetMap.put("state", 4);
			targetMap.put("suggestion", R.string.no_diabetes_normal_sugar);
		} else if (bloodSugar < 16.7) {
			targetMap.put("state", 5);
			targetMap.put("suggestion", R.string.no_diabetes_light_high_sugar);
		} else if (bloodSugar < 33.3) {
			targetMap.put("state", 6);
			targetMap.put("suggestion", R.string.no_diabetes_over_high_sugar);
		} else {
			targetMap.put("state", 7);
			targetMap.put("suggestion", R.string.no_diabetes_polar_high_sugar);
		}

		return targetMap;
	}

	/**
	 * Here 2.8 exactly is state 2, because state 1 needs a value strictly below 2.8, and 3.9 is
	 * still state 2 (<=). The normal bounds are 7.0 for category 1 and 10.0 for category 2, so 8.5
	 * gives state 4 in category 2 but state 5 in category 1.
	 */
	private static Map<String, Integer> evaluateDiabetic(double bloodSugar, int bloodSugarTimeCategory) {
		Map<String, Integer> targetMap = new HashMap<>();
		if (bloodSugar < 2.8) {
			targetMap.put("state", 1);
			targetMap.put("suggestion", R.string.have_diabetes_polar_low_sugar);
		} else if (bloodSugar <= 3.9) {
			targetMap.put("state", 2);
			targetMap.put("suggestion", R.string.have_diabetes_low_sugar);
		} else if (bloodSugar < 4.4) {
			targetMap.put("state", 3);
			targetMap.put("suggestion", R.string.have_diabetes_flat_low_sugar);
		} else if (bloodSugarTimeCategory == 1 && bloodSugar <= 7.0) {
			targetMap.put("state", 4);
			targetMap.put("suggestion", R.string.have_diabetes_normal_sugar);// 建议
		} else if (bloodSugarTimeCategory == 2 && bloodSugar <= 10.0) {
			targetMap.put("state", 4);
			targetMap.put("suggestion", R.string.have_diabetes_normal_sugar);// 建议
		} else if (bloodSugar < 16.7) {
			targetMap.put("state", 5);
			targetMap.put("suggestion", R.string.have_diabetes_light_high_sugar);
		} else if (bloodSugar < 33.3) {
			targetMap.put("state", 6);
			targetMap.put("suggestion", R.string.have_diabetes_over_high_sugar);
		} else {
			targetMap.put("state", 7);
			targetMap.put("suggestion", R.string.have_diabetes_polar_high_sugar);
		}

		return targetMap;
	}

	/**
	 * <pre>
	 * 血糖评估,返回map包含两个key
	 * "state":值为1到7,说明血糖状态
	 * "suggestion":值为血糖状态对应的建议,具体数据已取自values资源文件中
	 * </pre>
	 * 
	 * @param bloodSugar
	 *            血糖值
	 * @param measureType
	 *            测量类型
	 * @param isDiabetic
	 *            是否糖尿病患者
	 * @return 返回Map
	 */
	public static Map<String, Integer> evaluate(double bloodSugar, int measureType, boolean isDiabetic) {

		// The measure type is translated before any threshold test, so an unrecognised type takes
		// the default category 1 and its normal bound.
		int bloodSugarTimeCategory = toTimeCategory(measureType);

		if (isDiabetic) {// 计算糖尿病患者血糖状态
			return evaluateDiabetic(bloodSugar, bloodSugarTimeCategory);

		} else {// 计算非糖尿病患者血糖状态
			return evaluateNonDiabetic(bloodSugar, bloodSugarTimeCategory);
		}

	}

	/**
	 * 将数据库对应测量时间整数，转化为0,1,2中的一种
	 * 
	 * @param type
	 *            测量时间类型
	 * @return 0、1或2
	 */
	public static int toTimeCategory(int type) {
		// Types 0 and 1 map to 0, types 3 and 5 to 1, and types 2, 4, 6 and 7 to 2. Any other
		// value, including a negative one, falls to the default of 1. In evaluate, category 0
		// never matches a normal range.
		int timeCategory;

		switch (type) {
		case 0:
		case 1:
			timeCategory = 0;
			break;

		case 3:
		case 5:
			timeCategory = 1;
			break;
		case 2:
		case 4:
		case 6:
		case 7:
			timeCategory = 2;
			break;
		default:
			timeCategory = 1;
			break;
		}
		return timeCategory;
	}
}
