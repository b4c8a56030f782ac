/*
 * Contract the upload controller uses to drive a screen: control of the progress dialog, a failure
 * notice, and delivery of uploaded items one at a time and as a list.
 */
package com.sellarel.mcloud.image;

import java.util.List;

public interface MultipleImageContract {

	interface MultipleImageView<VM> {
		void showProgress(int successCount, int totalCount);

		void showImages(List<VM> completedItems);

		void addImage(List<VM> viewModels, VM viewModel);

		void showUploadFailed();

		void updateProgress(int successCount, int totalCount);

		boolean isDialogShowing();

		void dismissDialog();
	}
}
