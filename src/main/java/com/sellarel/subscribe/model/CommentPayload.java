/*
 * Task result carrying a single comment string, read from the "comment" key.
 */
package com.sellarel.subscribe.model;

import com.google.gson.annotations.SerializedName;
import com.sellarel.framework.task.TaskResult;

/**
 * 留言，没有at别人
 */
public class CommentPayload extends TaskResult {

    @SerializedName("comment")
    protected String comment;

    public String getComment() {
        return comment;
    }
}
