package com.sellarel.mcloud.rx;

import android.content.Context;

import com.sellarel.framework.task.progress.CustomDialogProgress;

/**
 * A request's subscriber that shows a progress dialog until the answer comes; the answer goes to
 * onResult, failures are dispatched as by {@link ResultDispatchSubscriber}.
 */
public class ProgressSubScribe<T> extends ResultDispatchSubscriber<T> {

    public ProgressSubScribe(Context context) {
        super(context, new CustomDialogProgress(context));
    }

    public ProgressSubScribe(Context context, String message) {
        super(context, new CustomDialogProgress(context, message));
    }

    @Override
    public void onNext(T t) {
        onResult(t);
    }

    /**
     * The answer.
     */
    public void onResult(T result) {
    }
}
