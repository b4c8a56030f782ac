package com.sellarel.cloud.clock.controller;

import com.sellarel.mcloud.data.bean.dbtable.Clock;

/**
 * Saves a reminder and registers the alarms again.
 */
public interface AlarmConfig {
	void addOrUpdateClock(Clock clock, AlarmErrorCallback errorCallback);
}
