package com.sellarel.mcloud.dao;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.framework.data.bean.BaseDatabaseObject;
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;

import java.sql.SQLException;
import java.util.List;

/**
 * Rows held per key (BaseIdDao) and read page by page per key; the rows still to send to the
 * server by action flag, as BaseMessageDao gives them.
 */
public abstract class KeyedMessageDao<K, T extends BaseDatabaseObject, S> extends BaseIdDao<K, T> {

	/** One page of the key's rows. */
	public abstract List<T> read(K key, DataQuery<S> selections);

	/**
	 * The account's rows with one of these action flags that the server has not confirmed yet
	 * (state flag 1): the proxy person's when one is set, else the account holder's own.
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
				where.and();
				where.eq("isTestCreateData", false);
			}
			return qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
}
