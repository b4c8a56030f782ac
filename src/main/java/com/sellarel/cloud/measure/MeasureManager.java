/*
 * Lazily creates one shared instance through getInstance; holds no state.
 */
package com.sellarel.cloud.measure;

public class MeasureManager {

	private static MeasureManager instance;

	public static MeasureManager getInstance() {
		if (instance == null)
			instance = new MeasureManager();
		return instance;
	}
}
