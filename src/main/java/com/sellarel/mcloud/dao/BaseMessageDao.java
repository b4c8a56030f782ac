package com.sellarel.mcloud.dao;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.framework.data.bean.BaseDatabaseObject;
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;

import java.sql.SQLException;
import java.util.List;

/**
 * An account's rows read page by page (S marks the page bounds), and the rows still to send to
 * the server (getSource by action flag: 1001 new, 1201 deleted).
 */
public abstract class BaseMessageDao<T extends BaseDatabaseObject, S> extends BaseAccountDao<T> {

	/** One page of rows; subclasses query by their mark. */
	public abstract List<T> read(DataQuery<S> selections);

	/**
	 * The account's rows with one of these action flags that the server has not confirmed yet
	 * (state flag 1): the proxy person's rows when one is set, else the account holder's own.
	 */
	public List<T> getSource(Integer... actionFlags) {
		if (!isValid()) {
			return null;
		}
		try {
			QueryBuilder<T, Integer> qb = getDao().queryBuilder();
			Where<T, Integer> where = qb.where();
			where.eq("master_account_id", getAccountAttached().getId());
			where.and();
			where.in("actionFlag", (Object[]) actionFlags);
			where.and();
			where.eq("stateFlag", 1);
			if (getProxyPerson() != null) {
				where.and();
				where.eq("master_contact_person_id", getProxyPerson().getId());
			} else if (BaseMeasureData.class.isAssignableFrom(parameterizedClazz)) {
				// Records taken for contacts are uploaded for them (GeguaDataController).
				where.and();
				where.eq("isTestCreateData", false);
			}
			return qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The latest of the account's newest range rows (by measure time); WeightCache picks by weight. */
	public T readMax(int range) {
		return readRecentEnd(range, false);
	}

	/** The earliest of the account's newest range rows (by measure time); WeightCache picks by weight. */
	public T readMin(int range) {
		return readRecentEnd(range, true);
	}

	/** Rows of one page; WeightCache keeps one row a day. */
	public List<T> readDistinct(DataQuery<S> query) {
		return read(query);
	}

	private T readRecentEnd(int range, boolean earliest) {
		if (!isValid()) {
			return null;
		}
		try {
			QueryBuilder<T, Integer> qb = getDao().queryBuilder();
			qb.where().eq("master_account_id", getAccountAttached().getId()).and().ne("actionFlag", 1201);
			qb.orderBy(BaseMeasureData.NAME_FIELD_MEASURE_TIME, false).limit((long) range);
			List<T> rows = qb.query();
			if (rows == null || rows.isEmpty()) {
				return null;
			}
			return earliest ? rows.get(rows.size() - 1) : rows.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
}
