/*
 * Sends an access token and a resource id to UrlFormatter.twoFieldRequest; BaseCloudTask handles
 * the returned code.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

/**
 * 通用二参数请求
 *
 */
public class TwoFieldRequestTask extends BaseCloudTask {

    private String accessToken;

    private Integer resourceId;

    public TwoFieldRequestTask(String accessToken, Integer resourceId) {
        super(0);
        this.accessToken = accessToken;
        this.resourceId = resourceId;
    }

    @Override
    protected TaskResult compute(Void... card) {
        // resourceId is passed on as an Integer, so a null id reaches the request unchanged.
        return UrlFormatter.getInstance().twoFieldRequest(accessToken, resourceId);
    }

}
