package com.sellarel.medication.rx;

import android.content.Context;

import com.sellarel.framework.task.ProgressHandler;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;

/**
 * The subscriber of the medication requests: the result goes to onNext, errors are dispatched as
 * everywhere in the app, and the given progress dialog is shown while the request runs.
 */
public abstract class MedicationSubscriber extends ResultDispatchSubscriber<Object> {

    public MedicationSubscriber(Context context) {
        super(context);
    }

    public MedicationSubscriber(Context context, ProgressHandler handler) {
        super(context, handler);
    }
}
