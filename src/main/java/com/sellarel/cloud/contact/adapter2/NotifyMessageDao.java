/*
 * Gives account-scoped access to NotifyMessage rows: it reads them sorted by messageId descending,
 * deletes all of the account's rows, and, as a SourceProvider, returns rows filtered by
 * actionFlag. Each method first checks isValid and then filters on master_account_id of the
 * attached account.
 */
package com.sellarel.cloud.contact.adapter2;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.mcloud.dao.BaseAccountDao;
import com.sellarel.mcloud.dao.source.SourceProvider;
import com.sellarel.mcloud.data.bean.dbtable.NotifyMessage;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class NotifyMessageDao extends BaseAccountDao<NotifyMessage> implements
		SourceProvider<NotifyMessage> {

	/**
	 * 依据NotifyMessage中的id倒序排列。<br/>
	 * 依据MasterAccount id 过滤
	 */
	@Override
	public List<NotifyMessage> read() {
		// Returns null when the DAO is not valid or the query throws.
		if (!isValid())
			return null;

		try {
			Dao<NotifyMessage, Integer> messageDao = DatabaseHelper
					.getInstance().getDao(NotifyMessage.class);
			QueryBuilder<NotifyMessage, Integer> queryBuilder = messageDao
					.queryBuilder();
			queryBuilder.orderBy("messageId", false);
			Where<NotifyMessage, Integer> where = queryBuilder.where();
			where.eq("master_account_id", getAccountAttached().getId());

			List<NotifyMessage> result = messageDao.query(queryBuilder
					.prepare());

			return result;

		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 删除所属帐号相关的所有消息存档
	 */
	public void clearAll() {
		// An invalid DAO or a SQLException leaves all rows in place without reporting it; the
		// where clause limits deletion to the attached account's rows.
		if (!isValid())
			return;

		try {
			Dao<NotifyMessage, Integer> notifyMessageDao = DatabaseHelper
					.getInstance().getDao(NotifyMessage.class);
			DeleteBuilder<NotifyMessage, Integer> deleteBuilder = notifyMessageDao
					.deleteBuilder();
			Where<NotifyMessage, Integer> where = deleteBuilder.where();
			where.eq("master_account_id", getAccountAttached().getId());

			notifyMessageDao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 依据actionFlag,获取消息本地栈。
	 */
	@Override
	public List<NotifyMessage> getSource(Integer... actionFlags) {

		// Returns null when the DAO is not valid or the query throws.
		if (!isValid())
			return null;

		try {
			Dao<NotifyMessage, Integer> messageDao = DatabaseHelper
					.getInstance().getDao(NotifyMessage.class);
			QueryBuilder<NotifyMessage, Integer> queryBuilder = messageDao
					.queryBuilder();
			queryBuilder.orderBy("messageId", false);
			// Rows must match the account and one of the given flags; for example getSource(1, 3)
			// keeps rows whose actionFlag is 1 or 3, highest messageId first. The varargs are cast
			// to Object[] so that in() receives each flag as a separate value.
			Where<NotifyMessage, Integer> where = queryBuilder.where();
			where.eq("master_account_id", getAccountAttached().getId());
			where.and();
			where.in("actionFlag", (Object[]) actionFlags);

			List<NotifyMessage> result = messageDao.query(queryBuilder
					.prepare());

			return result;

		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

}
