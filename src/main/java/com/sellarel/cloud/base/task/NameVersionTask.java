/*
 * Sends a name with a version number to UrlFormatter.requestNameVersion and returns the result as
 * is; the boxed version is passed even when null.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

public class NameVersionTask extends BaseCloudTask {

    private String name;
    private Integer version;

    public NameVersionTask(String name, Integer version) {
	super(0);
	this.name = name;
	this.version = version;
    }
    
    @Override
    protected TaskResult compute(Void... params) {
	return UrlFormatter.getInstance().requestNameVersion(name, version);
    }

}
