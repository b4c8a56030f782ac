/*
 * Requests a token from the server for the given access token together with a name, phone and
 * email, returning the server's result as is.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseTask;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

public class TokenRequestTask extends BaseTask {

	private String accessToken;
	private String name;
	private String phone;
	private String email;

	public TokenRequestTask(String accessToken, String name, String phone, String email) {
		super(0);
		this.accessToken = accessToken;
		this.name = name;
		this.phone = phone;
		this.email = email;
	}

	@Override
	protected TaskResult compute(Void... params) {
		return UrlFormatter.getInstance().requestToken(accessToken, name, phone, email);
	}
}
