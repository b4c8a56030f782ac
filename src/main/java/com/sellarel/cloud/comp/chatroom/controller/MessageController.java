/*
 * Loads, caches and sends the messages of one chat session, which is kept inside the
 * SessionMessageReader cache. switchSession clears the paged items, sets the new session and reads
 * the stored messages. A server request carries a DataQuery and a mode. Its results are flushed
 * into the cache in onLoaded, and onChanged then pages them back in with loadNewer (mode 1) or
 * loadOlder (mode 2). While a mode-1 reload runs, the reloading flag lets onPostLoad notify the
 * registered observer. The static checkContent spaces out sends using one timestamp shared by all
 * instances.
 */
package com.sellarel.cloud.comp.chatroom.controller;

import android.content.Context;
import android.text.TextUtils;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountUtils;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.task.DataCallback;
import com.sellarel.cloud.base.task.ListRequestTask;
import com.sellarel.cloud.base.task.MessageListTask;
import com.sellarel.cloud.base.task.MessageSendTask;
import com.sellarel.cloud.comp.chatroom.session.MessageSessionManager;
import com.sellarel.cloud.comp.chatroom.session.SessionMessageReader;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.framework.data.range.PagingItem;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.data.bean.dbtable.Message;
import com.sellarel.mcloud.data.bean.dbtable.MessageSession;
import com.sellarel.mcloud.rafy.R;

import java.util.List;
import java.util.Observer;

/**
 * 该类用于处理消息的加载、缓存、发送等。
 */
public class MessageController extends CacheController {

	@Override
	protected PagingItem createPagingItem(BasePagingContent t) {
		return toPagingContent((Message) t);
	}

	@Override
	protected DataCache createCache() {
		return createMessageStore();
	}

	/**
	 * This is static, so the 500 ms spacing applies across every controller. A value of 0 means no
	 * content has been checked yet.
	 */
	private static long lastSendTime;
	private Observer observer;
	private boolean reloading = false;

	public MessageController() {
		// Four update intervals in milliseconds, for keys 1 to 4: 5 s, 30 s, 60 s and 30 s.
		setUpdateInterval(1, 5 * 1000);
		setUpdateInterval(2, 30 * 1000);
		setUpdateInterval(3, 60 * 1000);
		setUpdateInterval(4, 30 * 1000);
	}

	/**
	 * 检查发送的消息 content 的有效性
	 * 
	 * @param content
	 * @return 0 表示有效；12302 内容为空，12303 内容只有空白，12301 内容超长，12304 距上次发送不足 500ms
	 */
	public static int checkContent(String content) {
		// Checks run in this order: empty (12302) comes before whitespace-only (12303). The first
		// accepted check only records the time and tests the length.
		if (TextUtils.isEmpty(content)) {
			return 12302;
		} else if (TextUtils.isEmpty(content.trim())) {
			return 12303;
		} else if (lastSendTime == 0) {
			lastSendTime = System.currentTimeMillis();
			if (isLengthAllowed(content))
				return 0;
			else
				return 12301;
		}
		long currentSendTime = System.currentTimeMillis();
		// Example: lastSendTime is 1000 and a call comes at 1300. The gap of 300 ms gives 12304
		// and the time stays at 1000. A call at 1600 gives a gap of 600, so the time becomes 1600
		// and the length is tested. The time is updated even when the result is 12301.
		if (currentSendTime - lastSendTime < 500) {
			return 12304;
		} else {
			lastSendTime = currentSendTime;
			if (isLengthAllowed(content))
				return 0;
			else
				return 12301;
		}
	}

	private static boolean isLengthAllowed(String content) {
		// The text length is measured by AccountUtils.getTextLength and compared with the
		// limit_chat_content integer resource. A length equal to the limit is accepted.
		return AccountUtils.getTextLength(content) <= CloudApplication.getInstance().getApplicationContext()
				.getResources().getInteger(R.integer.limit_chat_content);
	}

	public void setObserver(Observer observer) {
		this.observer = observer;
	}

	public boolean isReloading() {
		return reloading;
	}

	public void setReloading(boolean reloading) {
		this.reloading = reloading;
	}

