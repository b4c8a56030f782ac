/*
 * Loads a TaskResult on a background thread through the support AsyncTaskLoader. Each start of
 * loading forces a fresh load, and stop or reset cancels it. An optional progress handler, set by
 * subclasses, is shown at zero when a load is forced and dismissed once the result is delivered.
 */
package com.sellarel.framework.task;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.sellarel.framework.FrameworkLog;

public abstract class BaseAsyncLoader extends AsyncTaskLoader {

	protected ProgressHandler progress;

	/**
	 * The loader type is raw, so results arrive as Object, and any value that is not a TaskResult
	 * fails this cast.
	 */
	@Override
	public void deliverResult(Object data) {

		dispatchResult((TaskResult) data);
	}

	public BaseAsyncLoader(Context context) {
		super(context);
	}

	@Override
	protected void onStartLoading() {
		FrameworkLog.logDebug("BaseAsyncLoader", "onStartLoading");
		forceLoad();
	}

	@Override
	protected void onStopLoading() {
		FrameworkLog.logDebug("BaseAsyncLoader", "onStopLoading");
		cancelLoad();
	}

	@Override
	protected void onForceLoad() {
		super.onForceLoad();
		if (progress != null) {
			progress.show();
			progress.setProgress(0);
		}

	}

	public void dispatchResult(TaskResult result) {
		super.deliverResult(result);
		FrameworkLog.logDebug("BaseAsyncLoader", "deliverResult");

		if (progress != null) {
			progress.dismiss();
		}

	}

	@Override
	protected void onReset() {
		super.onReset();
		FrameworkLog.logDebug("BaseAsyncLoader", "onReset");
		onStopLoading();
	}

	@Override
	protected void onAbandon() {
		super.onAbandon();
		FrameworkLog.logDebug("BaseAsyncLoader", "onAbandon");
	}
}
