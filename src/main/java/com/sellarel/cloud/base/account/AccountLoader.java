/*
 * Loads Account rows from the ORMLite database. read() returns the rows whose "id" matches the
 * attached account once the loader is valid, and findById returns the first account with a given
 * id. Both build an equality query on the "id" column and return null when the query throws
 * SQLException.
 */
package com.sellarel.cloud.base.account;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.db.DatabaseHelper;
import com.sellarel.mcloud.loader.AbstractRuleLoader;

import java.sql.SQLException;
import java.util.List;

/**
 * 用户信息加载器<br>
 * 
 */
public class AccountLoader extends AbstractRuleLoader<Account> {

	@Override
	public List<Account> read() {
		// An invalid loader gives null rather than an empty list, so callers must check for null.
		if (!isValid())
			return null;

		try {
			Dao<Account, Integer> accountDao = DatabaseHelper.getHelper().getDao(Account.class);
			QueryBuilder<Account, Integer> builder = accountDao.queryBuilder();
			builder.where().eq("id", getAccountAttached().getId());
			PreparedQuery<Account> pq = builder.prepare();
			return accountDao.query(pq);

		} catch (SQLException e) {
			return null;
		}
	}

	/**
	 * 根据用户Id返回用户的信息
	 */
	public static Account findById(int id) {
		try {

			Dao<Account, Integer> accountDao = DatabaseHelper.getHelper().getDao(Account.class);
			QueryBuilder<Account, Integer> builder = accountDao.queryBuilder();
			builder.where().eq("id", id);

			return accountDao.queryForFirst(builder.prepare());

		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

}
