/*
 * Maps between fluid ids and names in the pd_fluid string array. Ids are 1-based when reading a
 * name, but indexOfFluid returns the 0-based array position.
 */
package com.sellarel.cloud.measure.extraneal.util;

import com.sellarel.CloudApplication;
import com.sellarel.mcloud.rafy.R;

public class FluidNames {

	public static String getFluidName(int id) {
		CloudApplication application = CloudApplication.getInstance();
		String[] array = application.getResources().getStringArray(
				R.array.pd_fluid);
		// Id 1 reads array[0]. Id 0, negative ids and ids past the array end give "--" instead of
		// throwing.
		int index = id - 1;
		if (index >= 0 && index < array.length) {
			return array[index];
		} else {
			return "--";
		}
	}

	public static int indexOfFluid(String name) {
		CloudApplication application = CloudApplication.getInstance();
		String[] array = application.getResources().getStringArray(
				R.array.pd_fluid);
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}
}
