/*
 * Sends account profile data through UrlFormatter.profileUpdate, together with an optional request
 * type and up to two extra strings.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.cloud.base.account.AccountUtils;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

/**
 * 将账号资料同步到服务器的任务。 <br>
 */
public class ProfileUpdateTask2 extends BaseCloudTask {
    private String accessToken;

    private Account account;

    private String extraOne, extraTwo;

    private Integer requestType;

    public ProfileUpdateTask2(String accessToken, Integer requestType, Account account, String... extras) {
        super(0);
        this.accessToken = accessToken;
        this.account = account;
        this.requestType = requestType;
        // Only one or two extras are stored. ("x") sets extraOne to x, and ("x", "y") sets both;
        // zero extras or more than two leave both null.
        switch (extras.length) {
            case 1:
                extraOne = extras[0];
                break;
            case 2:
                extraOne = extras[0];
                extraTwo = extras[1];
                break;
        }
    }

    @Override
    protected TaskResult compute(Void... sitter) {
        String headPortrait = account.getHeadPortRait();
        // A head portrait that AccountUtils.isLocalPath accepts is cleared on the caller's own
        // Account object before sending, so the change remains after the task.
        if (AccountUtils.isLocalPath(headPortrait)) {
            account.setHeadPortRait(null);
        }
        return UrlFormatter.getInstance().profileUpdate(
                accessToken, requestType, account, new String[]{extraOne, extraTwo});
    }

    /**
     * An empty override, so codes 10001 and 10002 trigger nothing for this task.
     */
    @Override
    protected void onRetryNeeded() {

    }
}
