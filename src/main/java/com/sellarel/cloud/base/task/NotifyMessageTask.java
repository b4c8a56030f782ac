/*
 * Fetches up to maxCount notify messages for an account and parses them into items when the error
 * code is 0.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.dbtable.NotifyMessage;
import com.sellarel.mcloud.network.UrlFormatter;

public class NotifyMessageTask extends ListRequestTask<NotifyMessage> {

	/**
	 * The constructor's argument replaces this default in every instance.
	 */
	private int maxCount = Integer.MAX_VALUE;
	private Account account;

	public NotifyMessageTask(Account account, int maxCount) {
		this.account = account;
		this.maxCount = maxCount;
	}

	@Override
	protected TaskResult doRequest(Void... params) {
		// The account must be non-null; the two trailing arguments are always null here.
		TaskResult result = UrlFormatter.getInstance().getNotifyMessageList(account.getAccessToken(), maxCount, null, null);
		if (result.getErrorCode() == 0) {
			items = NotifyMessage.getMessageListByResult((JsonResponse) result, account);
		}
		return result;
	}

}
