/*
 * Generic ResultDispatchSubscriber base that adds nothing of its own. Its constructors pass the
 * context, and optionally a progress handler, to the parent.
 */
package com.sellarel.cloud.rx;

import android.content.Context;

import com.sellarel.framework.task.ProgressHandler;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;

public abstract class CloudSubscriber<T> extends ResultDispatchSubscriber<T> {

	public CloudSubscriber(Context context) {
		super(context);
	}

	public CloudSubscriber(Context context, ProgressHandler handler) {
		super(context, handler);
	}

}
