/*
 * Sends a chat message to interlocutors encoded in a string, taken either from a MessageSession's
 * foreign server id or passed in directly.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.IChatUtil;
import com.sellarel.mcloud.data.bean.dbtable.MessageSession;
import com.sellarel.mcloud.network.UrlFormatter;

import java.util.List;

public class MessageSendTask extends BaseCloudTask {

	private String accessToken;
	private MessageSession session;
	private String content;
	private Long foreignId = null;
	private Long interlocutorId = null;
	private Integer type;

	public MessageSendTask(String accessToken, MessageSession session, Integer type, String content) {
		super(0);
		this.accessToken = accessToken;
	 
		this.session = session;
		// Without a session, both target ids stay null.
		if (this.session != null) {
			setInterlocutors(this.session.getForeignServerId());
		}
		this.content = content;
		this.type = type;
	}

	/**
	 * The argument order differs from the session constructor: content comes before type here.
	 */
	public MessageSendTask(String accessToken, String interlocutors, String content, Integer type) {
		super(0);

		setInterlocutors(interlocutors);

		this.accessToken = accessToken;
		this.content = content;
		this.type = type;

	}

	private void setInterlocutors(String interlocutors) {
		// Only lists of one or two ids are used. One id fills foreignId; two fill foreignId and
		// then interlocutorId; any other size leaves both null.
		List<Long> converInter = IChatUtil.convertInterlocutorId(interlocutors);
		if (converInter.size() == 1)
			foreignId = converInter.get(0);
		else if (converInter.size() == 2) {
			foreignId = converInter.get(0);
			interlocutorId = converInter.get(1);
		}
	}

	@Override
	protected TaskResult compute(Void... params) {
		return UrlFormatter.getInstance().sendMessage(accessToken, foreignId, interlocutorId, type, content);
	}
}
