/*
 * Sends a single name to UrlFormatter.requestByName and returns the resulting TaskResult without
 * checking its error code.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

public class NameOnlyTask extends BaseCloudTask {

    private String name;

    public NameOnlyTask(String name){
        super(0);
        this.name = name;
    }
    @Override
    protected TaskResult compute(Void... params) {
        return UrlFormatter.getInstance().requestByName(name);
    }

}
