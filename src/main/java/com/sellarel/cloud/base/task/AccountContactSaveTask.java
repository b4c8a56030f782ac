/*
 * Sends the account's updated details to the server in the task's compute step and, on success,
 * stores a login key for the account.
 */
package com.sellarel.cloud.base.task;

import android.text.TextUtils;

import com.sellarel.AccountManager;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

/**
 * 完善\更新用户基本信息
 */
public class AccountContactSaveTask extends BaseCloudTask {

	private Account account;

	public AccountContactSaveTask(Account account) {
		super(0);
		this.account = account;

	}

	@Override
	protected TaskResult compute(Void... params) {
		JsonResponse response = UrlFormatter.getInstance().updateAccount(account);
		if (response.getErrorCode() == 0) {
			String accoutKey = "";
			// The phone is used when it is non-empty; otherwise the email is saved, whatever its
			// value.
			if (!TextUtils.isEmpty(account.getPhone())) {
				accoutKey = account.getPhone();
			} else {
				accoutKey = account.getEmail();
			}
			AccountManager.getInstance().saveAccountKey(accoutKey);
		}
		return response;
	}
}
