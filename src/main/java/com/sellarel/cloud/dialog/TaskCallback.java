package com.sellarel.cloud.dialog;

import com.sellarel.framework.task.TaskListener;

/**
 * 任务执行后的回调
 */
public interface TaskCallback {

    /**
     * 任务发生结果后，理应由之回调
     *
     * @param taskListener
     *            TaskListener结果
     */
    @Deprecated
    public void onTaskResult(TaskListener taskListener);

}
