/*
 * Sends a name and a limit to UrlFormatter.countByName and returns the result unchanged; compute
 * holds no other logic.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

public class NameCountTask extends BaseCloudTask {

    private String name;
    private Integer limit;

    public NameCountTask(String name, Integer limit) {
	super(0);
	this.name = name;
	this.limit = limit;
    }

    @Override
    protected TaskResult compute(Void... params) {
	return UrlFormatter.getInstance().countByName(name, limit);
    }

}
