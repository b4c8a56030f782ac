/*
 * Posts a title, content and priority through UrlFormatter.postTitledContent and returns the
 * result unchanged.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

public class TitledContentTask extends BaseCloudTask {
    private String title;
    private String content;
    private Integer priority;

    public TitledContentTask(String title, Integer priority, String content) {
        super(0);
        this.title = title;
        this.content = content;
        this.priority = priority;
    }

    @Override
    protected TaskResult compute(Void... params) {
        // The constructor takes priority before content, but this call passes content before
        // priority.
        return UrlFormatter.getInstance().postTitledContent(title, content, priority);
    }

}
