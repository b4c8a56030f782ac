/*
 * Fetches message sessions of one type from the server, tags each with that type and stores them
 * locally through MessageSessionManager, all in the task's compute step. The constructor turns the
 * type into the start and end ids of the request. compute returns the server result whether or not
 * parsing and storing ran.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.comp.chatroom.session.MessageSessionManager;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.MessageSession;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.mcloud.network.UrlFormatter;

import java.util.List;

public class SessionListTask extends BaseCloudTask {

	private Long startId;
	private Long endId;
	private Boolean includeOld;
	private String accessToken;
	private int sessionType;
	private Subscribe subscribe;

	public SessionListTask(int sessionType, Subscribe subscribe) {
		super(0);
		this.sessionType = sessionType;
		this.subscribe = subscribe;
		Account acc = AccountProxy.getInstance().getCurrentAccount();
		// The token comes from the account current at construction; if there is none, it stays
		// null.
		if (acc != null)
			this.accessToken = acc.getAccessToken();

		// Any other type leaves both ids null; for 4098 with no subscribe, startId stays null.
		switch (sessionType) {

		case 4096:
			startId = null;
			endId = 0L;
			break;
		case 4097:
			startId = 0L;
			endId = null;
			break;
		case 4098:
			if (subscribe != null)
				this.startId = subscribe.getId().longValue();
			endId = 0L;
			break;
		}

		includeOld = true;
	}

	@Override
	protected TaskResult compute(Void... params) {

		TaskResult result = UrlFormatter.getInstance().requestSessionList(accessToken, startId, endId, includeOld);

		if (result.getErrorCode() == 0) {

			List<MessageSession> msgSessions;
			Account account = AccountProxy.getInstance().getCurrentAccount();
			msgSessions = MessageSession.getMessageListByResult((JsonResponse) result, account);

			// Every type except 4098 also gets action flag 1000. A 4098 session instead has its
			// chat object cast to ContactPerson, its id copied from the contact person id, and the
			// subscribe attached.
			if (sessionType != 4098) {
				/**
				 * 设置消息类型
				 */
				for (MessageSession ses : msgSessions) {
					ses.setSessionType(sessionType);
					ses.setActionFlag(1000);
				}
			} else {

				for (MessageSession ses : msgSessions) {
					ses.setSessionType(sessionType);
					ContactPerson contactPerson = (ContactPerson) ses.getiChatObject();
					contactPerson.setId(contactPerson.getContactPersonID());
					contactPerson.attach(subscribe);
				}
			}

			/**
			 * 储存数据
			 */
			for (MessageSession ses : msgSessions) {
				MessageSessionManager.restoreSession(account, ses);
			}

		}
		return result;

	}
}
