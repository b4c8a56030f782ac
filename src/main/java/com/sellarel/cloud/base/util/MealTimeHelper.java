package com.sellarel.cloud.base.util;

import com.sellarel.mcloud.rafy.R;

/**
 * The eight meal periods of a blood-glucose reading (the measure state, 0-7): early morning,
 * fasting, after breakfast, before lunch, after lunch, before dinner, after dinner and bedtime
 * (BloodSugarEvaluator groups 0-1 as fasting, 3 and 5 as before a meal, the rest as after one),
 * and the period a time of day falls in.
 */
public class MealTimeHelper {

	private static final int[] NAMES = { R.string.measurea_meal_time_0, R.string.measurea_meal_time_1,
			R.string.measurea_meal_time_2, R.string.measurea_meal_time_3, R.string.measurea_meal_time_4,
			R.string.measurea_meal_time_5, R.string.measurea_meal_time_6, R.string.measurea_meal_time_7 };

	/** Where each period begins, in minutes after midnight. */
	private static final int[] STARTS = { 0, 5 * 60, 9 * 60, 11 * 60, 13 * 60, 17 * 60, 19 * 60, 21 * 60 };

	/** The period of a time of day given in minutes after midnight. */
	public static int getMealTimeIndex(int minutes) {
		int index = 0;
		for (int i = 0; i < STARTS.length; i++) {
			if (minutes >= STARTS[i]) {
				index = i;
			}
		}
		return index;
	}

	/** The name of a period (a string resource); an unknown period reads as the first. */
	public static int getMealTimeResId(int index) {
		return index >= 0 && index < NAMES.length ? NAMES[index] : NAMES[0];
	}

	/** The name of the period of a time of day given in minutes after midnight. */
	public static int getMealTimeResIdAt(int minutes) {
		return getMealTimeResId(getMealTimeIndex(minutes));
	}
}
