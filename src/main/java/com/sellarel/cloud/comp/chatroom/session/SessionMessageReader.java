/*
 * Reads one page of a session's stored messages, taking the newest ones in the query's id range
 * and returning them oldest first. setSession must be called before read.
 */
package com.sellarel.cloud.comp.chatroom.session;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.dao.BaseMessageDao;
import com.sellarel.mcloud.data.bean.dbtable.Message;
import com.sellarel.mcloud.data.bean.dbtable.MessageSession;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * 该类提供了{@link MessageSession}数据内部所有{@link Message}的分页提取功能。
 */
public class SessionMessageReader extends BaseMessageDao<Message, RangeValue> {

	/**
	 * read returns null while this is unset, and only its id is used in the query.
	 */
	private MessageSession session;

	public void setSession(MessageSession session) {
		this.session = session;
	}

	public MessageSession getSession() {
		return session;
	}

	/**
	 * 检测DataQuery 的Limit 是否有效。
	 */
	private boolean hasValidLimit(DataQuery<RangeValue> query) {
		if (query == null) {
			return false;
		}

		// A negative limit is rejected, and zero is passed through.
		if (query.getLimit() < 0) {
			return false;
		}

		return true;
	}

	@Override
	public List<Message> read(final DataQuery<RangeValue> query) {
		if (!hasValidLimit(query))
			return null;

		if (session == null) {
			return null;
		}

		try {
			Dao<Message, Integer> dao = DatabaseHelper.getHelper().getDao(Message.class);
			QueryBuilder<Message, Integer> queryBuilder = dao.queryBuilder();

			// Sorting by descending id under the limit keeps the newest rows. For example, ids 1
			// to 10 with limit 3 give 10, 9, 8, which the reverse below turns into 8, 9, 10.
			queryBuilder.orderBy("messageID", false);
			queryBuilder.limit(Long.valueOf(query.getLimit()));
			// BETWEEN includes both range ends taken from the query's RangeValue bounds.
			Where<Message, Integer> where = queryBuilder.where();
			where.eq("session_id", session.getId());
			where.and();
			where.between("messageID", RangeValue.upperBoundOf(query), RangeValue.lowerBoundOf(query));
			List<Message> list = dao.query(queryBuilder.prepare());
			Collections.reverse(list);
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
