package com.sellarel.mcloud.event;

import android.content.Context;

import com.sellarel.framework.task.TaskResult;

/**
 * Posted on the default EventBus when a request's answer needs the session handled (a token that
 * is no longer valid, an account logged in elsewhere or deleted): the result and a context.
 */
public class ErrorEvent {

    private Context context;
    private TaskResult error;

    public Context getContext() {
        return context;
    }

    public ErrorEvent setContext(Context context) {
        this.context = context;
        return this;
    }

    public TaskResult getError() {
        return error;
    }

    public ErrorEvent setTaskResult(TaskResult result) {
        this.error = result;
        return this;
    }
}
