/*
 * Requests the key for one user id with the given access token, returning the server's result
 * unchanged.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseTask;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

public class UserKeyRequestTask extends BaseTask {

	private String accessToken;
	private String userId;

	private String key;

	public UserKeyRequestTask(String accessToken, String userId) {
		super(0);
		this.userId = userId;
		this.accessToken = accessToken;

	}

	@Override
	protected TaskResult compute(Void... params) {
		return UrlFormatter.getInstance().requestUserKey(accessToken, userId, key);
	}
}
