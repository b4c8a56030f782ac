/*
 * Downloads one URL to a given path with ThinDownloadManager, optionally showing a ProgressDialog
 * whose cancel aborts the request and deletes the partial file. Results reach the DownloadCallback
 * as state 0 with the saved path, or -1 with an empty string. download must come first, since it
 * stores the callback, path, dialog and request id that the listener and cancel read. The
 * completed flag links them, so a cancel after completion leaves the file in place.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.download;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;

import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;
import com.sellarel.framework.util.IoUtil;

import java.io.File;

/**
 * 该类仅作为文件下载，内部跟界面存在一定的耦合关系，仅作为可重用的工具类，只负责下载操作。
 * 
 */
public class FileDownloadTask {

	/**
	 * State 0 carries the saved file path; -1 carries an empty string on failure.
	 */
	public interface DownloadCallback {
		void onResult(int state, String content);
	}

	/**
	 * 正在进行的任务ID。
	 */
	private int taskId;

	/**
	 * 文件下载进度条，负责展示当前进度，同时负责监听用户操作。
	 */
	private ProgressDialog progressDialog;
	/**
	 * Deleted by cancel while the download has not completed.
	 */
	private String savePath;

	/**
	 * 是否下载完成
	 */
	private boolean completed;

	private DownloadCallback callback;

	/**
	 * One manager per task; the id it returns is kept in taskId so the completion and progress
	 * handlers ignore other requests.
	 */
	private ThinDownloadManager downloader = new ThinDownloadManager();
	private DownloadStatusListenerV1 listener = new DownloadStatusListenerV1() {

		@Override
		public void onDownloadComplete(DownloadRequest downloadRequest) {
			System.out.println("ok...");
			// Skipped once progress 100 has already reported, and for events whose id differs from
			// taskId.
			if (!completed && taskId == downloadRequest.getDownloadId()) {
				completed = true;
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				notifyResult(downloadRequest.getDestinationURI().getPath());
			}
		}

		@Override
		public void onDownloadFailed(DownloadRequest downloadRequest, int statusCode, String error) {
			// Relies on download having stored a callback; cancel then dismisses the dialog and
			// deletes the partial file.
			callback.onResult(-1, "");
			FileDownloadTask.this.cancel();
		}

		@Override
		public void onProgress(DownloadRequest downloadRequest, long downloadedCount,
				long totalCount, int progress) {
			// Progress 100 counts only when downloadRequest.getDownloadId() equals the stored taskId.
			// completed is set before anything else, so a later cancel() keeps the finished file.
			if (progress == 100 && taskId == downloadRequest.getDownloadId()) {
				completed = true;
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				notifyResult(downloadRequest.getDestinationURI().getPath());
			}
		}

	};

	private void notifyResult(String path) {
		if (callback != null) {
			callback.onResult(0, path);
		}
	}

	public void download(ProgressDialog progressDialog, String url,
			String targetPath, DownloadCallback callback) {
		this.callback = callback;
		this.savePath = targetPath;
		this.progressDialog = progressDialog;
		// Reset so a reused task can again be cancelled and cleaned up.
		this.completed = false;
		File file = new File(targetPath);
		// Parent folders are created first; a bare file name has no parent and skips this.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			DownloadRequest downloadTask = new DownloadRequest(Uri.parse(url))
					.setDestinationURI(Uri.parse(targetPath)).setDownloadContext("downloadFile")
					.setRetryPolicy(new DefaultRetryPolicy()).setStatusListener(listener);
			taskId = downloader.add(downloadTask);
			// The cancel listener is set before show, so dismissing the dialog by cancel routes to
			// cancel().
			if (progressDialog != null) {
				progressDialog.setOnCancelListener(cancelListener);
				progressDialog.show();
			}
		} catch (Exception e) {
			// Errors while building or queuing the request are only printed, and the callback is
			// not invoked.
			e.printStackTrace();
		}

	}

	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			cancel();
		}
	};

	/**
	 * Dismisses any dialog, but only cancels the request and removes savePath while completed is
	 * false.
	 */
	private void cancel() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (!completed) {
			downloader.cancel(taskId);
			IoUtil.deleteFile(savePath);
		}
	}

}
