/*
 * Sends a name with a caller-supplied timestamp to UrlFormatter.requestWithTimestamp and returns
 * the result as is.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

public class TimestampedNameTask extends BaseCloudTask {

	private String name;
	/**
	 * This is a primitive long, so unlike the boxed fields in the other tasks it can never be
	 * null.
	 */
	private long timestamp;

	public TimestampedNameTask(String name, long timestamp) {
		super(0);
		this.name = name;
		this.timestamp = timestamp;
	}

	@Override
	protected TaskResult compute(Void... params) {
		return UrlFormatter.getInstance().requestWithTimestamp(name, timestamp);
	}

}
