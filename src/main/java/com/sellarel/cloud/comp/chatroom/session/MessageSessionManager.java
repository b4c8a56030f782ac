/*
 * Keeps each account's chat session rows in the local database and reads and writes them through
 * the ORMLite DAO for MessageSession. Push arrivals go through updateSessionByJpush: it resolves a
 * session type from the two interlocutor ids and finds the local contact or subscription. It then
 * uses findOrCreateSession and saveSession to raise the unread count. API syncs and message reads
 * clear the unread state through updateSessionByAPI and updateSessionByMessage. Rows written here
 * get actionFlag 1000, while the unread, list and find queries leave out rows with actionFlag
 * 1001. Every database method catches SQLException, prints it, and returns null, false or nothing.
 */
package com.sellarel.cloud.comp.chatroom.session;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.CloudApplication;
import com.sellarel.cloud.contact.ContactManager;
import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.cloud.subscribe.store.SubscribeStore;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.dao.BaseAccountDao;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.IChatUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Message;
import com.sellarel.mcloud.data.bean.dbtable.MessageSession;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.mcloud.db.DatabaseHelper;
import com.sellarel.mcloud.rafy.R;

import java.sql.SQLException;
import java.util.List;

/**
 * Nearly all work is done by static helpers that take the account as an argument; only the
 * instance read() relies on the account attached through the base class.
 */
public class MessageSessionManager extends BaseAccountDao<MessageSession> {
	private static final String TAG = "";

	public MessageSessionManager() {

	}

