package com.sellarel.cloud.measure.eartemperature.type;

import android.content.Context;

import com.sellarel.mcloud.rafy.R;

/**
 * The names of the parts of the body a temperature is taken at (EarTemperature.MeasureSection
 * values: 0 ear, 1 mouth, 2 armpit, 3 anus).
 */
public final class EarTemperatureTypes {

	private static final int[] NAMES = { R.string.measurec_et_type_ear, R.string.measurec_et_type_mouth,
			R.string.measurec_et_type_armpit, R.string.measurec_et_type_anus };

	private EarTemperatureTypes() {
	}

	/** The part's name; an unknown value reads as the ear. */
	public static String getTypeName(Context context, int type) {
		return context.getString(NAMES[type >= 0 && type < NAMES.length ? type : 0]);
	}
}
