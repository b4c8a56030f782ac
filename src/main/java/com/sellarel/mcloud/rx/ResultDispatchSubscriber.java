/*
 * Base RxJava subscriber that shows an optional progress handler in onStart, dismisses it on
 * completion or error, and leaves onNext to subclasses. onError runs a fixed chain: the
 * handleThrowable hook, mapping the throwable to an error id, posting session errors on the
 * default EventBus, the isErrorHandled hook, then an error toast. Any stage that claims the error
 * ends the chain.
 */
package com.sellarel.mcloud.rx;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.network.exception.ApiException;
import com.sellarel.framework.network.exception.NetworkException;
import com.sellarel.framework.task.ProgressHandler;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.event.ErrorEvent;
import com.sellarel.mcloud.util.ErrorMessages;

import rx.Subscriber;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;

public abstract class ResultDispatchSubscriber<T> extends Subscriber<T> {

    private ProgressHandler callback;

    /**
     * Holds the application context of the constructor argument, not the argument itself, and is
     * used for toasts and as the context of the posted ErrorEvent.
     */
    Context context;

    public ResultDispatchSubscriber(Context context) {
        this.context = context.getApplicationContext();
    }

    public ResultDispatchSubscriber(Context context, ProgressHandler callback) {
        this(context);
        this.callback = callback;
    }

    public void setCallback(ProgressHandler callback) {
        this.callback = callback;
    }

    private void dismissProgress() {
        if (callback != null) {
            // Handler exceptions are swallowed so a failing progress view never interrupts
            // completion or error dispatch.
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
        FrameworkLog.logInfo(ResultDispatchSubscriber.class.getSimpleName(), "onCompleted");
    }

    @Override
    public void onError(Throwable e) {
        dismissProgress();
        if (handleThrowable(e)) {
            return;
        }
        if (e instanceof NetworkException) {
            NetworkException exception = (NetworkException) e;
            FrameworkLog.logError("network client:", "err message=" + exception.getMessage() + ", error id=" + exception.getMessage());
        }
        // Throwables not matched below keep id 0, which still reaches the toast. For example an
        // UnknownHostException becomes 10001 and, unless isErrorHandled claims it, is shown
        // through ErrorMessages.
        int errorId = 0;
        if (e instanceof SocketTimeoutException) {
            errorId = 10006;
        } else if (e instanceof UnknownHostException) {
            errorId = 10001;
        } else if (e instanceof ApiException) {
            // ApiException supplies its own code, and it is the only branch that can produce the
            // session ids 40001 or 40002.
            errorId = ((ApiException) e).getErrorCode();
        } else if (e instanceof JsonSyntaxException) {
            errorId = 10005;
        }
        if (postSessionEvent(errorId)) {
            return;
        }
        if (isErrorHandled(errorId)) {
            return;
        }
        ErrorMessages.showErrorToast(context, errorId);
    }

    public boolean postSessionEvent(int errorId) {
        // The event carries a TaskResult holding the id; returning true skips the toast.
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
