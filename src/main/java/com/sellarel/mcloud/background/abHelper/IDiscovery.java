package com.sellarel.mcloud.background.abHelper;

import android.content.Context;

import com.sellarel.mcloud.background.DeviceType;

/**
 * Finds devices of a type and reports them to the service handler (12288 found, 1002 searching,
 * 1007 lost).
 */
public interface IDiscovery {

	int init(Context context);

	int uninit(Context context);

	int search(DeviceType type, String filter);

	int research(DeviceType type, String filter);

	int cancel();

	/** True when the filter can be opened directly (an address) without a search. */
	boolean isProbable(String filter);
}
