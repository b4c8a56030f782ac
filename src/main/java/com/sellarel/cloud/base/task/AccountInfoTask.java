/*
 * Requests the account information for the given access token when the task computes, returning
 * the server's result unchanged.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseTask;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

public class AccountInfoTask extends BaseTask {

	private String accessToken;

	public AccountInfoTask(String accessToken) {
		super(0);
		this.accessToken = accessToken;
	}

	@Override
	protected TaskResult compute(Void... params) {
		return UrlFormatter.getInstance().requestAccountInfo(accessToken);
	}
}
