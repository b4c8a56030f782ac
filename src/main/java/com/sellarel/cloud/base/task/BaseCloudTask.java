/*
 * Base for cloud request tasks that reacts to the server's result code once a task finishes.
 * finishResult first lets the parent class finish. Then, only while an account is logged in, it
 * passes the result to handleAuthError, which logs out on token or deleted-account codes and locks
 * DaemonManager on any other nonzero code. Finally it maps a few codes to retry, server-error and
 * tip handling. Subclasses supply compute and may override handleAuthError, showServerError,
 * lockDefender or onRetryNeeded.
 */
package com.sellarel.cloud.base.task;

import android.content.Context;
import android.util.Log;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.defender.DaemonManager;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.framework.task.TaskResult;

/**
 * 所有云端网络请求使用的Task这里进行统一的处理， 如果某一个Task与该类处理差异较大，应该单独处理errorCode； <br>
 * <br/>
 * 0:正确<br/>
 * 40001:token过期<br/>
 * 40002、40504:该用户已经被删除<br/>
 */
public abstract class BaseCloudTask extends BaseTask {

    public BaseCloudTask(int taskId) {
        super(taskId);
    }

    @Override
    protected void finishResult(TaskResult result) {

        super.finishResult(result);

        // A task cancelled before it finished skips all code handling below.
        if (isCancelled()) {
            return;
        }

        /**
         * 首先处理tokenError，使得客户端第一时间可以进入tokenError状态，而不是随机的进入。
         */
        try {
            // With no current account this returns from finishResult entirely, so the code switch
            // below is skipped as well, not only the auth handling.
            if (AccountProxy.getInstance().getCurrentAccount() == null)
                return;
            handleAuthError(result);
        } catch (Exception e) {
            // An exception from the account lookup or the auth handling is printed and swallowed,
            // so the code switch still runs.
            e.printStackTrace();
        }

        // This switch still runs after handleAuthError has cancelled the task, because
        // cancellation was only checked earlier. A JsonResponse with code 10005, for example,
        // first locks the defender in handleAuthError and then shows the server error dialog here.
        switch (result.getCode()) {

            case 0:
                break;
            case 10001:
            case 10002:
                onRetryNeeded();
                break;
            case -2:
                break;
            case 10005:
                showServerError();
                break;
            case 10006:
                ErrorDialogManager.showMessageTip(CloudApplication.getInstance().getApplicationContext(), 10006);
                break;

            default:
                break;
        }

    }

    /**
     * 处理token错误及账号被删除的情况，其他错误码锁定防御者。子类可覆写。
     */
    protected void handleAuthError(TaskResult result) {

        if (isCancelled()) {
            return;
        }

        Context context = CloudApplication.getInstance().getApplicationContext();
        if (result instanceof JsonResponse) {

            JsonResponse response = (JsonResponse) result;
            // Code 0 does nothing; every code not listed, including 10001 and 10005, falls through
            // to lockDefender.
            switch (response.getCode()) {
                case 40001:

                    // Cancelling here makes later isCancelled checks, such as those in
                    // showServerError and in subclass finishResult overrides, stop further
                    // handling of this result.
                    cancel(true);

                    AccountProxy.getState().setTokenInvalid(true);
                    AccountProxy.getInstance().logout(context, true);
                    break;

                case 40002:
                case 40504:

                    cancel(true);

                    AccountProxy.getState().setKickedOff(true);
                    AccountProxy.getInstance().logout(context, true);
                    break;

                case 0:
                    break;

                default:
                    lockDefender();
                    break;

            }

        } else {
            Log.w(this.getClass().getSimpleName(), "class cast exception.");
        }
    }

    /**
     * 锁定防御者，暂停有关硬件的操作。
     */
    protected void lockDefender() {
        DaemonManager.getInstance().setLocked(true);
    }

    /**
     * 显示服务器错误提示
     */
    protected void showServerError() {
        if (isCancelled()) {
            return;
        }
        ErrorDialogManager.showErrorDialogWithoutToast(CloudApplication.getInstance().getApplicationContext(), 11, 10005,true);
    }

    /**
     * 需要重试时调用，默认不做处理。
     */
    protected void onRetryNeeded() {
        if (isCancelled()) {
            return;
        }
    }

}
