package com.sellarel.mcloud.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BaseDatabaseObject;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one table that belong to the attached account, kept in memory (the DataCache list)
 * and in the database. Changed rows are marked with invalidate() and written by flush. When a proxy
 * person is set, the rows are the ones measured for that contact.
 */
public abstract class BaseAccountDao<T extends BaseDatabaseObject> extends DataCache<T> {

	/** The row class, taken from the type argument of the subclass. */
	protected Class<T> parameterizedClazz;

	private Account accountAttached;

	private ContactPerson proxyPerson;

	private long downSeries;

	@SuppressWarnings("unchecked")
	public BaseAccountDao() {
		Type type = getClass().getGenericSuperclass();
		while (type != null) {
			if (type instanceof ParameterizedType) {
				for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
					if (arg instanceof Class && BaseDatabaseObject.class.isAssignableFrom((Class<?>) arg)) {
						parameterizedClazz = (Class<T>) arg;
						return;
					}
				}
				type = ((Class<?>) ((ParameterizedType) type).getRawType()).getGenericSuperclass();
			} else if (type instanceof Class) {
				type = ((Class<?>) type).getGenericSuperclass();
			} else {
				return;
			}
		}
	}

	public void setAccountAttached(Account account) {
		this.accountAttached = account;
	}

	public Account getAccountAttached() {
		return accountAttached;
	}

	/** Rows can be read and written only for an account. */
	public boolean isValid() {
		return accountAttached != null && parameterizedClazz != null;
	}

	public void setProxyPerson(ContactPerson proxyPerson) {
		this.proxyPerson = proxyPerson;
	}

	public ContactPerson getProxyPerson() {
		return proxyPerson;
	}

	protected Dao<T, Integer> getDao() throws SQLException {
		return DatabaseHelper.getInstance().getDao(parameterizedClazz);
	}

	/** All rows of the account, newest id first; null when invalid or on a database error. */
	public List<T> read() {
		if (!isValid()) {
			return null;
		}
		try {
			QueryBuilder<T, Integer> qb = getDao().queryBuilder();
			qb.where().eq("master_account_id", accountAttached.getId());
			qb.orderBy(BaseIdDatabaseObject.NAME_FIELD_ID, false);
			return qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Puts the row in memory (replacing the one with its id) and marks it for the next flush. */
	public void addOrUpdate(T item) {
		int index = indexOfId(item);
		if (index >= 0) {
			set(index, item);
		} else {
			add(item);
		}
		item.invalidate();
	}

	@SuppressWarnings("unchecked")
	public void addOrUpdate(Object item) {
		addOrUpdate((T) item);
	}

	/** Writes every marked row held in memory. */
	public synchronized void flush() {
		for (T item : snapshot()) {
			if (item.isInvalidate()) {
				flush(item);
			}
		}
	}

	/** Writes the row if it is marked. */
	public synchronized void flush(T item) {
		if (item == null || !item.isInvalidate() || parameterizedClazz == null) {
			return;
		}
		try {
			getDao().createOrUpdate(item);
			item.validate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public synchronized void flush(Object item) {
		flush((T) item);
	}

	public synchronized void flush(List<T> list) {
		for (T item : new ArrayList<T>(list)) {
			flush(item);
		}
	}

	/** Deletes the row from the database and from memory; the number of rows deleted. */
	public int delete(T item) {
		if (item == null || parameterizedClazz == null) {
			return 0;
		}
		remove(item);
		try {
			return getDao().delete(item);
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}

	@SuppressWarnings("unchecked")
	public int delete(Object item) {
		return delete((T) item);
	}

	/** The stored row of the account with this measure uid, or null. */
	public T queryForMeasureUID(String measureUID) {
		return queryFirst("measureUID", measureUID);
	}

	public T queryForMeasureUID(T item) {
		if (!(item instanceof BaseMeasureData)) {
			return null;
		}
		return queryForMeasureUID(((BaseMeasureData) item).getMeasureUID());
	}

	/** The stored row of the account with this server record id, or null. */
	public T queryForMeasureRID(String recordId) {
		return queryFirst("recordID", recordId);
	}

	private T queryFirst(String column, Object value) {
		if (!isValid() || value == null) {
			return null;
		}
		try {
			Where<T, Integer> where = getDao().queryBuilder().where();
			where.eq("master_account_id", accountAttached.getId());
			where.and();
			where.eq(column, value);
			return where.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The row held in memory with this database id, or null. */
	public T hitMemoryById(int id) {
		for (T item : items) {
			if (item instanceof BaseIdDatabaseObject && Integer.valueOf(id).equals(((BaseIdDatabaseObject<?>) item).getId())) {
				return item;
			}
		}
		return null;
	}

	public List<T> snapshot() {
		return new ArrayList<T>(items);
	}

	/**
	 * The down serial the server gave this cache's last sync (module caches keep theirs in
	 * ModuleSyncStore instead, see CacheController).
	 */
	public long getDownSeries() {
		return downSeries;
	}

	public void setDownSeries(long downSeries) {
		this.downSeries = downSeries;
	}

	private int indexOfId(T item) {
		if (!(item instanceof BaseIdDatabaseObject) || ((BaseIdDatabaseObject<?>) item).getId() == null) {
			return indexOf(item);
		}
		T held = hitMemoryById(((BaseIdDatabaseObject<?>) item).getId());
		return held == null ? -1 : indexOf(held);
	}
}
