/*
 * Reads one account's measurement records of type T from the local ORMLite database and packs them
 * for upload. Every query builds the same base filter. It keeps the attached account's rows, drops
 * rows whose actionFlag is 1201, and then keeps either the proxy contact's test-created rows or
 * the holder's own non-test rows. read serves paged lists, while readFirstMeasureTime,
 * readStatListByYear, readStatistical, readOneDayFirst and readMonthlyAllData all go through
 * queryRange and then pick, count or group its rows. The groupData and childData lists are
 * in-memory holders that callers fill and clear themselves; no query here touches them.
 */
package com.sellarel.cloud.measure;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.dao.BaseMessageDao;
import com.sellarel.mcloud.dao.contract.PackableDao;
import com.sellarel.mcloud.dao.contract.ReadableDao;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 测量数据的读取与装包，非缓存模式。
 */
public abstract class BaseMeasureDataController<T extends BaseMeasureData, S extends RangeValue> extends BaseMessageDao<T, RangeValue>
		implements ReadableDao<T>, PackableDao<T, String> {

	/**
	 * Group headers live here and per-group record lists in childData; the two lists are stored
	 * separately, so callers that rely on index i of one matching index i of the other must add to
	 * and clear both together.
	 */
	private List<MeasureStatistical> groupData = new ArrayList<>();// 用于存放分组的信息
	private List<List<T>> childData = new ArrayList<>();// 用于存放各分组下的测量数据

	/***
	 * 清空分组数据。
	 */
	public void clearGroupData() {
		groupData.clear();
	}

	/***
	 * 清空子数据，与方法{@link #clearGroupData()}配合使用。
	 */
	public void clearChildData() {
		childData.clear();
	}

	/***
	 * @param mhi
	 *            日期组数据
	 */
	public void addGroupDataItem(MeasureStatistical mhi) {
		groupData.add(mhi);
	}

	public void addChildDataItem(List<T> gdlist) {
		childData.add(gdlist);
	}

	/**
	 * Both getters return the live lists rather than copies, so changes made through them show up
	 * here.
	 */
	public List<MeasureStatistical> getGroupData() {
		return this.groupData;
	}

	/***
	 * 获得与时间组对应的所有测量子数据。
	 */
	public List<List<T>> getChildData() {
		return this.childData;
	}

	/**
	 * 读取分页数据
	 *
	 * @param selections
	 *            筛选条件，包括数量及范围。
	 */
	@Override
	public List<T> read(DataQuery<RangeValue> selections) {
		// Null comes back when the controller is not valid, when selections is null or its limit
		// is negative, and when the query throws; otherwise at most limit rows are returned.
		if (!isValid()) {
			return null;
		}

		if (selections == null || selections.getLimit() < 0) {
			return null;
		}

		try {
			Dao<T, Integer> dao = DatabaseHelper.getInstance().getDao(parameterizedClazz);
			QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();

			// Descending measureTime puts the newest record first, so the limit cuts the newest
			// page.
			queryBuilder.orderBy("measureTime", false);
			queryBuilder.limit((long) selections.getLimit());

			// Conditions are joined with and() between each pair; a proxy contact narrows the rows
			// to that contact's test-created data, otherwise only non-test rows match.
			Where<T, Integer> where = queryBuilder.where();
			where.eq("master_account_id", getAccountAttached().getId());
			where.and();
			// 在给定的参数上限和下限中间，当前状态为“双边包括”
			where.between("measureTime", RangeValue.upperBoundOf(selections), RangeValue.lowerBoundOf(selections));
			where.and();
			where.ne("actionFlag", 1201);

			// 代测时只查询该代理人的测量数据
			if (getProxyPerson() != null) {
				where.and();
				where.eq("isTestCreateData", true);
				where.and();
				where.eq("master_contact_person_id", getProxyPerson().getId());
			} else {
				where.and();
				where.eq("isTestCreateData", false);
			}

			// The statement is prepared first so its SQL text can be logged before the same query
			// runs.
			PreparedQuery<T> preparedQuery = queryBuilder.prepare();
			FrameworkLog.logDebug(GeguaDataController.class.getSimpleName(), String.format("%s查询分页数据：%s", getClass().getSimpleName(), preparedQuery.getStatement()));
			return dao.query(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/***
	 * 获得T的集合并装包。
	 * 
	 * @param actionFlag
	 *            包装类型：1001 新增，1201 删除
	 */
	public String getSourcePacked(int actionFlag) {
		// 1001 packs through packAdd and 1201 through packDelete; any other flag returns null
		// without reading.
		switch (actionFlag) {
		case 1001:
			return (String) packAdd(getSource(actionFlag));
		case 1201:
			return packDelete(getSource(actionFlag));

		}
		return null;
	}

	/**
	 * Whatever flags are passed, the matching records are packed with packAdd.
	 */
	public String getSourcePacked(Integer... actionFlags) {
		return (String) packAdd(getSource(actionFlags));
	}

	/***
	 * 将数据的记录ID以逗号拼接，用于删除数据的装包。
	 * 
	 * @param dlist
	 *            需要装包的数据列表
	 */
	@Override
	public String packDelete(List<T> dlist) {
		// Null or empty input returns null rather than an empty string.
		if (dlist == null || dlist.size() == 0)
			return null;
		String result = null;
		boolean isFrist = true;

		// Records without an ID are skipped: IDs 3, null and 7 give "3,7", and a list whose IDs
		// are all null also yields null.
		for (T t : dlist) {
			Integer id = t.getRecordID();
			if (id == null)
				continue;
			if (isFrist) {
				result = new String("");
				result += id;
				isFrist = false;
			} else {
				result += ",";
				result += id;
			}
		}
		FrameworkLog.logVerbose(this.getClass().getSimpleName(), "--->装包得到的delete数据集合:" + result);
		return result;
	}

	/** The time (seconds) of the first record, or null without records. */
	public Long readFirstMeasureTime() {
		// Ascending order with limit 1 gives the earliest record; a null list from queryRange also
		// maps to null.
		List<T> rows = queryRange(null, null, true, 1);
		return rows == null || rows.isEmpty() ? null : rows.get(0).getMeasureTime();
	}

	/**
	 * One row per month of the year that has records: "month" (1-12), "all_count" and
	 * "exception_count" (records whose level is not normal).
	 */
	public List<HashMap<String, String>> readStatListByYear(int year) {
		// clear() zeroes the time fields, so the range starts at local midnight on January 1. The
		// upper bound is one second before the next January 1 because queryRange includes both
		// ends.
		Calendar from = Calendar.getInstance();
		from.clear();
		from.set(year, Calendar.JANUARY, 1);
		Calendar to = (Calendar) from.clone();
		to.add(Calendar.YEAR, 1);
		List<T> rows = queryRange(from.getTimeInMillis() / 1000L, to.getTimeInMillis() / 1000L - 1, false, -1);
		if (rows == null) {
			return null;
		}
		// TreeMap keyed by month 1-12; counts[0] is all records and counts[1] is those not in a
		// healthy state.
		TreeMap<Integer, int[]> months = new TreeMap<Integer, int[]>();
		Calendar c = Calendar.getInstance();
		for (T item : rows) {
			c.setTimeInMillis(item.getMeasureTime() * 1000L);
			// Calendar.MONTH is zero-based, so a record in March gives 2 + 1 = 3.
			int month = c.get(Calendar.MONTH) + 1;
			int[] counts = months.get(month);
			if (counts == null) {
				counts = new int[2];
				months.put(month, counts);
			}
			counts[0]++;
			if (!item.isHealthState()) {
				counts[1]++;
			}
		}
		List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		// Months come out newest first: three March records with one unhealthy plus one May record
		// give May (1, 0) and then March (3, 1).
		for (Map.Entry<Integer, int[]> e : months.descendingMap().entrySet()) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("month", String.valueOf(e.getKey()));
			row.put("all_count", String.valueOf(e.getValue()[0]));
			row.put("exception_count", String.valueOf(e.getValue()[1]));
			result.add(row);
		}
		return result;
	}

	/**
	 * The count of the records of each level ("abnormal", "count") between end - span and end
	 * (seconds), for the statistics pages.
	 */
	public List<HashMap<String, String>> readStatistical(long end, long span, int type) {
		// Both ends are included; with end 1000 and span 600 the window covers seconds 400 through
		// 1000.
		List<T> rows = queryRange(end - span, end, false, -1);
		if (rows == null) {
			return null;
		}
		TreeMap<Integer, Integer> levels = new TreeMap<Integer, Integer>();
		for (T item : rows) {
			// A null level counts as level 0. Levels null, 2 and 2 give the rows (0, 1) and (2,
			// 2), in ascending level order.
			int level = item.getAbnormal() == null ? 0 : item.getAbnormal();
			Integer n = levels.get(level);
			levels.put(level, n == null ? 1 : n + 1);
		}
		List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		for (Map.Entry<Integer, Integer> e : levels.entrySet()) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("abnormal", String.valueOf(e.getKey()));
			row.put("count", String.valueOf(e.getValue()));
			result.add(row);
		}
		return result;
	}

	/** The earliest record of the day (yyyyMMdd), or null without one. */
	public T readOneDayFirst(String ymd) {
		// ymd must hold at least eight digits laid out as year, month and day; a shorter or
		// non-numeric string throws from substring or parseInt. The month is lowered by one for
		// Calendar's zero-based months.
		Calendar from = Calendar.getInstance();
		from.clear();
		from.set(Integer.parseInt(ymd.substring(0, 4)), Integer.parseInt(ymd.substring(4, 6)) - 1,
				Integer.parseInt(ymd.substring(6, 8)));
		Calendar to = (Calendar) from.clone();
		to.add(Calendar.DAY_OF_MONTH, 1);
		// Ascending order with limit 1 returns the first record between local midnight and one
		// second before the next midnight.
		List<T> rows = queryRange(from.getTimeInMillis() / 1000L, to.getTimeInMillis() / 1000L - 1, true, 1);
		return rows == null || rows.isEmpty() ? null : rows.get(0);
	}

	/** The records of one month (1-12), newest first. */
	public List<T> readMonthlyAllData(Integer year, Integer month) {
		// month is 1-12 and is shifted to Calendar's zero-based value. Adding one month and
		// subtracting a second gives the month's last second, and December rolls into the next
		// year.
		Calendar from = Calendar.getInstance();
		from.clear();
		from.set(year, month - 1, 1);
		Calendar to = (Calendar) from.clone();
		to.add(Calendar.MONTH, 1);
		return queryRange(from.getTimeInMillis() / 1000L, to.getTimeInMillis() / 1000L - 1, false, -1);
	}

	/**
	 * The account holder's (or proxy contact's) records between two times (seconds, both
	 * included, null for open), by measure time; limit -1 for all.
	 */
	protected List<T> queryRange(Long from, Long to, boolean ascending, long limit) {
		// Shared by all the range readers; null from here means the controller is not valid or the
		// query failed.
		if (!isValid()) {
			return null;
		}
		try {
			Dao<T, Integer> dao = DatabaseHelper.getInstance().getDao(parameterizedClazz);
			QueryBuilder<T, Integer> qb = dao.queryBuilder();
			qb.orderBy("measureTime", ascending);
			// A limit of zero or less, such as -1, leaves the query unlimited.
			if (limit > 0) {
				qb.limit(limit);
			}
			Where<T, Integer> where = qb.where();
			where.eq("master_account_id", getAccountAttached().getId());
			where.and();
			where.ne("actionFlag", 1201);
			// Each bound is added only when given, so a null from or to leaves that side open.
			if (from != null) {
				where.and();
				where.ge("measureTime", from);
			}
			if (to != null) {
				where.and();
				where.le("measureTime", to);
			}
			// With a proxy contact only that contact's test-created rows match; otherwise only the
			// holder's own non-test rows match.
			if (getProxyPerson() != null) {
				where.and();
				where.eq("isTestCreateData", true);
				where.and();
				where.eq("master_contact_person_id", getProxyPerson().getId());
			} else {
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
