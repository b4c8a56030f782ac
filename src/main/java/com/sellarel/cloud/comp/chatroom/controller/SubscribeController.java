/*
 * Starts subscription requests and keeps a MessageSessionManager as this controller's cache.
 * subscribe runs a SessionListTask built from the session type and Subscribe bean, then passes
 * only the task's result code, with null data, to the optional callback. The controller supplies
 * no list request task of its own.
 */
package com.sellarel.cloud.comp.chatroom.controller;

import com.sellarel.cloud.base.controller.BaseMeasureCacheController;
import com.sellarel.cloud.base.task.ListRequestTask;
import com.sellarel.cloud.base.task.SessionListTask;
import com.sellarel.cloud.comp.chatroom.session.MessageSessionManager;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.dbtable.MessageSession;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;

/**
 * 订阅管理，负责发起订阅请求；本地{@link MessageSession}的缓存由{@link MessageSessionManager}负责。
 */
public class SubscribeController extends BaseMeasureCacheController {
	@Override
	protected DataCache createCache() {
		return createHelper();
	}

	/**
	 * createCache returns whatever this builds.
	 */
	protected MessageSessionManager createHelper() {
		return new MessageSessionManager();
	}

	public void subscribe(int type, Subscribe subscribe, final OnCompleteListener onComplete) {
		SessionListTask task = new SessionListTask(type, subscribe);
		task.setListener(new TaskListener() {
			@Override
			public void onPostExecute(final int resultCode, TaskResult mTaskResult) {
				super.onPostExecute(resultCode, mTaskResult);
				if (onComplete != null) {
					onComplete.onComplete(mTaskResult.getCode(), null);
				}
			}
		});
		task.execute();
	}

	@Override
	protected ListRequestTask<MessageSession> createRequestTask(Object... params) {
		// Returns null for any params.
		return null;
	}

}
