/*
 * Loads one page of messages for a chat session and parses them into items. The constructor turns
 * the query's range into exclusive id bounds and takes its limit. doRequest derives up to two
 * target ids from the session's foreign server id, sends the request, and keeps the parsed list
 * only when the error code is 0.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.IChatUtil;
import com.sellarel.mcloud.data.bean.dbtable.Message;
import com.sellarel.mcloud.data.bean.dbtable.MessageSession;
import com.sellarel.mcloud.network.UrlFormatter;

import java.util.List;

public class MessageListTask extends ListRequestTask<Message> {

	private Account account;
	private Integer messageCursor;
	private MessageSession session;

	private Integer beforeId;
	private Integer afterId;

	@Deprecated
	private Integer legacyFlag;

	public MessageListTask(Account account, MessageSession session, DataQuery<RangeValue> query) {
		this.session = session;
		this.account = account;
		// query must be non-null; its limit becomes the page size.
		messageCursor = query.getLimit();

		RangeValue max = query.getMax();
		RangeValue min = query.getMin();
		if (max != null) {
			// The bounds are exclusive: a max of 50 gives beforeId 49, and a min of 10 gives
			// afterId 11. A missing end stays null.
			beforeId = (int) max.getValue() - 1;
		} else {
			beforeId = null;
		}
		if (min != null) {
			afterId = (int) min.getValue() + 1;
		} else {
			afterId = null;
		}
	}

	@Override
	protected TaskResult doRequest(Void... params) {
		Long targetId1 = null, targetId2 = null;
		List<Long> chatCode = IChatUtil.convertInterlocutorId(session.getForeignServerId());
		// One id fills targetId1 and two ids fill both; any other count leaves both null.
		if (chatCode.size() == 1) {
			targetId1 = chatCode.get(0);
		} else if (chatCode.size() == 2) {
			targetId1 = chatCode.get(0);
			targetId2 = chatCode.get(1);
		}
		JsonResponse response = UrlFormatter.getInstance().getMessageList(account.getAccessToken(), targetId1, targetId2, beforeId, afterId, messageCursor, legacyFlag);
		if (response.getErrorCode() == 0) {
			items = Message.createMessageList(response, account, session);
		}
		return response;
	}
}
