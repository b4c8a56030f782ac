/*
 * Runs a filtered query: compute forwards the name, start and end bounds, status, category and
 * enabled flag to UrlFormatter.filteredQuery unchanged, in constructor order.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

public class FilteredQueryTask extends BaseCloudTask {

    private String name;
    private Integer start;
    private Integer end;
    private Integer status;
    private Integer category;
    private Boolean enabled;

    public FilteredQueryTask(String name, Integer start, Integer end, Integer status, Integer category, Boolean enabled) {
	super(0);
	this.name = name;
	this.start = start;
	this.end = end;
	this.status = status;
	this.category = category;
	this.enabled = enabled;
    }

    @Override
    protected TaskResult compute(Void... params) {
	// The boxed fields may be null; they are passed through without checks.
	return UrlFormatter.getInstance().filteredQuery(name, start, end, status, category, enabled);
    }

}
