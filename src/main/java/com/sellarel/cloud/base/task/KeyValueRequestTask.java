/*
 * Sends a typed key-value request with an extra string and returns the server's result as is.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

public class KeyValueRequestTask extends BaseCloudTask {

	private String accessToken;
	private Integer type;
	private String value;

	private String extra;

	public KeyValueRequestTask(String accessToken, Integer type, String value, String extra) {
		super(0);
		this.accessToken = accessToken;
		this.type = type;
		this.value = value;
		this.extra = extra;
	}

	@Override
	protected TaskResult compute(Void... params) {
		return UrlFormatter.getInstance().requestKeyValue(accessToken, type, value, extra);
	}
}
