/*
 * Adapts ProgressHandler to a frame-animation dialog that is built on the first show() and reused.
 * Both show and dismiss check isShowing() first, and print rather than propagate any exception the
 * dialog throws. Progress values are ignored.
 */
package com.sellarel.cloud.widget;

import android.app.Dialog;
import android.content.Context;

import com.sellarel.framework.task.ProgressHandler;
import com.sellarel.mcloud.rafy.R;

public class AnimProgress implements ProgressHandler {

	private Context context;
	private Dialog dialog;

	public AnimProgress(Context context) {
		this.context = context;
	}

	@Override
	public void show() {
		if (dialog == null) {
			dialog = FrameAnimationDialog.createAnimationDialog(context,
					R.drawable.baby, R.drawable.baby);
		}
		if (!dialog.isShowing()) {
			try {
				dialog.show();
			} catch (Exception e) {
			    e.printStackTrace();
			}
		}
	}

	@Override
	public void setProgress(Integer integer) {
	}

	@Override
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			    e.printStackTrace();
			}
		}
	}
}
