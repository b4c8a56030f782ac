/*
 * Queues file uploads for the current account and feeds them to a background UploadExecutor that
 * drains the shared mQueue. Upload records are first persisted through UploadCache by the
 * putAttachment methods, which then call start(). start() either creates and starts the executor
 * or, if it is already running, posts one immediate scan; in both cases it ensures a Handler loop
 * that rescans every pollingDuration. Each scan first enqueues path-only records, then resolves
 * other records through their declared table class before enqueuing them. stop() quits the
 * executor and cancels the loop.
 */
package com.sellarel.cloud.upload;

import android.os.Handler;
import android.text.TextUtils;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.IUpoadAttachment;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;
import com.sellarel.mcloud.upload.UploadCache;
import com.sellarel.mcloud.upload.UploadExecutor;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class UploadClient {

	public static final String TAG = "UploadClient";

	/**
	 * Created on the first getInstance() call and reused afterwards.
	 */
	private static UploadClient instance;

	private UploadExecutor executor;

	/**
	 * 队列
	 */
	public BlockingQueue<UploadEntity> mQueue = new LinkedBlockingQueue<UploadEntity>();

	/**
	 * Passed to postDelayed, so it is in milliseconds: 500000 ms is 500 s in verbose mode, and
	 * 300000 ms is 300 s otherwise.
	 */
	private long pollingDuration = FrameworkFlags.verboseMode ? 500000L : 300000L;

	/**
	 * Stays null until initAutoPolling() runs, and is reset to null by stop(); all scheduled scans
	 * run on this handler.
	 */
	private Handler handler = null;

	public static UploadClient getInstance() {
		if (instance == null) {
			instance = new UploadClient();
		}

		return instance;
	}

	/**
	 * Both branches leave the polling loop scheduled; when the executor is already running, the
	 * branch also forces a scan now instead of waiting for the next poll.
	 */
	public void start() {
		if (executor != null && executor.isRunning()) {
			FrameworkLog.logDebug(TAG, "have been initialized");
			// This must come before handler.post, because it creates the handler when stop() has
			// cleared it or it was never set.
			initAutoPolling();
			handler.post(new Runnable() {

				@Override
				public void run() {
					// 处理只有文件地址的数据
					processAttachment();
					final List<UploadEntity> unUploadEntity = UploadCache
							.query(AccountProxy.getInstance().getCurrentAccount(), -1);

					if (unUploadEntity == null) {
						FrameworkLog.logDebug(TAG, "未发现可上传的附件");

					} else {
						FrameworkLog.logDebug(TAG, "本次放入上传队列的个数：" + unUploadEntity.size());
						processAttachment(unUploadEntity);
					}
				}
			});
			return;
		}
		// The executor consumes the same mQueue that the scans fill, so anything enqueued later
		// reaches it.
		executor = new UploadExecutor(mQueue);
		executor.start();
		// 打开轮询
		initAutoPolling();
	}

	private void initAutoPolling() {
		// The null check means the periodic runnable is scheduled at most once until stop() is called.
		if (handler == null) {
			// new Handler() binds to the looper of the calling thread, so the scans run on that
			// thread.
			handler = new Handler();

			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					// 1:处理只有文件地址的数据
					processAttachment();

					// 2:轮询获取附件
					final List<UploadEntity> unUploadEntity = UploadCache
							.query(AccountProxy.getInstance().getCurrentAccount(), -1);
					if (unUploadEntity == null) {
						FrameworkLog.logDebug(TAG, "未发现可上传的附件");
					} else {
						FrameworkLog.logDebug(TAG, "本次放入上传队列的个数：" + unUploadEntity.size());
						processAttachment(unUploadEntity);
					}
					// Rescheduling itself keeps the loop going until stop() removes all callbacks.
					handler.postDelayed(this, pollingDuration);
				}

			};

			handler.removeCallbacks(runnable);
			handler.post(runnable);
		}
	}

	/**
	 * 停止上传工作
	 */
	public void stop() {
		executor.quit();
		if (handler != null) {
			// Passing null removes every pending runnable, which ends the polling loop; nulling
			// the handler lets the next start() build a new one.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * 这里是处理只含有文件地址的数据
	 */
	private void processAttachment() {

		/**
		 * 获取当前账户下只有文件地址的附件信息
		 */
		final List<UploadEntity> unUploadEntity = UploadCache.queryOnlyPath(AccountProxy
				.getInstance().getCurrentAccount(), -1, true);

		if (unUploadEntity == null) {
			FrameworkLog.logDebug(TAG, "只有文件地址的附件==>未发现可上传的附件");
		} else {
			FrameworkLog.logDebug(TAG, "只有文件地址的附件==>本次放入上传队列的个数：" + unUploadEntity.size());

			int count = 0;
			for (UploadEntity attachment : unUploadEntity) {
				mQueue.add(attachment);
				count++;
			}
			FrameworkLog.logDebug(TAG, "只有文件地址的附件==>本次处理了" + unUploadEntity.size() + ",处理成功的数据有:" + count
					+ "个");
		}
	}

	/**
	 * Returns false only for a null or empty list, and true otherwise, even if no entity was
	 * queued. Entities without a declared class are skipped silently.
	 */
	private boolean processAttachment(List<UploadEntity> entityies) {
		if (entityies == null || entityies.size() == 0) {
			return false;
		}
		UploadCache uploadCache = new UploadCache();

		int count = 0;
		for (UploadEntity attachment : entityies) {
			if (attachment == null) {
				continue;
			}
			String declareClazz = null;
			long localRecordId = -1;
			IUpoadAttachment data = null;
			try {
				if (attachment.getDeclareClazz() != null) {
					declareClazz = attachment.getDeclareClazz();
					localRecordId = attachment.getLocalRecordId();
					// 通过反射调用数据表类的静态queryForId方法获取对应记录
					Method method = Class.forName(declareClazz)
							.getDeclaredMethod("queryForId", long.class);

					data = (IUpoadAttachment) method.invoke(null, localRecordId);

					// A missing file name is filled from the record's upload name and saved before
					// queuing, so later scans already see the name.
					if (attachment.getFileName() == null) {
						if (data != null && data.getUploadName() != null) {
							// 附件名字为空
							String fileName = data.getUploadName();
							// 将附件名字插入数据库
							attachment.setFileName(fileName);
							attachment.invalidate();
							uploadCache.flush(attachment);
							FrameworkLog.logDebug(TAG, "使用重新组装的附件名称：" + data.getUploadName());
							// 加入队列
							mQueue.add(attachment);
							count++;
						} else {
							FrameworkLog.logError(TAG, "不能上传该文件,请检查该附件是否存在，并对应的数据是否上传到服务器");
						}
					} else {
						// 如果有了文件名称
						FrameworkLog.logDebug(TAG, "使用已有的文件名上传");
						// 加入执行队列
						mQueue.add(attachment);
						count++;
					}
				}
			} catch (Exception e) {
				// The loop continues with the next entity after logging.
				FrameworkLog.logError(TAG, "error:" + e.getMessage());
			}
		}

		FrameworkLog.logDebug(TAG, "本次处理了" + entityies.size() + ",处理成功的数据有:" + count + "个");
		return true;
	}

	/**
	 * 上传单个文件
	 * 
	 * @param entity
	 *            设备实例
	 * 
	 * @param dataType
	 *            数据类型
	 * @param recordId
	 *            数据类id
	 * @param filePath
	 *            待上传的文件路径
	 * 
	 * @param declareClazz
	 *            对应的数据表，主意使用FullName进行声明
	 * @return 是否新建了上传事件
	 */
	public boolean putAttachment(DeviceType2 entity, int dataType,
			long recordId, String filePath, String declareClazz) {

		// entity is only checked for null, and a null entity returns without triggering start().
		if (entity == null) {
			return false;
		}

		// 首先在表中进行检索
		if (UploadCache.existsForRecord(
				AccountProxy.getInstance().getCurrentAccount(),
				0, recordId)) {
			FrameworkLog.logError(TAG, "检查到上传事件表中存在该条数据的上传记录，不再新建上传事件");
			start();
			return false;
		}
		if (TextUtils.isEmpty(filePath)) {
			FrameworkLog.logError(TAG, "本地对应的地址为空" + recordId + ","
					+ declareClazz);
			start();
			return false;
		}
		FrameworkLog.logDebug(TAG, "上传" + filePath + "==>" + declareClazz);
		UploadEntity model = new UploadEntity();
		model.setBelongAccount(AccountProxy.getInstance().getCurrentAccount());
		model.setType(0);
		model.setLocalFilePath(filePath);
		model.setLocalRecordId(recordId);
		model.setDeclareClazz(declareClazz);
		model.setState(-1);
		model.invalidate();
		FrameworkLog.logDebug(TAG, "将待上传的附件保存到数据库");
		// The record is only persisted, not queued; start() queues it when its scan queries
		// UploadCache for the current account.
		new UploadCache().flush(model);
		start();
		return true;
	}

	/**
	 * 传入 account,fileName,filePath的附件
	 */
	public boolean putAttachment(Account account, String fileName, String filePath) {
		
		if (TextUtils.isEmpty(filePath)) {
			FrameworkLog.logError(TAG, "本地对应的地址为空");
			start();
			return false;
		}

		if (UploadCache.existsForFile(account, fileName, filePath)) {
			FrameworkLog.logError(TAG, "本地记录表中已经存在");
			start();
			return false;
		}

		FrameworkLog.logDebug(TAG, "上传" + filePath);
		UploadEntity model = new UploadEntity();
		model.setBelongAccount(account);
		model.setLocalFilePath(filePath);
		model.setLocalRecordId(-1L);
		model.setFileName(fileName);
		model.setState(-1);
		model.invalidate();
		FrameworkLog.logDebug(TAG, "将待上传的附件保存到数据库");
		new UploadCache().flush(model);
		start();
		return true;
	}

}
