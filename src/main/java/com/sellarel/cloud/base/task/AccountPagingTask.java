/*
 * Fetches one range of an account's contact person list and returns the raw result without parsing
 * it; ContactSyncTask calls the same UrlFormatter method but also stores the contacts.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

public class AccountPagingTask extends BaseCloudTask {
    private Account account;
    private Integer startId, endId;

    public AccountPagingTask(Account account, Integer startId, Integer endId) {
        super(0);
        this.account = account;
        this.startId = startId;
        this.endId = endId;
    }

    @Override
    protected TaskResult compute(Void... params) {
        // The account must be non-null here, since its access token is read before the request.
        return UrlFormatter.getInstance().getContactPersonList(account.getAccessToken(), startId, endId);
    }

}
