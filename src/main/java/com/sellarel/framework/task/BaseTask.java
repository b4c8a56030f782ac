/*
 * Runs a subclass's compute step on a background thread and relays each stage to an optional
 * progress handler and listener on the main thread. Before execution the handler is shown at 0 and
 * the listener is told. Progress updates pass their first value to the handler. On completion the
 * handler is set to 100 and dismissed before the listener gets the result; on cancellation it is
 * dismissed and the listener is told instead. Both setters must be called before execute, because
 * onPreExecute reads the fields first.
 */
package com.sellarel.framework.task;

import android.os.AsyncTask;

/**
 * 自定义Task基类，负责进度显示与监听回调。
 */
public abstract class BaseTask extends AsyncTask<Void, Integer, Object> {

    private static final String TAG = "c";

    /**
     * This id is passed back in every listener call, so one listener can tell several tasks apart.
     */
    protected int taskId;

    protected ProgressHandler progress;
    protected TaskListener listener;


    public BaseTask(int taskId) {
        super();
        this.taskId = taskId;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (progress != null) {
            progress.dismiss();
        }

        if (listener != null) {
            listener.onCancelled(taskId);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        finishResult((TaskResult) result);
    }

    /**
     * 任务结束，在主线程上收到结果。
     */
    protected void finishResult(TaskResult result) {

        if (progress != null) {
            progress.setProgress(100);
            progress.dismiss();
        }

        if (listener != null) {
            listener.onPostExecute(taskId, result);
        }

    }

    @Override
    protected void onPreExecute() {

        if (progress != null) {
            progress.show();
            progress.setProgress(0);
        }
        if (listener != null) {
            listener.onPreExecute(taskId);
        }

        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Void... params) {
        return compute(params);
    }

    /**
     * 基于Void，在后台线程中执行请求。
     */
    protected abstract TaskResult compute(Void... params);

    /**
     * 报告当前进度状态
     * 
     * @param values
     *            第一个值为当前进度
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        reportProgress(values);
    }

    protected void reportProgress(Integer... values) {
        if (progress != null) {
            progress.setProgress(values[0]);
        }

    }

    public void setProgressHandler(ProgressHandler progress) {
        this.progress = progress;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

}
