/*
 * Queries by name through UrlFormatter.queryName; compute returns the result as received, without
 * checking the error code.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

public class NameQueryTask extends BaseCloudTask {

    private String name;

    public NameQueryTask(String name) {
	super(0);
	this.name = name;
    }

    @Override
    protected TaskResult compute(Void... params) {
	return UrlFormatter.getInstance().queryName(name);
    }

}
