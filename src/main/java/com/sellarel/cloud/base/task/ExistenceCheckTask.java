/*
 * Asks the server whether an entry identified by a name and a key already exists.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

public class ExistenceCheckTask extends BaseCloudTask {

	private String accessToken;
	private String name;
	private String key;

	public ExistenceCheckTask(String accessToken, String name, String key) {
		super(0);
		this.accessToken = accessToken;
		this.name = name;
		this.key = key;
	}

	@Override
	protected TaskResult compute(Void... arg0) {
		return UrlFormatter.getInstance().checkExistence(accessToken, name, key);
	}

	/**
	 * This empty override means the base class's handling of authentication errors is not run for
	 * this task.
	 */
	@Override
	protected void handleAuthError(TaskResult result) {

	}

}
