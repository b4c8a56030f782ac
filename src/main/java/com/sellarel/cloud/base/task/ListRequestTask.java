/*
 * Base for tasks that load a list. Subclasses fill items inside doRequest, and compute, which they
 * cannot override, calls the DataCallback's onLoaded on success. When the task finishes,
 * finishResult runs the cloud code handling, reports onChanged, notifies the separate TaskListener
 * and ends any attached pull-to-refresh animation. Cancellation also ends that animation.
 */
package com.sellarel.cloud.base.task;

import android.util.Log;

import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.bean.BaseDatabaseObject;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.DebugUtils;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;

import java.util.List;

/**
 * 抽象类用于请求列表数据，并通过DataCallback通知数据的加载与变化。<br>
 * 执行任务的过程中保存执行条件:1.依赖于refreshView.
 *
 */
abstract public class ListRequestTask<Item extends BaseDatabaseObject> extends BaseCloudTask {

    /**
     * 数据结果对象的缓存。
     */
    protected List<Item> items;

    /**
     * Receives onLoaded from compute and onChanged from finishResult, both only for result code 0.
     */
    private DataCallback<Item> dataCallback;

    /**
     * Kept apart from the listener set through setListener; only this class's finishResult calls
     * it, passing this task's id.
     */
    private TaskListener taskListener;

    /**
     * 执行任务的过程中可以支持的条件：1.若附着refreshView，那么在progress显示的时候，自动显示下拉刷新。
     */
    private PullToRefreshBase<?> refreshView;

    public ListRequestTask() {
        super(0);
    }

    public void setRefreshView(PullToRefreshBase<?> refreshView) {
        this.refreshView = refreshView;
    }

    @Override
    protected void reportProgress(Integer... progress) {
        super.reportProgress(progress);
        // Starts the pull-to-refresh indicator whenever progress is reported, if a refresh view is
        // attached.
        if (refreshView != null)
            refreshView.setRefreshing();
    }


    @Override
    public void setListener(TaskListener listener) {
        super.setListener(listener);

        DebugUtils
                .warn(false, "如需覆写BaseGetControllerDataTask，考虑是否继承自BaseCloudTask更为合适。");
    }

    @Override
    final protected TaskResult compute(Void... card) {

        TaskResult result = doRequest(card);
        // doRequest must return a non-null result, because its code is read directly.
        if (result.getCode() == 0) {
            // 通知数据已加载
            if (dataCallback != null) {
                // The callback runs while holding this task's lock, so other code synchronizing on
                // the task cannot run alongside it.
                synchronized (this) {
                    dataCallback.onLoaded(items);
                }
            }
        }
        return result;

    }

    @Override
    protected void finishResult(TaskResult result) {

        super.finishResult(result);

        // If the task was cancelled, including by the token or deleted-account handling in the
        // base class, this method notifies neither the callback, the task listener nor the refresh
        // view.
        if (isCancelled()) {
            return;
        }
        if (FrameworkFlags.verboseMode) {
            StringBuffer sb = new StringBuffer("onPostExecute:");
            if (result == null) {
                sb.append("no result");
            } else {
                sb.append(result.getCode() + "," + result.getMessage());
            }
            Log.d("ContactController", sb.toString());
        }

        if (result.getCode() == 0) {
            /**
             * 成功执行任务，告之DataCallback，数据源发生变化。
             */
            if (dataCallback != null) {
                dataCallback.onChanged(items);
            }

        }

        if (taskListener != null)
            taskListener.onPostExecute(taskId, result);

        if (refreshView != null)
            refreshView.onRefreshComplete();

    }

    @Override
    protected void onCancelled() {
        // The refresh view is completed before the parent's cancellation handling runs.
        if (refreshView != null)
            refreshView.onRefreshComplete();
        super.onCancelled();
    }

    /**
     * 请求任务，子类应在其中获取items。
     *
     * @return 请求结果
     */
    abstract protected TaskResult doRequest(Void... card);

    public void setDataCallback(DataCallback<Item> callback) {
        this.dataCallback = callback;
    }

    public void setTaskListener(TaskListener taskLisenter) {
        this.taskListener = taskLisenter;
    }

}
