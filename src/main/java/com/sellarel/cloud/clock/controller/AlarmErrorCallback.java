package com.sellarel.cloud.clock.controller;

/**
 * Told the text to show once a reminder is saved switched on (when it rings next).
 */
public interface AlarmErrorCallback {
	void onError(String message);
}
