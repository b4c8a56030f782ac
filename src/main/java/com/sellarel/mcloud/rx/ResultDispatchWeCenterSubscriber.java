/*
 * Shows an optional progress handler in onStart, dismisses it on completion or error, and leaves
 * onNext to subclasses. onError checks handleThrowable, maps the throwable to an error id, posts
 * ids 40001 and 40002 on the default EventBus, checks isErrorHandled, then toasts. Each step that
 * claims the error stops the rest. Unlike its sibling it has no setCallback and no
 * NetworkException logging.
 */
package com.sellarel.mcloud.rx;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.network.exception.ApiException;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.framework.task.ProgressHandler;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.event.ErrorEvent;
import com.sellarel.mcloud.util.ErrorMessages;

import rx.Subscriber;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;

/**
 * Same flow as ResultDispatchSubscriber, but a ApiException supplies both the code and a
 * message, and code -1 shows the server's text as is.
 */
public abstract class ResultDispatchWeCenterSubscriber<T> extends Subscriber<T> {

    private ProgressHandler callback;

    /**
     * Stored as the application context of the constructor argument; used for toasts and as the
     * context of the posted ErrorEvent.
     */
    Context context;

    public ResultDispatchWeCenterSubscriber(Context context) {
        this.context = context.getApplicationContext();
    }

    public ResultDispatchWeCenterSubscriber(Context context, ProgressHandler callback) {
        this(context);
        this.callback = callback;
    }

    private void dismissProgress() {
        if (callback != null) {
            // Handler failures are swallowed so progress UI problems never block completion or
            // error dispatch.
            try {
                callback.dismiss();
            } catch (Exception e) {
            }
        }
    }

    private void showProgress() {
        if (callback != null) {
            try {
                callback.show();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        showProgress();
    }

    @Override
    public void onCompleted() {
        dismissProgress();
        FrameworkLog.logInfo(ResultDispatchWeCenterSubscriber.class.getSimpleName(), "onCompleted");
    }

    @Override
    public void onError(Throwable e) {
        dismissProgress();
        // Stays empty unless the throwable is a ApiException.
        String message = "";
        if (handleThrowable(e)) {
            return;
        }
        // Unmatched throwables keep id 0 and an empty message, so they reach ErrorMessages rather
        // than the raw-text toast.
        int errorId = 0;
        if (e instanceof SocketTimeoutException) {
            errorId = 10006;
        } else if (e instanceof UnknownHostException) {
            errorId = 10001;
        } else if (e instanceof ApiException) {
            errorId = ((ApiException) e).getErrorCode();
            message = ((ApiException) e).getErrorMessage();
        } else if (e instanceof JsonSyntaxException) {
            errorId = 10005;
        }
        if (postSessionEvent(errorId)) {
            return;
        }
        if (isErrorHandled(errorId)) {
            return;
        }
        // Only an ApiException can yield -1, since the other branches set fixed positive ids or 0.
        // An ApiException with code -1 and message "Bad input" toasts that text directly, while
        // code 10005 goes through ErrorMessages. Subclasses can still intercept -1 through the
        // hooks above.
        if (errorId == -1) {
            ToastUtil.show(context, message);
        } else {
            ErrorMessages.showErrorToast(context, errorId);
        }
    }

    public boolean postSessionEvent(int errorId) {
        boolean isPosted = (errorId == 40001 || errorId == 40002);
        if (isPosted) {
            ErrorEvent eventMessage = new ErrorEvent();
            TaskResult res = new TaskResult();
            res.setErrorCode(errorId);
            eventMessage.setContext(context);
            eventMessage.setTaskResult(res);
            EventBus.getDefault().post(eventMessage);
        }
        return isPosted;
    }

    public boolean isErrorHandled(int errorId) {
        return false;
    }

    protected boolean handleThrowable(Throwable e) {
        return false;
    }
}
