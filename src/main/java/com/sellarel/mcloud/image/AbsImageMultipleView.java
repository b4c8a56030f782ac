/*
 * Base view that shows image-upload progress in a CustomUploadDialog and reports failures as a
 * toast. The dialog is built in the constructor, so every progress call finds it, and a cancel is
 * passed to the subclass through onDialogCancel. showProgress sets the title and the progress
 * before it shows the dialog, while updateProgress only refreshes the text and the percent.
 */
package com.sellarel.mcloud.image;

import android.content.Context;
import android.content.DialogInterface;

import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud_framework.R;
import com.sellarel.widget.CustomUploadDialog;

import java.util.List;

public abstract class AbsImageMultipleView<VM> implements MultipleImageContract.MultipleImageView<VM> {

	private Context context;
	private CustomUploadDialog dialog;

	public AbsImageMultipleView(Context context) {
		this.context = context;
		initDialog();
	}


	protected void initDialog() {
		dialog = CustomUploadDialog.create(context);
		// Cancelling the dialog goes to the subclass; this class does not touch the upload itself.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onDialogCancel(dialog);
			}
		});
	}

	@Override
	public void showImages(List<VM> viewModels) {

	}

	protected abstract void onDialogCancel(DialogInterface dialog);

	@Override
	public void showUploadFailed() {
		ToastUtil.show(context, R.string.picture_upload_fail);
	}

	@Override
	public void showProgress(int successCount, int totalCount) {
		dialog.setDialogTitle(R.string.picture_upload_dialog_title);
		updateDialogProgress(successCount, totalCount);
		dialog.show();
	}

	/**
	 * Produces text such as "2 / 5", shown beside the percent.
	 */
	private String formatProgressText(int successCount, int totalCount) {
		return successCount + " / " + totalCount;
	}

	private int calculatePercent(int successCount, int totalCount) {
		// Truncated percent of successes. Example: 1 of 3 gives 0.33333334 * 100, which becomes
		// 33. Because the division is done in float, a total of 0 does not throw. The cap holds
		// the value at 100 when successes exceed the total.
		int result = (int) ((successCount / (totalCount * 1.0f)) * 100);

		return Math.min(result, 100);
	}

	private void updateDialogProgress(int successCount, int totalCount) {
		String progressText = formatProgressText(successCount, totalCount);
		int percent = calculatePercent(successCount, totalCount);

		dialog.updateProgress(percent, progressText);
	}

	@Override
	public void updateProgress(int successCount, int totalCount) {
		updateDialogProgress(successCount, totalCount);
	}


	@Override
	public boolean isDialogShowing() {
		// Returns false when there is no dialog as well as when it is hidden; dismissDialog relies
		// on this check.
		return dialog != null && dialog.isShowing();
	}

	@Override
	public void dismissDialog() {
		if (isDialogShowing()) {
			dialog.dismiss();
		}
	}

}
