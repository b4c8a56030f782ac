/*
 * Forwards six values, the access token, two string values, a type id and two extras, to
 * UrlFormatter.sixFieldRequest unchanged and in constructor order; BaseCloudTask handles the
 * returned code.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

/**
 * 通用六参数请求
 *
 */
public class SixFieldRequestTask extends BaseCloudTask {

    private String accessToken;

    private String primaryValue;

    private String secondaryValue;

    private String extraOne, extraTwo;

    private Integer typeId;

    public SixFieldRequestTask(String accessToken, String primaryValue, String secondaryValue, Integer typeId,
                               String extraOne, String extraTwo) {
        super(0);
        this.accessToken = accessToken;
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
        this.typeId = typeId;
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;
    }

    @Override
    protected TaskResult compute(Void... card) {
        // The values are passed through with no checks, so nulls reach the request as they are.
        return UrlFormatter.getInstance().sixFieldRequest(accessToken, primaryValue, secondaryValue, typeId, extraOne,
                extraTwo);
    }

}