	// ~ ===================================== Select/Delete ========================================
	@Deprecated
	@Override
	public List<MessageSession> read() {

		// An invalid state returns null, the same value returned after an SQL error, so callers
		// cannot tell the two apart.
		if (!isValid()) {
			return null;
		}

		try {
			Dao<MessageSession, Integer> dao = DatabaseHelper.getHelper().getDao(MessageSession.class);
			QueryBuilder<MessageSession, Integer> queryBulder = dao.queryBuilder();
			Where<MessageSession, Integer> where = queryBulder.where();
			where.eq("master_account_id", getAccountAttached().getId());
			// Returns every session of the attached account, whatever its type or actionFlag.
			List<MessageSession> list = dao.query(queryBulder.prepare());
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	// ~ ==================================== 业务协助方法 ===================================================

	/**
	 * 查询用户所有私聊未读消息会话
	 */
	public static List<MessageSession> queryUnreadPersonSessions(Account account) {
		// A null account yields null rather than an empty list.
		if (account == null) {
			return null;
		}
		try {
			Dao<MessageSession, Integer> dao = DatabaseHelper.getHelper().getDao(MessageSession.class);
			QueryBuilder<MessageSession, Integer> queryBulder = dao.queryBuilder();
			// The four conditions are joined by a single AND: this account, private type 4096, the
			// new-message flag set, and actionFlag not 1001.
			Where<MessageSession, Integer> where = queryBulder.where();

			where.and(where.eq("master_account_id", account.getId()), where.eq("sessionType", 4096),
					where.eq("hasNewMsg", true), where.ne("actionFlag", 1001));
			return dao.query(queryBulder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查询用户所有群聊（健康群，通知群）未读消息会话
	 */
	private static List<MessageSession> queryUnreadSessionsByInterlocutor(Account account, IChat chat, int sessionType) {
		// Callers must pass a non-null account and chat; queryUnreadSessions checks both before
		// calling.
		try {
			// Takes the first part of the converted interlocutor id and appends ",%" for a LIKE
			// prefix match. For example, a first part of "12" gives "12,%", which matches "12,7"
			// but not "123,7" or a bare "12".
			String interlocutorId = IChatUtil.convertInterlocutorId(chat.getIChatInterlocutorId()).get(0) + ",%";
			Dao<MessageSession, Integer> dao = DatabaseHelper.getHelper().getDao(MessageSession.class);
			QueryBuilder<MessageSession, Integer> queryBulder = dao.queryBuilder();
			Where<MessageSession, Integer> where = queryBulder.where();
			where.and(where.eq("master_account_id", account.getId()), where.like("interlocutor_id", interlocutorId),
					where.eq("sessionType", sessionType), where.eq("hasNewMsg", true), where.ne("actionFlag", 1001));
			return dao.query(queryBulder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取所有未读会话
	 */
	public static List<MessageSession> queryUnreadSessions(Account account, IChat chat, int sessionType) {
		if (account == null) {
			return null;
		}
		// Type 4096 ignores the chat and returns all private unread sessions. Types 4097 and 4098
		// need a chat to build the prefix match. Any other type returns null.
		switch (sessionType) {
		case 4096:
			return queryUnreadPersonSessions(account);
		case 4097:
		case 4098:
			if (chat == null) {
				return null;
			}
			return queryUnreadSessionsByInterlocutor(account, chat, sessionType);
		default:
			return null;
		}
	}

	/**
	 * Both arguments are unboxed for the comparisons, so neither may be null. For example, (0, 55)
	 * gives 4096, (8, 55) gives 4098, (8, 0) gives 4097, and (0, 0) gives -1.
	 */
	public static int resolveSessionType(Long interlocutorId, Long interlocutorServerId) {
		if (interlocutorId == 0 && interlocutorServerId != 0) {
			return 4096;
		}
		if (interlocutorId != 0 && interlocutorServerId != 0) {
			return 4098;
		}
		if (interlocutorId != 0 && interlocutorServerId == 0) {
			return 4097;
		}
		return -1;
	}

	/**
	 * 通过Jpush上行更新session,本地无会话创建会话
	 * 
	 * @return 是否更新成功，true 则更新完成，false 则暂未更新。
	 */
	public static boolean updateSessionByJpush(final Account account, final Long interlocutorId, final Long interlocutorServerId) {
		if (account == null) {
			return false;
		}
		// For type 4098 or -1, no session is written, yet the method still returns true at the
		// end.
		int sessionType = resolveSessionType(interlocutorId, interlocutorServerId);

		IChat chat = null;
		String chatLogo = null;
		MessageSession messageSession = null;
		switch (sessionType) {
		case 4096:
			// 寻找本地联系人
			chat = ContactPersonDao.findByContactId(account, interlocutorServerId.longValue());
			if (chat == null) {

				// 刷新最新联系人列表，完成后重新更新会话
				((ContactPersonController) ContactManager.getInstance().getCacheController()).refresh(null, null, new TaskListener() {

					@Override
					public void onPostExecute(int type, TaskResult result) {
						super.onPostExecute(type, result);
						if (result.getErrorCode() == 0) {
							updateSessionByJpush(account, interlocutorId, interlocutorServerId);
						}
					}
				});
				return false;
			}
			chatLogo = ((ContactPerson) chat).getHeadPortraits();
			messageSession = findOrCreateSession(account, chat, sessionType);
			messageSession.setActionFlag(1000);
			break;
		case 4097:
			// 会话id对应的对象
			chat = SubscribeStore.findSubscribe(account, interlocutorId.longValue());
			if (chat == null) {
				if (FrameworkFlags.verboseMode) {
					ToastUtil.show(CloudApplication.getInstance().getApplicationContext(), MessageSessionManager.class.getSimpleName() + "$updateSessionByJpush()：未查找到本地机构号列表，此次推送消息被丢失。");
				}
				// The error is always logged, and the toast appears only in verbose mode. Here
				// false means the push is dropped, because no retry is scheduled.
				FrameworkLog.logError(MessageSessionManager.class.getSimpleName(), MessageSessionManager.class.getSimpleName() + "$updateSessionByJpush()：未查找到本地机构号列表，此次推送消息被丢失。");
				return false;
			}
			chatLogo = ((Subscribe) chat).getHeadPortrait();
			messageSession = findOrCreateSession(account, chat, sessionType);
			messageSession.setActionFlag(1000);
			break;
		case 4098:
			FrameworkLog.logWarn(TAG, "接收到群组管理员对联系人发送的消息推送.");
			break;
		}
		if (messageSession != null) {
			// Each push adds one to the unread count. The last-message time is the local clock at
			// arrival, not a time taken from the message.
			messageSession.setNewMsgCount(messageSession.getNewMsgCount() + 1);
			messageSession.setNewMsgArrived(true);
			messageSession.setSessionLastMsgTime(System.currentTimeMillis());
			messageSession.setBelongAccount(account);
			messageSession.setiChatObject(chat);
			// The stored ids, title and logo are refreshed from the chat object, so they follow
			// any changes to the contact or subscription.
			messageSession.setForeignLocalId(chat.getIChatInterlocutorId());
			messageSession.setForeignServerId(chat.getIChatInterlocutorIdServer());
			messageSession.setSessionTitle(chat.getIChatDisplayName());
			messageSession.setSessionLogo(chatLogo);
			// createOrUpdate writes the row whether findOrCreateSession returned an existing
			// session or a newly created one.
			saveSession(messageSession);
		}
		return true;
	}

	/**
	 * 通过API上行更新session
	 */
	public static void updateSessionByAPI(Account account, MessageSession messageSession) {
		FrameworkLog.logVerbose(TAG, "updateSessionByAPI");
		if (messageSession == null) {
			return;
		}

		// An API sync counts as having read the session, so the unread flag and count are cleared
		// and actionFlag is set to 1000.
		messageSession.setNewMsgArrived(false);
		messageSession.setNewMsgCount(0);
		messageSession.setActionFlag(1000);
		saveSession(messageSession);
	}

	/**
	 * 恢复会话
	 */
	public static void restoreSession(Account account, MessageSession messageSession) {
		// IChat Object不能为空,且只有对象在本地存在时，才能恢复Session
		if (messageSession.getiChatObject() == null || messageSession.getSessionType() == null) {
			return;
		}
		// Unboxing is safe here because a null session type already returned above.
		int sessionType = messageSession.getSessionType();
		IChat chat = null;
		boolean canExcute;
		switch (sessionType) {
		case 4096:
			// 寻找到对应的IChat对象
			ContactPerson contactPerson = (ContactPerson) messageSession.getiChatObject();

			// A contact without a local id is looked up again by its contact id. If it is not
			// found, nothing is restored.
			if (contactPerson.getId() == null) {
				chat = ContactPersonDao.findByContactId(account, contactPerson.getContactPersonID().intValue());
			} else {
				chat = contactPerson;
			}
			if (chat == null) {
				canExcute = false;
			} else {
				canExcute = true;
			}
			break;
		// Other session types reuse the stored chat object as is.
		default:
			canExcute = true;
			chat = messageSession.getiChatObject();
			break;
		}

		if (!canExcute) {
			return;
		}

		// The snapshot is merged into the row matching this interlocutor, account and type, or
		// into a new row. The unread state, last time and last content are copied over, and
		// actionFlag 1000 with stateFlag 1 makes it visible again to queries that skip 1001.
		MessageSession _messageSession = findOrCreateSession(account, chat, sessionType);
		_messageSession.setSessionLogo(chat.getIChatHeadPortrait());
		_messageSession.setSessionTitle(chat.getIChatDisplayName());
		_messageSession.setBelongAccount(account);
		_messageSession.setNewMsgArrived(messageSession.getNewMsgArrived());
		_messageSession.setNewMsgCount(messageSession.getNewMsgCount());
		_messageSession.setSessionLastMsgTime(messageSession.getSessionLastMsgTime());
		_messageSession.setSessionLastMsgContent(messageSession.getSessionLastMsgContent());
		_messageSession.setiChatObject(chat);
		_messageSession.setForeignLocalId(chat.getIChatInterlocutorId());
		_messageSession.setForeignServerId(chat.getIChatInterlocutorIdServer());
		_messageSession.setActionFlag(1000);
		_messageSession.setStateFlag(1);
		_messageSession.setSessionType(sessionType);
		_messageSession.invalidate();
		saveSession(_messageSession);
	}

	/**
	 * 删除用户会话
	 */
	public static void deleteSession(Account account, MessageSession messageSession) {
		// 1.使用账户Id
		if (account == null) {
			return;
		}

		// Only a row that matches both the account and the session id is deleted, so a session id
		// from another account removes nothing.
		try {
			Dao<MessageSession, Integer> dao = DatabaseHelper.getHelper().getDao(MessageSession.class);
			DeleteBuilder<MessageSession, Integer> deleteBuilder = dao.deleteBuilder();

			Where<MessageSession, Integer> where = deleteBuilder.where();
			where.eq("master_account_id", account.getId());
			where.and();
			// 根据Id 删除
			where.eq("id", messageSession.getId());
			deleteBuilder.setWhere(where);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除用户会话
	 * 
	 * @return 找到并删除会话时为true
	 */
	public static boolean deleteSessionByChat(Account account, IChat chat) {
		// findSession skips rows with actionFlag 1001, so such rows are neither deleted nor
		// reported here.
		MessageSession messageSession = findSession(account, chat);
		if (messageSession != null) {
			deleteSession(account, messageSession);
			return true;
		}
		return false;
	}

	/**
	 * 查询用户的会话
	 * 
	 * @return 按照时间排序
	 */
	public static List<MessageSession> querySessionsByType(Account account, int type) {
		if (account == null) {
			return null;
		}
		try {
			Dao<MessageSession, Integer> dao = DatabaseHelper.getHelper().getDao(MessageSession.class);
			QueryBuilder<MessageSession, Integer> queryBuilder = dao.queryBuilder();
			// Sessions are listed newest first. Rows with no last-message time are left out, so a
			// session just created by findOrCreateSession appears only after a message time is
			// set.
			queryBuilder.orderBy("sessionLastMsgTime", false);
			Where<MessageSession, Integer> where = queryBuilder.where();
			where.eq("master_account_id", account.getId());
			where.and();
			where.eq("sessionType", type);
			where.and();
			where.ne("actionFlag", 1001);
			where.and();
			where.isNotNull("sessionLastMsgTime");
			List<MessageSession> list = dao.query(queryBuilder.prepare());
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据IChat 的InterlocutorId 寻找本地MessageSession。
	 */
	public static MessageSession findSession(Account account, IChat chat) {
		if (account == null || chat == null) {
			return null;
		}

		MessageSession retSession = null;
		try {
			Dao<MessageSession, Integer> dao = DatabaseHelper.getHelper().getDao(MessageSession.class);
			QueryBuilder<MessageSession, Integer> queryBuilder = dao.queryBuilder();
			// Matches on interlocutor and account but not on session type. If several rows match,
			// the first one returned is used.
			Where<MessageSession, Integer> where = queryBuilder.where();
			where.eq("interlocutor_id", chat.getIChatInterlocutorId());
			where.and();
			where.eq("master_account_id", account.getId());
			where.and();
			where.ne("actionFlag", 1001);
			List<MessageSession> list = dao.query(queryBuilder.prepare());
			if (list != null && list.size() > 0) {
				retSession = list.get(0);

				// 存储延时加载数据。
				retSession.setBelongAccount(account);
				retSession.setiChatObject(chat);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return retSession;
	}

	/**
	 * 根据对应IChat 在特定账号下寻找会话，找不到则创建会话。
	 */
	public static MessageSession findOrCreateSession(Account account, IChat chat, int chatType) {
		if (account == null || chat == null) {
			return null;
		}
		try {
			Dao<MessageSession, Integer> dao = DatabaseHelper.getHelper().getDao(MessageSession.class);
			QueryBuilder<MessageSession, Integer> queryBuilder = dao.queryBuilder();
			// Unlike findSession, this query includes session type and does not skip actionFlag
			// 1001, so a hidden session is returned as it stands.
			Where<MessageSession, Integer> where = queryBuilder.where();
			where.eq("interlocutor_id", chat.getIChatInterlocutorId());
			where.and();
			where.eq("master_account_id", account.getId());
			where.and();
			where.eq("sessionType", chatType);
			MessageSession messageSession = dao.queryForFirst(queryBuilder.prepare());
			if (messageSession == null) {
				// Types 4096 and 4098 cast the chat to ContactPerson and type 4097 casts it to
				// Subscribe, so a chat of another class throws ClassCastException. A new row gets
				// actionFlag 1000, zero unread and a creation time, but no title or last-message
				// time.
				switch (chatType) {
				case 4096:
					ContactPerson contactPerson = (ContactPerson) chat;
					MessageSession _contactSession = new MessageSession();
					_contactSession.setActionFlag(1000);
					_contactSession.setiChatObject(contactPerson);
					_contactSession.setSessionLogo(contactPerson.getIChatHeadPortrait());
					_contactSession.setForeignLocalId(chat.getIChatInterlocutorId());
					_contactSession.setForeignServerId(chat.getIChatInterlocutorIdServer());
					_contactSession.setBelongAccount(account);
					_contactSession.setSessionCreateTime(System.currentTimeMillis());
					_contactSession.setNewMsgArrived(false);
					_contactSession.setNewMsgCount(0);
					_contactSession.setSessionType(4096);
					dao.create(_contactSession);
					break;
				case 4097:
					Subscribe subscribe = (Subscribe) chat;
					MessageSession _healthSession = new MessageSession();
					_healthSession.setActionFlag(1000);
					_healthSession.setiChatObject(subscribe);
					_healthSession.setSessionLogo(subscribe.getIChatHeadPortrait());
					_healthSession.setForeignLocalId(chat.getIChatInterlocutorId());
					_healthSession.setForeignServerId(chat.getIChatInterlocutorIdServer());
					_healthSession.setBelongAccount(account);
					_healthSession.setSessionCreateTime(System.currentTimeMillis());
					_healthSession.setNewMsgArrived(false);
					_healthSession.setSessionType(4097);
					_healthSession.setNewMsgCount(0);
					dao.create(_healthSession);
					break;
				case 4098:
					ContactPerson contactPerson2 = (ContactPerson) chat;
					MessageSession _noticeSession = new MessageSession();
					_noticeSession.setActionFlag(1000);
					_noticeSession.setiChatObject(contactPerson2);
					_noticeSession.setSessionLogo(contactPerson2.getIChatHeadPortrait());
					_noticeSession.setForeignLocalId(chat.getIChatInterlocutorId());
					_noticeSession.setForeignServerId(chat.getIChatInterlocutorIdServer());
					_noticeSession.setBelongAccount(account);
					_noticeSession.setSessionCreateTime(System.currentTimeMillis());
					_noticeSession.setNewMsgArrived(false);
					_noticeSession.setNewMsgCount(0);
					_noticeSession.setSessionType(4098);
					dao.create(_noticeSession);
					break;
				}
				// The stored row is read back instead of returning the object just built, so the
				// caller gets it through the same path as an existing row.
				return findOrCreateSession(account, chat, chatType);
			} else {
				// 存储延时加载数据。
				messageSession.setBelongAccount(account);
				messageSession.setiChatObject(chat);
				// The logo and title are refreshed from the chat in memory only; they reach the
				// database when the caller saves the session.
				messageSession.setSessionLogo(chat.getIChatHeadPortrait());
				messageSession.setSessionTitle(chat.getIChatDisplayName());
				return messageSession;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 存储会话
	 */
	public static void saveSession(MessageSession messageSession) {
		try {
			Dao<MessageSession, Integer> dao = DatabaseHelper.getHelper().getDao(MessageSession.class);
			// ORMLite inserts the row when its id is absent or unknown, and updates it otherwise.
			dao.createOrUpdate(messageSession);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过{@link Message} 更新会话
	 */
	public static void updateSessionByMessage(Account account, MessageSession messageSession, Message message) {
		if (message == null || account == null || messageSession == null) {
			return;
		}

		String sessionContent = null;
		// Builds the preview text per message type. Type 0 uses the text body, type 1 the link
		// title, and type 3 the notified name. Types 2, 4 and 5 join the sender nickname with a
		// resource string. Any other type keeps the old content and time.
		switch (message.getMessageType()) {
		case 0:
			sessionContent = message.parseChatNormal().message;
			break;
		case 1:
			sessionContent = message.parseChatLink().linkTitle;
			break;
		case 2:
			sessionContent = message.getSenderNickname() + CloudApplication.getResString(R.string.shared_hisdata);
			break;
		case 3:
			sessionContent = message.parseChatNotify().notifiedName;
			break;
		case 4:
			sessionContent = message.getSenderNickname() + CloudApplication.getResString(R.string.shared_pic);
			break;
		case 5:
			sessionContent = message.getSenderNickname() + CloudApplication.getResString(R.string.shared_music);
			break;
		}
		if (sessionContent != null) {
			messageSession.setSessionLastMsgContent(sessionContent);
			messageSession.setSessionLastMsgTime(message.getPostTime());
		}
		// Showing a message marks the session read, even when the message type produced no
		// preview.
		messageSession.setNewMsgArrived(false);
		messageSession.setNewMsgCount(0);
		messageSession.setBelongAccount(account);
		MessageSessionManager.saveSession(messageSession);
	}
}
