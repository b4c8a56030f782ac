/*
 * Cloud task that sends one request through UrlFormatter.booleanRequest with the token, URL,
 * Boolean column and contact id given to its constructor; BaseCloudTask handles the returned code.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

/**
 * 用于接收true或false布尔值的Task
 *
 */
public class BooleanRequestTask extends BaseCloudTask {
    private String rUrl, accessToken, contactId;
    private Boolean pColumn;

    public BooleanRequestTask(String accessToken, String rUrl, Boolean pColumn, String contactId) {
        // Task id 0, as every task in this package uses.
        super(0);
        this.rUrl = rUrl;
        this.accessToken = accessToken;
        this.contactId = contactId;
        this.pColumn = pColumn;
    }

    @Override
    protected TaskResult compute(Void... params) {
        return UrlFormatter.getInstance().booleanRequest(accessToken, rUrl, pColumn, contactId);
    }

}
