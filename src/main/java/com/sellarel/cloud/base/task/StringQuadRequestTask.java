/*
 * Sends four strings to UrlFormatter.quadRequest in the order the constructor received them.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

public class StringQuadRequestTask extends BaseCloudTask {
    /**
     * These hold accessToken, url, lastTime and topCount in that order; TaskLauncher.startUpload
     * fills the last two with a file path and a type.
     */
    private String quadRequest1, quadRequest2, quadRequest3, quadRequest4;

    public StringQuadRequestTask(String accessToken, String url, String lastTime, String topCount) {
        super(0);
        this.quadRequest1 = accessToken;
        this.quadRequest2 = url;
        this.quadRequest3 = lastTime;
        this.quadRequest4 = topCount;
    }

    @Override
    protected TaskResult compute(Void... card) {
        return UrlFormatter.getInstance().quadRequest(quadRequest1, quadRequest2, quadRequest3, quadRequest4);
    }

}
