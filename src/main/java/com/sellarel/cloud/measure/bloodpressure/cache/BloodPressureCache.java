package com.sellarel.cloud.measure.bloodpressure.cache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.datacenter.statistics.EntitySource;
import com.sellarel.cloud.datacenter.statistics.StatisticsSource;
import com.sellarel.cloud.measure.BaseMeasureDataController;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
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
 * The account holder's blood-pressure records (or the proxy contact's): pages, the rows to
 * sync, and the month and window summaries of the history and statistics pages. Records deleted
 * but not yet synced (action flag 1201) are left out of every summary.
 */
public class BloodPressureCache extends BaseMeasureDataController<BloodPressure, RangeValue>
		implements StatisticsSource, EntitySource<BloodPressure> {

	/** The new records as the sync request uploads them, or null without any. */
	@Override
	public String packAdd(List<BloodPressure> list) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		JSONArray array = new JSONArray();
		try {
			for (BloodPressure item : list) {
				array.put(item.toJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return array.toString();
	}

	/** The earliest record of a day (yyyyMMdd), or null when the day has none. */
	public BloodPressure readOneDayFirst(String ymd) {
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(Integer.parseInt(ymd.substring(0, 4)), Integer.parseInt(ymd.substring(4, 6)) - 1, Integer.parseInt(ymd.substring(6, 8)));
		long from = day.getTimeInMillis() / 1000L;
		List<BloodPressure> rows = queryRange(from, from + 86399L, true, 1);
		return rows == null || rows.isEmpty() ? null : rows.get(0);
	}

	/** The records between two times (seconds, both included), newest first. */
	public List<BloodPressure> retrieveData(long from, long to) {
		return queryRange(from, to, false, -1);
	}

	/** The record with the highest systolic pressure in the window, or null. */
	@Override
	public BloodPressure queryMax(long end, long span) {
		return extreme(end, span, true);
	}

	/** The record with the lowest systolic pressure in the window, or null. */
	@Override
	public BloodPressure queryMin(long end, long span) {
		return extreme(end, span, false);
	}

	/** The latest record as "systolic/diastolic  pulse", or null. */
	@Override
	public String nearVal() {
		List<BloodPressure> rows = queryRange(null, null, false, 1);
		if (rows == null || rows.isEmpty()) {
			return null;
		}
		BloodPressure latest = rows.get(0);
		return latest.getHigh() + "/" + latest.getLow() + "  " + latest.getRate();
	}

	private BloodPressure extreme(long end, long span, boolean max) {
		List<BloodPressure> rows = queryRange(end - span, end, false, -1);
		if (rows == null) {
			return null;
		}
		BloodPressure best = null;
		for (BloodPressure item : rows) {
			if (item.getHigh() == null) {
				continue;
			}
			if (best == null || (max ? item.getHigh() > best.getHigh() : item.getHigh() < best.getHigh())) {
				best = item;
			}
		}
		return best;
	}
}
