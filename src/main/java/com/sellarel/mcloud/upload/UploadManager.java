package com.sellarel.mcloud.upload;

import com.sellarel.cloud.upload.UploadClient;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;

/**
 * The app's entry to the upload queue of {@link UploadClient}: starts it once the account is signed
 * in and queues single attachments.
 */
public final class UploadManager {

	private static UploadManager instance;

	private UploadManager() {
	}

	public static synchronized UploadManager getInstance() {
		if (instance == null) {
			instance = new UploadManager();
		}
		return instance;
	}

	/** Starts the upload thread and the scan for the signed-in account's waiting attachments. */
	public void startUpload(Account account) {
		if (account == null) {
			return;
		}
		UploadClient.getInstance().start();
	}

	/** Queues an attachment that is already stored. */
	public static void addUploadTask(UploadEntity entity) {
		if (entity == null) {
			return;
		}
		UploadClient.getInstance().mQueue.add(entity);
		UploadClient.getInstance().start();
	}
}
