/*
 * Hands a loader's state code and result text back to the caller.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.download;

public interface  ReportCallback {

	public void onResult(int stateCode, String result);
}
