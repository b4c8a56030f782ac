/*
 * Reads and writes Clock rows for the account attached to the dao through ORMLite's
 * DatabaseHelper. Every query filters on the accountID of getAccountAttached. Each read returns
 * null, and deleteAll returns -1, when isValid() is false or an exception is caught. Writes go
 * through save, which updates the base class first and then creates or updates the row.
 */
package com.sellarel.cloud.clock.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.bean.BaseDatabaseObject;
import com.sellarel.framework.util.LogUtil;
import com.sellarel.mcloud.dao.BaseAccountDao;
import com.sellarel.mcloud.data.bean.dbtable.Clock;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.util.List;

public class ClockDao extends BaseAccountDao<Clock> {

	@Override
	@Deprecated
	public void addOrUpdate(Clock object) {
		save(object);
	}

	@Override
	@Deprecated
	public void addOrUpdate(Object t) {
		// Casts the argument, so any object that is not a Clock throws ClassCastException here.
		save((Clock) t);
	}

	@Override
	public List<Clock> read() {
		if (!isValid()) {
			return null;
		}
		try {
			Dao<Clock, Integer> clockDao = DatabaseHelper.getInstance().getDao(
					Clock.class);
			QueryBuilder<Clock, Integer> queryBuilder = clockDao
					.queryBuilder();
			// Ascending by timemillis, so the clock with the earliest time comes first, which is
			// the order the alarm list shows.
			queryBuilder.orderBy("timemillis", true);
			Where<Clock, Integer> where = queryBuilder.where();

			where.eq("accountID", getAccountAttached()
					.getId());
			List<Clock> lists = clockDao
					.query(queryBuilder.prepare());
			return lists;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same as read, but keeps only clocks whose switchState equals the argument.
	 */
	public List<Clock> readByState(boolean switchState) {
		if (!isValid()) {
			return null;
		}
		try {
			Dao<Clock, Integer> clockDao = DatabaseHelper.getInstance().getDao(
					Clock.class);
			QueryBuilder<Clock, Integer> queryBuilder = clockDao
					.queryBuilder();
			queryBuilder.orderBy("timemillis", true);
			Where<Clock, Integer> where = queryBuilder.where();

			where.eq("accountID", getAccountAttached().getId());
			where.and();
			where.eq("switchState", switchState);

			List<Clock> lists = clockDao.query(queryBuilder.prepare());
			return lists;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Deprecated
	public void save(Clock clock) {
		// The base class update runs first, and a database failure afterwards is only printed, not
		// thrown, so callers get no signal of it.
		super.addOrUpdate(clock);
		if (FrameworkFlags.verboseMode) {
			LogUtil.print(false, "不推荐重写addOrUpdate方法将内存与DB操作并行；");
		}

		try {
			Dao<Clock, Integer> clockDao = DatabaseHelper.getInstance().getDao(
					Clock.class);
			clockDao.createOrUpdate(clock);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Clock findById(int clockId) {
		if (!isValid()) {
			return null;
		}
		try {
			Dao<Clock, Integer> clockDao = DatabaseHelper.getInstance().getDao(
					Clock.class);
			QueryBuilder<Clock, Integer> queryBuilder = clockDao
					.queryBuilder();
			queryBuilder.orderBy("timemillis", true);
			Where<Clock, Integer> where = queryBuilder.where();

			where.eq("accountID", getAccountAttached().getId());
			where.and();
			where.eq("id", clockId);

			// queryForFirst returns the first match, or null when no clock with this id belongs to
			// the account.
			Clock clock = clockDao.queryForFirst(queryBuilder.prepare());
			return clock;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public int deleteAll() {
		if (!isValid()) {
			return -1;
		}
		try {
			Dao<Clock, Integer> clockDao = DatabaseHelper.getInstance().getDao(
					Clock.class);
			DeleteBuilder<Clock, Integer> deleteBuilder = clockDao
					.deleteBuilder();
			Where<Clock, Integer> where = deleteBuilder.where();
			where.eq("accountID", getAccountAttached().getId());

			// Deletes every clock of the attached account and returns how many rows were removed.
			int deleteCount = clockDao.delete(deleteBuilder.prepare());

			return deleteCount;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
}
