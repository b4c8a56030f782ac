package com.sellarel.profile.rx;

import android.content.Context;

import com.sellarel.framework.task.ProgressHandler;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;

/**
 * The subscriber of the guide's requests: shows the given progress while the request runs and
 * dispatches errors as everywhere in the app.
 */
public abstract class QaSubscribe<T> extends ResultDispatchSubscriber<T> {

    public QaSubscribe(Context context, ProgressHandler progress) {
        super(context, progress);
    }
}
