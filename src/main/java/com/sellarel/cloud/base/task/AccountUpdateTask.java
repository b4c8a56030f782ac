/*
 * Sends one account setting update, chosen by type, with its enabled and visible flags.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

public class AccountUpdateTask extends BaseCloudTask {

	private Account account;
	private int type;
	private Boolean enabled;
	private Boolean visible;

	public AccountUpdateTask(Account account, int type, Boolean enabled, Boolean visible) {
		super(0);
		this.account = account;
		this.visible = visible;
		this.enabled = enabled;
		this.type = type;
	}

	@Override
	protected TaskResult compute(Void... params) {

		// A null account sends an empty access token instead of failing.
		return UrlFormatter.getInstance().updateAccountSetting(account == null ? "" : account.getAccessToken(), type, enabled, visible);
	}
}
