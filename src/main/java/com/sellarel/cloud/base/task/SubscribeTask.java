/*
 * Fetches the account's subscription list, parses it into items when the error code is 0, and logs
 * how many were received.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.mcloud.network.UrlFormatter;

public class SubscribeTask extends ListRequestTask<Subscribe> {

	private Account account;

	public SubscribeTask(Account account) {
		this.account = account;
	}

	@Override
	protected TaskResult doRequest(Void... params) {
		// Starts as an empty response, so a null account returns it without any request and leaves
		// items unset.
		TaskResult result = new JsonResponse();
		if (account != null) {
			result = UrlFormatter.getInstance().getSubscribeList(account.getAccessToken());
			if (result.getErrorCode() == 0) {
				items = Subscribe.createOrUpdateSubscribeList((JsonResponse) result, account);
				// This is logged under the SubscribeController tag rather than this class's name.
				FrameworkLog.logInfo("SubscribeController", "获取机构号（API）：" + items.size() + "个");
			}
		}

		return result;
	}

}
