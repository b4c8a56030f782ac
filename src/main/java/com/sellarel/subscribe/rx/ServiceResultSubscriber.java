/*
 * A generic subscriber type for this module that takes all of its result dispatching from
 * ResultDispatchSubscriber, passing a Context and an optional ProgressHandler straight up.
 */
package com.sellarel.subscribe.rx;

import android.content.Context;

import com.sellarel.framework.task.ProgressHandler;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;

public abstract class ServiceResultSubscriber<T> extends ResultDispatchSubscriber<T> {

    public ServiceResultSubscriber(Context context) {
        super(context);
    }

    public ServiceResultSubscriber(Context context, ProgressHandler progressHandler) {
        super(context, progressHandler);
    }
}
