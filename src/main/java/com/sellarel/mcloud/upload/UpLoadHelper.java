/*
 * Static helpers for media files and uploads: audio path building, queuing a file for upload,
 * lazily re-encoding an image through an Observable, and driving a progress handler from 0 to 100
 * around a task.
 */
package com.sellarel.mcloud.upload;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.ProgressHandler;
import com.sellarel.framework.util.IoUtil;
import com.sellarel.framework.util.StorageUtil;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;
import com.sellarel.mcloud.util.BitmapUtil;

import rx.Observable;
import rx.functions.Func1;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class UpLoadHelper {

	/**
	 * Both prefixes are computed once, when the class is loaded, from the external storage
	 * directory at that moment.
	 */
	public static final String IMAGE_PATH_PREFIX = Environment.getExternalStorageDirectory() + "/sellarel/selector";
	public static final String AUDIO_PATH_PREFIX = Environment.getExternalStorageDirectory() + "/sellarel/audio";

	public static String getAudioFilePath(String fileName) {

		File file = new File(AUDIO_PATH_PREFIX);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Creates the directory when missing. For example, "a.amr" gives external storage +
		// "/sellarel/audio/a.amr".
		return AUDIO_PATH_PREFIX + "/" + fileName;
	}

	public static void queueUpload(Account account, String localFilePath, String fileName) {
		if (TextUtils.isEmpty(localFilePath)) {
			return;
		}
		UploadEntity uploadEntity = new UploadEntity();
		uploadEntity.setBelongAccount(account);
		uploadEntity.setLocalFilePath(localFilePath);
		// A new entity starts with record id -1 and state -1; it is flushed to a fresh UploadCache
		// before UploadManager receives it.
		uploadEntity.setLocalRecordId(-1L);
		uploadEntity.setFileName(fileName);
		uploadEntity.setState(-1);
		uploadEntity.invalidate();

		UploadCache uploadCache = new UploadCache();
		uploadCache.flush(uploadEntity);

		UploadManager.addUploadTask(uploadEntity);
	}

	/**
	 * Re-encodes tempPath as JPEG at quality 80 into sellarel/tmp under fileName, replacing any
	 * file with that name. Yields the new path, or "" if storage is unavailable or any step
	 * throws.
	 */
	public static Observable<String> compressImageAsync(final String tempPath, final String fileName) {
		final String saveDirectory = Environment.getExternalStorageDirectory() + "/sellarel/tmp";
		// The work runs inside map, so nothing touches the disk until the Observable is
		// subscribed, on whatever scheduler the caller chooses.
		return Observable.just(1).map(new Func1<Integer, String>() {
			@Override
			public String call(Integer value) {
				if (!StorageUtil.isExternalStorageAvailable())
					return "";// FIXME: 应该增加空间检查的提示
				// 直接生成文件。
				FileOutputStream fos = null;
				BufferedOutputStream bos = null;
				Bitmap b = null;
				ByteArrayOutputStream baos = null;

				try {
					File file = new File(saveDirectory);
					if (!file.exists()) {
						file.mkdirs();
					}

					// The target file is opened before decoding, so if decoding or compressing
					// throws, an emptied file remains at that path while "" is emitted.
					fos = new FileOutputStream(saveDirectory + "/" + fileName);
					bos = new BufferedOutputStream(fos);
					File oldFile = new File(tempPath);
					b = BitmapUtil.decode(oldFile);
					baos = new ByteArrayOutputStream();
					b.compress(Bitmap.CompressFormat.JPEG, 80, baos);
					bos.write(baos.toByteArray());
					return saveDirectory + "/" + fileName;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The buffered stream closes first so its bytes are flushed into fos;
					// recycling frees the bitmap's pixel memory on every path.
					IoUtil.closeQuietly(bos);
					IoUtil.closeQuietly(fos);
					IoUtil.closeQuietly(baos);

					if (b != null) {
						b.recycle();
					}
				}
				return "";
			}
		});
	}

	/**
	 * 开始一项任务
	 */
	public static void startTask(ProgressHandler callback) {
		// Both methods ignore a null handler; here progress is set to 0 after the handler is
		// shown.
		if (callback != null) {
			callback.show();
			callback.setProgress(0);
		}
	}

	/**
	 * 结束一件任务
	 */
	public static void finishTask(ProgressHandler pHandler) {
		if (pHandler != null) {
			pHandler.setProgress(100);
			pHandler.dismiss();
		}
	}
}
