package com.sellarel.framework.task;

import android.os.AsyncTask;

/**
 * 自定义Task基类，负责进度显示与监听回调。
 */
public abstract class BaseTask extends AsyncTask<Void, Integer, TaskResult> {

    private static final String TAG = "c";

    protected int taskId;

    protected ProgressHandler progress;
    protected TaskListener listener;


    /**
     * taskId is passed back in every listener callback so one listener can tell tasks apart.
     */
    public BaseTask(int taskId) {
        super();
        this.taskId = taskId;
    }

    @Override
    protected void onCancelled() {
        // On cancel, AsyncTask skips onPostExecute, so the progress display is dismissed here
        // instead.
        super.onCancelled();

        if (progress != null) {
            progress.dismiss();
        }

        if (listener != null) {
            listener.onCancelled(taskId);
        }
    }

    @Override
    protected void onPostExecute(TaskResult result) {

        if (progress != null) {
            // Progress is pushed to 100 and dismissed before the listener sees the result.
            progress.setProgress(100);
            progress.dismiss();
        }

        super.onPostExecute(result);

        if (listener != null) {
            listener.onPostExecute(taskId, result);
        }

    }

    @Override
    protected void onPreExecute() {

        // The display is shown and reset to 0 before the listener is told the task started.
        if (progress != null) {
            progress.show();
            progress.setProgress(0);
        }
        if (listener != null) {
            listener.onPreExecute(taskId);
        }

        super.onPreExecute();
    }

    /**
     * 基于Void
     */
    @Override
    protected abstract TaskResult doInBackground(Void... params);

    /**
     * 报告当前进度状态
     * 
     * @param values
     *            第一个值为当前进度
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        if (progress != null) {
            // Only values[0] is read, so at least one value must be published.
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