	/** A refresh asks the server for the messages newer than those held. */
	@Override
	protected Object[] refreshParams() {
		// The second element, 1, sends onChanged down its newer-messages branch.
		return new Object[] {paging.nextNewerQuery(), 1};
	}

	protected SessionMessageReader createMessageStore() {
		return new SessionMessageReader();
	}

	@Override
	protected void onPostLoad() {
		super.onPostLoad();

		// Only loads that happen while the reloading flag is set (the mode-1 branch of onChanged)
		// notify the observer, with this controller as the Observable.
		if (isReloading() && observer != null) {
			observer.update(this, null);
		}
	}

	/**
	 * @param session
	 *            参与会话的两方，
	 */
	public void switchSession(MessageSession session) {
		MessageSession local = ((SessionMessageReader) getCache()).getSession();
		if (local != null) {
			// Opening the session that is already open does nothing and keeps the loaded items.
			// The ids are compared with intValue, so two distinct Integer objects with the same
			// value match. session itself must not be null.
			if (session.getId().intValue() == local.getId().intValue()) {
				return;
			}
		}

		// Items are cleared before the session changes, so messages from the old session are never
		// mixed with the new one.
		clearItems();

		((SessionMessageReader) getCache()).setSession(session);
		loadLocalMessages();
	}

	@Override
	protected boolean loadLocalMessages() {

		// Without an open session, nothing is read and false is returned.
		if (((SessionMessageReader) getCache()).getSession() == null) {
			return false;
		}

		List<Message> messages = ((SessionMessageReader) getCache()).read(new DataQuery<RangeValue>());

		if (messages != null && messages.size() > 0) {
			for (Message message : messages) {
				message.setSession(((SessionMessageReader) getCache()).getSession());
			}
		}
		// The list goes to addNewerItems even when it is null or empty.
		return addNewerItems(messages);
	}

	protected RangeValue toPagingContent(Message message) {
		return new RangeValue(message.getMessageID());
	}

	@Override
	protected ListRequestTask<Message> createRequestTask(Object... params) {
		MessageSession session = ((SessionMessageReader) getCache()).getSession();

		// params must hold a DataQuery at index 0 and an Integer mode at index 1. Otherwise the
		// cast or the index throws.
		DataQuery dataQuery = (DataQuery) params[0];
		int type = (Integer) params[1];

		MessageListTask task = new MessageListTask(getAccount(), session, dataQuery);

		task.setDataCallback(new DataCallback<Message>() {

			@Override
			public void onLoaded(List<Message> results) {
				super.onLoaded(results);

				/*
				 * 加载最新内容成功 则更新当前Session 的 lastMessage 数据
				 */
				MessageSessionManager.updateSessionByAPI(getAccount(), ((SessionMessageReader) getCache()).getSession());

				// Each fetched message gets the current session and is invalidated before the
				// batch is flushed into the cache. That flush is how onChanged's later local reads
				// can see the server data.
				boolean needCancelLoadingMore = (results != null && results.size() > 0);

				if (needCancelLoadingMore) {
					for (Message m : results) {
						m.setSession(((SessionMessageReader) getCache()).getSession());
						m.invalidate();
					}

					((SessionMessageReader) getCache()).flush(results);
				}
			}

			@Override
			public void onChanged(List<Message> results) {
				// Loading is finished before any follow-up read. An empty result, or a mode other
				// than 1 or 2, reads nothing more.
				finishLoading();

				boolean needCancelLoadingMore = (results != null && results.size() > 0);

				if (!needCancelLoadingMore) {
					if (type == 1) {

					}
				} else {
					switch (type) {
					case 1:
						// The flag is raised only around loadNewer and markLastRead, so onPostLoad
						// notifies the observer during this reload only.
						setReloading(true);
						loadNewer();

						// Any exception from markLastRead is printed with printStackTrace. This keeps
						// setReloading(false) reachable.
						try {
							markLastRead();
						} catch (Exception e) {
							e.printStackTrace();
						}

						setReloading(false);
						break;
					case 2:
						loadOlder();
						break;
					}
				}
			}
		});

		return task;
	}

