package com.sellarel.mcloud.upload;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;
import com.sellarel.mcloud.network.UrlFormatter;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import com.j256.ormlite.dao.Dao;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.io.File;
import java.sql.SQLException;
import java.util.concurrent.BlockingQueue;

/**
 * The upload thread: takes the queued attachments one by one, sends each file to the server,
 * stores its state and url, and tells the screens through an {@link UploadEvent}.
 */
public class UploadExecutor extends Thread {

	private static final String TAG = "UploadExecutor";

	private final BlockingQueue<UploadEntity> queue;

	private volatile boolean running;

	public UploadExecutor(BlockingQueue<UploadEntity> queue) {
		super(TAG);
		this.queue = queue;
		setDaemon(true);
	}

	@Override
	public synchronized void start() {
		running = true;
		super.start();
	}

	public boolean isRunning() {
		return running && isAlive();
	}

	public void quit() {
		running = false;
		interrupt();
	}

	@Override
	public void run() {
		while (running) {
			UploadEntity entity;
			try {
				entity = queue.take();
			} catch (InterruptedException e) {
				break;
			}
			upload(entity);
		}
		running = false;
	}

	private void upload(UploadEntity entity) {
		if (takenBefore(entity)) {
			// the scans queue each waiting attachment again until it is taken; one pass sends it
			return;
		}
		String fileName = entity.getFileName();
		String path = entity.getLocalFilePath();
		File file = path == null ? null : new File(path);
		if (file == null || !file.isFile() || fileName == null) {
			FrameworkLog.logError(TAG, "no file to upload: " + path);
			finish(entity, UploadEvent.STATUS_FAILED, null);
			return;
		}
		finish(entity, UploadEvent.STATUS_UPLOADING, null);
		// An entry read back from the store holds only its account's id, not the token.
		Account account = entity.getBelongAccount() != null && entity.getBelongAccount().getAccessToken() != null
				? entity.getBelongAccount() : AccountProxy.getInstance().getCurrentAccount();
		JsonResponse response = UrlFormatter.getInstance().putAttachment(
				account == null ? null : account.getAccessToken(), fileName, file);
		JSONObject data = response.getData();
		if (response.getCode() == 0) {
			finish(entity, UploadEvent.STATUS_DONE, data == null ? null : data.optString("url", null));
		} else {
			FrameworkLog.logError(TAG, "upload of " + fileName + " failed: " + response.getMessage());
			finish(entity, UploadEvent.STATUS_FAILED, null);
		}
	}

	/** Whether the stored attachment has left the waiting state since this copy was queued. */
	private static boolean takenBefore(UploadEntity entity) {
		try {
			Dao<UploadEntity, Integer> dao = DatabaseHelper.getInstance().getDao(UploadEntity.class);
			UploadEntity stored = entity.getId() == null ? null : dao.queryForId(entity.getId());
			return stored != null && stored.getState() != -1;
		} catch (SQLException e) {
			return false;
		}
	}

	private void finish(UploadEntity entity, int status, String url) {
		entity.setState(status);
		if (url != null) {
			entity.setUrl(url);
		}
		entity.invalidate();
		new UploadCache().flush(entity);
		EventBus.getDefault().post(new UploadEvent(entity.getFileName(), entity.getLocalFilePath(), status, url));
	}
}
