/*
 * Wraps a platform ProgressDialog with an empty title and message; each show creates a new one
 * that is indeterminate and not cancelable.
 */
package com.sellarel.framework.task.progress;

import android.app.ProgressDialog;
import android.content.Context;

import com.sellarel.framework.task.ProgressHandler;

public class SimpleDialogProgress implements ProgressHandler {

	private Context context = null;
	private ProgressDialog dialog = null;
	private CharSequence title = "";
	private CharSequence message = "";

	public SimpleDialogProgress(Context context) {
		this.context = context;
	}

	/**
	 * This is true once show has run, because dismiss does not clear the field.
	 */
	public boolean isShowing() {
		return dialog != null;
	}
	
	@Override
	public void show() {
		dialog = ProgressDialog.show(context, title, message, true, false);
	}

	@Override
	public void dismiss() {
		// Any exception thrown by the dialog here is caught and ignored, and setProgress does the
		// same.
		try {
			if(isShowing()){
				dialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void setProgress(Integer progress) {
		try {
			if (isShowing()) {
				dialog.setProgress(progress);
			}
		} catch (Exception e) {
		}
	}

}
