/*
 * Sends the access token, the registration id passed as regId and a type through
 * UrlFormatter.idRequest.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

public class IdRequestTask extends BaseCloudTask {

    private String accessToken;
    private String googleToken;
    private Integer type;

    public IdRequestTask(String accessToken, String regId, Integer type) {
        super(0);
        this.googleToken = regId;
        this.accessToken = accessToken;
        this.type = type;
    }

    @Override
    protected TaskResult compute(Void... params) {
        // If the task was cancelled before compute starts, compute returns null and makes no
        // request.
        if (isCancelled()) {
            return null;
        } else {
            return UrlFormatter.getInstance().idRequest(accessToken, googleToken, type);
        }
    }
}
