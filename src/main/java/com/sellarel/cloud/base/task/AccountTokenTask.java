/*
 * Requests the account list for one access token and session type; doRequest forwards both fields
 * to UrlFormatter.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

public class AccountTokenTask extends ListRequestTask<Account> {

	private String accessToken;
	private Integer sessionType;

	public AccountTokenTask(Account account, Integer sessionType) {
		// A null account gives an empty-string token instead of throwing a NullPointerException.
		this.accessToken = account == null ? "" : account.getAccessToken();
		this.sessionType = sessionType;
	}

	public AccountTokenTask(String accessToken, Integer sessionType) {
		this.accessToken = accessToken;
		this.sessionType = sessionType;
	}

	@Override
	protected TaskResult doRequest(Void... params) {
		// items is never filled here; only the raw result is returned.
		return UrlFormatter.getInstance().getAccountList(accessToken, sessionType);
	}

}