	private void markLastRead() throws Exception {

		List<Message> messages = ((SessionMessageReader) getCache()).snapshot();
		// The newest message is the last element of the snapshot. An empty snapshot makes get(-1)
		// throw, which the caller catches.
		Message message = messages.get(messages.size() - 1);

		MessageSession session = ((SessionMessageReader) getCache()).getSession();

		MessageSessionManager.updateSessionByMessage(getAccount(), session, message);
	}

	@Override
	public List readLocal(DataQuery paging) {

		List<Message> readLocal = ((SessionMessageReader) getCache()).read(paging);

		if (readLocal != null && readLocal.size() > 0) {

			for (Message message : readLocal) {
				message.setSession(((SessionMessageReader) getCache()).getSession());
			}

			// Every message read locally gets the open session attached, and the count is logged
			// together with the query.
			log("readLocalItems<>" + readLocal.size() + "-----------", paging);
		} else {
			log("readLocalItems<>0-----------", paging);
		}
		return readLocal;
	}

	@Override
	public boolean loadNewer() {
		DataQuery nextPaging = paging.nextNewerQuery();

		List<Message> readLocal = readLocal(nextPaging);
		if (readLocal != null && readLocal.size() > 0) {
			int index = readLocal.size() - 1;
			// A trailing divider is dropped. Example: a read of [m1, divider] adds [m1]. A read of
			// [divider] becomes [] and returns false. A null read still goes on to addNewerItems.
			if (readLocal.get(index).isDivider()) {
				readLocal.remove(index);
			}
		}

		if (readLocal != null && readLocal.size() == 0) {
			return false;
		}

		return addNewerItems(readLocal);
	}

	@Override
	public boolean loadOlder() {

		final DataQuery nextPaging = paging.nextOlderQuery();

		List<Message> readLocal = readLocal(nextPaging);
		if (readLocal != null && readLocal.size() > 0) {
			int index = readLocal.size() - 1;
			// This uses the same trailing-divider and empty-list rules as loadNewer, but the items
			// are added on the older side.
			if (readLocal.get(index).isDivider()) {
				readLocal.remove(index);
			}
		}
		if (readLocal != null && readLocal.size() == 0) {
			return false;
		}

		return addOlderItems(readLocal);
	}

	/**
	 * 判断当前是否已经打开一个有效的会话
	 */
	@Override
	public boolean isReady() {
		return super.isReady() && ((SessionMessageReader) getCache()).getSession() != null;
	}

	/**
	 * 发送消息，如果当前没有打开有效的会话，则立即驳回。
	 * 
	 * @param ctx
	 *            当前的Context
	 * 
	 * @param messageType
	 *            消息类型
	 * 
	 * @param content
	 *            消息内容。
	 * 
	 * @param onComplete
	 *            完成回调
	 * @return 是否已发起发送
	 * 
	 */
	public synchronized boolean sendMessage(final Context ctx, final int messageType, final String content,
			final OnCompleteListener onComplete) {
		// The method returns false before building any task when the base controller is not ready
		// or no session is open.
		if (!isReady()) {
			return false;
		}

		final TaskListener taskListener = new TaskListener() {
			@Override
			public void onPostExecute(final int resultCode, TaskResult mTaskResult) {
				super.onPostExecute(resultCode, mTaskResult);
				mTaskResult.getCode();
				// Only the task's result code is forwarded, and the data argument is always null.
				if (onComplete != null) {
					onComplete.onComplete(mTaskResult.getCode(), null);
				}
			}
		};

		MessageSendTask task = new MessageSendTask(getAccount().getAccessToken(),
				((SessionMessageReader) getCache()).getSession(), messageType, content);

		// 设置等待框
		task.setProgressHandler(new CustomDialogProgress(ctx, ctx.getString(R.string.send_load)));
		task.setListener(taskListener);
		task.execute();

		return true;
	}

	public static void sendMessageWithAccount(Context ctx, Account account, String fid, String content,
			Integer type, TaskListener taskListener) {

		// Sends to the given fid using the supplied account's token, without an open session and
		// without a progress dialog. The caller's listener receives the result.
		MessageSendTask mstask = new MessageSendTask(account.getAccessToken(), fid, content, type);
		mstask.setListener(taskListener);
		mstask.execute();
	}

}
