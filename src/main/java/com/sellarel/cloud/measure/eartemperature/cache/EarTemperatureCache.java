package com.sellarel.cloud.measure.eartemperature.cache;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.measure.BaseMeasureDataController;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The account holder's temperature records (ear and basal, synced together as "et"): the rows
 * to sync and the month summaries of the history. Records deleted but not yet synced (action flag 1201) and
 * records taken for contacts are left out of the summaries.
 */
public class EarTemperatureCache extends BaseMeasureDataController<EarTemperature, RangeValue> {

	/** The new records as the sync request uploads them, or null without any. */
	@Override
	public String packAdd(List<EarTemperature> list) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		JSONArray array = new JSONArray();
		try {
			for (EarTemperature item : list) {
				array.put(item.toJson());
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
			return null;
		}
		return array.toString();
	}

	/** The time (seconds) of the first record, or null without records. */
	public Long readFirstMeasureTime() {
		List<EarTemperature> rows = query(null, null, true, 1);
		return rows == null || rows.isEmpty() ? null : rows.get(0).getMeasureTime();
	}

	/**
	 * One row per month of the year that has records: "month" (1-12), "all_count" and
	 * "exception_count" (records whose level is not normal).
	 */
	public List<HashMap<String, String>> readStatListByYear(int year) {
		Calendar from = Calendar.getInstance();
		from.clear();
		from.set(year, Calendar.JANUARY, 1);
		Calendar to = (Calendar) from.clone();
		to.add(Calendar.YEAR, 1);
		List<EarTemperature> rows = query(from.getTimeInMillis() / 1000L, to.getTimeInMillis() / 1000L - 1, false, -1);
		if (rows == null) {
			return null;
		}
		TreeMap<Integer, int[]> months = new TreeMap<Integer, int[]>();
		Calendar c = Calendar.getInstance();
		for (EarTemperature item : rows) {
			c.setTimeInMillis(item.getMeasureTime() * 1000L);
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
		for (Map.Entry<Integer, int[]> e : months.descendingMap().entrySet()) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("month", String.valueOf(e.getKey()));
			row.put("all_count", String.valueOf(e.getValue()[0]));
			row.put("exception_count", String.valueOf(e.getValue()[1]));
			result.add(row);
		}
		return result;
	}

	/** The records of one month (1-12), newest first. */
	public List<EarTemperature> readMonthlyAllData(int year, int month) {
		Calendar from = Calendar.getInstance();
		from.clear();
		from.set(year, month - 1, 1);
		Calendar to = (Calendar) from.clone();
		to.add(Calendar.MONTH, 1);
		return query(from.getTimeInMillis() / 1000L, to.getTimeInMillis() / 1000L - 1, false, -1);
	}

	/**
	 * The account holder's records between two times (seconds, both included, null for open), by
	 * measure time; limit -1 for all. Null without a valid account.
	 */
	private List<EarTemperature> query(Long from, Long to, boolean ascending, long limit) {
		if (!isValid()) {
			return null;
		}
		try {
			Dao<EarTemperature, Integer> dao = DatabaseHelper.getInstance().getDao(EarTemperature.class);
			QueryBuilder<EarTemperature, Integer> qb = dao.queryBuilder();
			qb.orderBy("measureTime", ascending);
			if (limit > 0) {
				qb.limit(limit);
			}
			Where<EarTemperature, Integer> where = qb.where();
			where.eq("master_account_id", getAccountAttached().getId());
			where.and();
			where.ne("actionFlag", 1201);
			where.and();
			where.eq("isTestCreateData", false);
			if (from != null) {
				where.and();
				where.ge("measureTime", from);
			}
			if (to != null) {
				where.and();
				where.le("measureTime", to);
			}
			return qb.query();
		} catch (SQLException e) {
			ThrowableExtension.printStackTrace(e);
			return null;
		}
	}
}
