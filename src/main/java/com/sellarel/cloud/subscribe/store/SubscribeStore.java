/*
 * Persists Subscribe rows with ORMLite, one set per account, matched on the master_account_id
 * column. Instance methods use the account attached to the loader base class and do nothing when
 * isValid() is false. The static helpers take the account as an argument. SQL errors are caught:
 * the reads return null, and the deletes only print the stack trace.
 */
package com.sellarel.cloud.subscribe.store;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.comp.chatroom.session.MessageSessionManager;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.loader.AbstractRuleLoader;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * 服务号的本地持久化模型。
 */
public class SubscribeStore extends AbstractRuleLoader<Subscribe> {

	public SubscribeStore(){

	}

	@Override
	public List<Subscribe> read() {
		// An invalid loader and a failed query both return null, and the controller treats either
		// one as no stored rows.
		if (!isValid()) {
			return null;
		}

		try {
			Dao<Subscribe, Integer> dao = DatabaseHelper.getInstance().getDao(Subscribe.class);
			QueryBuilder<Subscribe, Integer> builder = dao.queryBuilder();
			// Only the attached account's rows are returned, and the order is not specified.
			builder.where().eq("master_account_id", getAccountAttached().getId());
			return dao.query(builder.prepare());
		} catch (SQLException e) {
			return null;
		}
	}

	/**
	 * 对应于Account的模型需要删除多个实例
	 */
	public void deleteAll() {
		if (!isValid()) {
			return;
		}

		try {
			// Uses the entity class held by the base loader instead of naming Subscribe directly.
			Dao<Subscribe, Integer> dao = DatabaseHelper.getInstance().getDao(parameterizedClazz);
			DeleteBuilder<Subscribe, Integer> builder = dao.deleteBuilder();
			Where<Subscribe, Integer> where = builder.where();
			where.eq("master_account_id", getAccountAttached().getId());
			builder.setWhere(where);
			builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 找到某个Chat
	 */
	public static Subscribe findSubscribe(Account account, long chatId) {

		try {
			Dao<Subscribe, Integer> dao = DatabaseHelper.getInstance().getDao(Subscribe.class);
			QueryBuilder<Subscribe, Integer> builder = dao.queryBuilder();

			Where<Subscribe, Integer> where = builder.where();
			where.eq("id", chatId).and().eq("master_account_id", account.getId());

			List<Subscribe> list = dao.query(builder.prepare());
			if (list != null && list.size() > 0) {
				return list.get(0);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 删除Chat
	 */
	public static void deleteSubscribe(Account account, Subscribe subscribe) {

		if (account == null || subscribe == null) {
			return;
		}

		// The chat session is removed before the row, so it is gone even if the delete below
		// throws.
		MessageSessionManager.deleteSessionByChat(account, subscribe);

		try {

			Dao<Subscribe, Integer> dao = DatabaseHelper.getInstance().getDao(Subscribe.class);
			DeleteBuilder<Subscribe, Integer> builder = dao.deleteBuilder();
			Where<Subscribe, Integer> where = builder.where();

			where.eq("id", subscribe.getId()).and().eq("master_account_id", account.getId());
			builder.setWhere(where);
			builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
