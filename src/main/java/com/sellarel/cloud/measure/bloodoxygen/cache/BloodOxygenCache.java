package com.sellarel.cloud.measure.bloodoxygen.cache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.datacenter.statistics.EntitySource;
import com.sellarel.cloud.datacenter.statistics.StatisticsSource;
import com.sellarel.cloud.measure.BaseMeasureDataController;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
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
 * The account holder's spot blood-oxygen records (or the proxy contact's): pages, the rows to
 * sync, and the month and window summaries of the history and statistics pages. Records deleted
 * but not yet synced (action flag 1201) are left out of every summary.
 */
public class BloodOxygenCache extends BaseMeasureDataController<BloodOxygen, RangeValue>
		implements StatisticsSource, EntitySource<BloodOxygen> {

	/** The new records as the sync request uploads them, or null without any. */
	@Override
	public String packAdd(List<BloodOxygen> list) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		JSONArray array = new JSONArray();
		try {
			for (BloodOxygen item : list) {
				array.put(item.toJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return array.toString();
	}

	/** The record with the highest SpO2 in the window, or null. */
	@Override
	public BloodOxygen queryMax(long end, long span) {
		return extreme(end, span, true);
	}

	/** The record with the lowest SpO2 in the window, or null. */
	@Override
	public BloodOxygen queryMin(long end, long span) {
		return extreme(end, span, false);
	}

	/** The latest record as "SpO2%  pulse", or null. */
	@Override
	public String nearVal() {
		List<BloodOxygen> rows = queryRange(null, null, false, 1);
		if (rows == null || rows.isEmpty()) {
			return null;
		}
		BloodOxygen latest = rows.get(0);
		return latest.getOxygen() + "%  " + latest.getRate();
	}

	private BloodOxygen extreme(long end, long span, boolean max) {
		List<BloodOxygen> rows = queryRange(end - span, end, false, -1);
		if (rows == null) {
			return null;
		}
		BloodOxygen best = null;
		for (BloodOxygen item : rows) {
			if (item.getOxygen() == null) {
				continue;
			}
			if (best == null || (max ? item.getOxygen() > best.getOxygen() : item.getOxygen() < best.getOxygen())) {
				best = item;
			}
		}
		return best;
	}

	/**
	 * All stored blood oxygen rows, for a data transfer (null when the read fails).
	 */
	public static List<BloodOxygen> prepareUpgradeData() {
		try {
			Dao<BloodOxygen, Integer> dao = DatabaseHelper.getInstance().getDao(BloodOxygen.class);
			return dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
}
