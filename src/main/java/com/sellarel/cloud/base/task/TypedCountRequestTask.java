/*
 * Sends an access token, a type id and a count to UrlFormatter.typedCountRequest; BaseCloudTask
 * handles the returned code, including logout on token errors.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

public class TypedCountRequestTask extends BaseCloudTask {
    private String accessToken;

    private Integer typeId, count;

    public TypedCountRequestTask(String accessToken, Integer typeId, Integer count) {
        super(0);
        this.accessToken = accessToken;
        this.typeId = typeId;
        this.count = count;
    }

    @Override
    protected TaskResult compute(Void... card) {
        return UrlFormatter.getInstance().typedCountRequest(accessToken, typeId, count);
    }

}
