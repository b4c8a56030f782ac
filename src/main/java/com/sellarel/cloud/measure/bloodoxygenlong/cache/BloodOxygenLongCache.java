/*
 * Stores and reads long-duration blood oxygen and pulse rate recordings through the shared ORMLite
 * database helper, and turns them into per-year, per-month and latest-value summaries.
 * addNewMeasureData creates a recording, and appendLongData later grows it by concatenating byte
 * chunks onto its stored arrays. The read methods build raw SQLite queries that cut
 * measureTimeHelp into a four-character year and a two-character month. Those queries skip rows
 * with actionFlag 1201 or isTestCreateData set, and splice in getDataTypeSql. readMonthlyAllData
 * and getSource pass their lists through invalidateAverage, which fills in missing averages and
 * saves them. Most public instance methods first check isValid() and return null, -1 or nothing
 * when it fails.
 */
package com.sellarel.cloud.measure.bloodoxygenlong.cache;

import android.util.Base64;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.datacenter.statistics.StatisticsSource;
import com.sellarel.cloud.measure.BaseMeasureDataController;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.db.DatabaseHelper;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.util.MeasureUidUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodOxygenLongCache extends BaseMeasureDataController<BloodOxygenLong, RangeValue> implements StatisticsSource {

	/**
	 * Builds a new recording for the current account and location with actionFlag 1002, stateFlag
	 * 1 and period 2, and calls invalidate() before flush. It returns the row read back by its
	 * measure UID, not the in-memory object, so the caller gets whatever the database stored.
	 */
	public BloodOxygenLong addNewMeasureData(byte[] oxygenLongBytes, byte[] rateLongBytes) {
		BloodOxygenLong bol = new BloodOxygenLong();
		bol.setMeasureUID(MeasureUidUtil.createMeasureUID());
		bol.setBelongAccount(AccountProxy.getInstance().getCurrentAccount());
		bol.setActionFlag(1002);
		bol.setStateFlag(1);
		bol.setOxyl(oxygenLongBytes);
		bol.setLocation(CloudLocationClient.getInstance().getLocation());
		bol.setRatel(rateLongBytes);
		bol.setPeriod(2);
		bol.invalidate();
		flush(bol);
		return queryForMeasureUID(bol);
	}

	@Deprecated
	private BloodOxygenLong invalidateAverage(BloodOxygenLong bloodOxygenLong) {
		// Same logic as the list version below, for a single record; it saves only when it fills
		// in an average.
		if (!isValid()) {
			return null;
		}
		boolean save = false;
		// An average counts as missing when it is null or 0, so a true average of 0 is recomputed
		// on every call.
		if (bloodOxygenLong.getOxygenAverage() == null || bloodOxygenLong.getOxygenAverage() == 0) {
			bloodOxygenLong.setOxygenAverage((int) MeasureUidUtil.average(bloodOxygenLong.getOxygenLongList()));
			save = true;
		}
		if (bloodOxygenLong.getRateAverage() == null || bloodOxygenLong.getRateAverage() == 0) {
			bloodOxygenLong.setRateAverage((int) MeasureUidUtil.average(bloodOxygenLong.getRateLongList()));
			save = true;
		}
		if (save) {
			bloodOxygenLong.invalidate();
			flush(bloodOxygenLong);
		}
		return bloodOxygenLong;
	}

	/**
	 * Fills in each record's missing oxygen or rate average from its sample list, then invalidates
	 * and flushes only the records it changed. The list is modified in place and returned as is.
	 */
	private List<BloodOxygenLong> invalidateAverage(List<BloodOxygenLong> results) {
		if (!isValid()) {
			return null;
		}
		for (BloodOxygenLong obj : results) {
			boolean save = false;
			if (obj.getOxygenAverage() == null || obj.getOxygenAverage() == 0) {
				obj.setOxygenAverage((int) MeasureUidUtil.average(obj.getOxygenLongList()));
				save = true;
			}
			if (obj.getRateAverage() == null || obj.getRateAverage() == 0) {
				obj.setRateAverage((int) MeasureUidUtil.average(obj.getRateLongList()));
				save = true;
			}
			if (save) {
				obj.invalidate();
				flush(obj);
			}
		}
		return results;
	}

	/**
	 * Returns -1 when the controller is not valid, 0 when the delete throws SQLException, and
	 * otherwise the number of rows removed for that measure UID.
	 */
	public int deleteBloodOxygen(String measureUID) {
		if (!isValid()) {
			return -1;
		}
		try {
			Dao<BloodOxygenLong, Integer> mDaoBloodOxygenLong = DatabaseHelper.getInstance().getDao(BloodOxygenLong.class);
			DeleteBuilder<BloodOxygenLong, Integer> deleteBuilder = mDaoBloodOxygenLong.deleteBuilder();
			deleteBuilder.where().eq("measureUID", measureUID);
			return mDaoBloodOxygenLong.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns one map per month, newest month first, with keys month, all_count and
	 * exception_count, all as strings. It returns null if the controller is not valid or the query
	 * fails.
	 */
	public List<HashMap<String, String>> readStatListByYear(int year) {
		if (!isValid()) {
			return null;
		}
		List<HashMap<String, String>> stat_list = new ArrayList<HashMap<String, String>>();
		int master_account_id = getAccountAttached().getId();
		String[] month_array;
		// For the current year only months up to getCurrentMonth() + 1 entries are listed. For
		// example, if getCurrentMonth() returns 4 the list is 01 to 05; any other year gets all
		// 12.
		if (year == DateUtils.getCurrentYear()) {
			month_array = new String[DateUtils.getCurrentMonth() + 1];
		} else {
			month_array = new String[12];
		}
		String sqlmonth = "SELECT D.MONTH,IFNULL(C.MEASURECOUNT,0) AS MEASURECOUNT,IFNULL(C.ABNORMALCOUNT,0) AS ABNORMALCOUNT FROM (";
		for (int i = 0; i < month_array.length; i++) {
			// Pads the month to two characters so it matches substr(measureTimeHelp, 5, 2). For
			// example, i = 8 gives 09 and i = 9 gives 10.
			if (i < 9) {
				month_array[i] = "0" + (i + 1);
			} else {
				month_array[i] = (i + 1) + "";
			}

			// Builds derived table D of literal months with UNION ALL. Only the first SELECT names
			// the column MONTH, and the later rows take that name.
			if (i == 0) {
				sqlmonth = sqlmonth + "SELECT '" + month_array[i] + "' AS MONTH ";
			} else {
				sqlmonth = sqlmonth + " UNION ALL SELECT '" + month_array[i] + "'";
			}
		}
		// D is left-joined to the counts so months with no recordings still appear, with IFNULL
		// turning their counts into 0. Any abnormal value other than 1 counts as an exception.
		String sql = sqlmonth
				+ ") AS D LEFT OUTER JOIN (SELECT A.MEASURECOUNT, A.MONTH, IFNULL(B.ABNORMALCOUNT,0) AS ABNORMALCOUNT FROM   (SELECT COUNT(MONTH) AS MEASURECOUNT,   MONTH FROM  (  SELECT substr(measureTimeHelp , 5, 2 )  AS MONTH  FROM  BloodOxygenLong  WHERE master_account_id = %d AND actionFlag <> %d AND isTestCreateData = 0  AND substr(measureTimeHelp,1,4) = '%d' %s )  GROUP BY MONTH )  AS A LEFT OUTER JOIN  (SELECT COUNT(MONTH) AS ABNORMALCOUNT, MONTH FROM (  SELECT substr(measureTimeHelp , 5, 2 )  AS MONTH , abnormal  FROM  BloodOxygenLong   WHERE master_account_id = %d AND actionFlag <> %d AND isTestCreateData = 0 AND  substr(measureTimeHelp,1,4) = '%d' %s) WHERE abnormal !=%d GROUP BY MONTH)  AS B ON A.MONTH = B.MONTH )AS C ON D.MONTH = C.MONTH ORDER BY D.MONTH DESC";
		// These arguments are matched to the placeholders by position: account, excluded flag,
		// year, extra filter, then account, excluded flag, year, extra filter and the non-abnormal
		// value. Reordering the SQL means reordering this list.
		String strSql = String.format(sql, master_account_id, 1201, year, getDataTypeSql(), master_account_id, 1201, year,
				getDataTypeSql(), 1);
		try {
			Dao<BloodOxygenLong, Integer> dao = DatabaseHelper.getInstance().getDao(BloodOxygenLong.class);
			GenericRawResults<String[]> rawResults = dao.queryRaw(strSql);
			List<String[]> results = rawResults.getResults();
			for (int i = 0; i < results.size(); i++) {
				HashMap<String, String> result_map = new HashMap<String, String>();
				String[] result = results.get(i);
				result_map.put("month", result[0]);
				result_map.put("all_count", result[1]);
				result_map.put("exception_count", result[2]);
				stat_list.add(result_map);
			}
			return stat_list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Loads the full recordings of one month for the attached account, newest measureTime first.
	 * Each row becomes a partially filled entity, and the list then goes through
	 * invalidateAverage.
	 */
	public List<BloodOxygenLong> readMonthlyAllData(Integer year, Integer month) {
		if (!isValid()) {
			return null;
		}
		int master_account_id = getAccountAttached().getId();
		String month_str;
		// Months below 10 get a leading zero to match the two-character month slice in SQL; for
		// example, 3 becomes 03.
		if (month < 10) {
			month_str = "0" + month;
		} else {
			month_str = String.valueOf(month);
		}
		List<BloodOxygenLong> results = new ArrayList<BloodOxygenLong>();

		String sql = String
				.format("SELECT oxygenAverage,oxyl64,rateAverage,ratel64,abnormal,readme,recordID,measureUID,id  FROM ( SELECT substr(measureTimeHelp , 5, 2 ) AS month,substr(measureTimeHelp,1,4) AS year ,* FROM BloodOxygenLong WHERE master_account_id='%d'  AND isTestCreateData = 0 AND actionFlag <> '%d' %s )  AS total WHERE  year ='%d' AND month  = '%s' ORDER BY measureTime DESC;",
						master_account_id, 1201, getDataTypeSql(), year, month_str);
		try {
			Dao<BloodOxygenLong, Integer> dao = DatabaseHelper.getInstance().getDao(BloodOxygenLong.class);
			// The DataType array must match the nine selected columns by position, because the
			// loop below casts each slot to that type. id is read as STRING and converted with
			// Integer.valueOf.
			GenericRawResults<Object[]> rawResults = dao
					.queryRaw(
							sql,
							new DataType[] { DataType.INTEGER, DataType.BYTE_ARRAY, DataType.INTEGER, DataType.BYTE_ARRAY, DataType.INTEGER,
									DataType.STRING, DataType.INTEGER, DataType.STRING, DataType.STRING });
			List<Object[]> all_results = rawResults.getResults();
			if (all_results != null) {
				int length = all_results.size();
				for (int i = 0; i < length; i++) {
					Object[] object_array = all_results.get(i);
					BloodOxygenLong bloodOX = new BloodOxygenLong();
					if (object_array[0] != null) {
						bloodOX.setOxygenAverage((Integer) object_array[0]);
					}

					if (object_array[1] != null) {
						bloodOX.setOxyl((byte[]) object_array[1]);
					}

					if (object_array[2] != null) {
						bloodOX.setRateAverage((Integer) object_array[2]);
					}

					if (object_array[3] != null) {
						bloodOX.setRatel((byte[]) object_array[3]);
					}

					// abnormal and readme are set without a null check; a null cast to Integer or
					// String passes through unchanged.
					bloodOX.setAbnormal((Integer) object_array[4]);
					bloodOX.setReadme((String) object_array[5]);
					if (object_array[6] != null) {
						bloodOX.setRecordID((Integer) object_array[6]);
					}

					bloodOX.setMeasureUID((String) object_array[7]);
					bloodOX.setId(Integer.valueOf((String) object_array[8]));
					results.add(bloodOX);

				}
				// An empty result gives an empty list, not null; null comes only from an invalid
				// controller or SQLException.
				return invalidateAverage(results);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Groups one month's recordings by abnormal value and returns maps with keys abnormal and
	 * count.
	 */
	public List<HashMap<String, String>> readStatListByMonth(Integer year, Integer month) {
		if (!isValid()) {
			return null;
		}
		String month_str = "";
		if (month < 10) {
			month_str = "0" + month;
		} else {
			month_str = month + "";
		}
		List<HashMap<String, String>> stat_list = new ArrayList<HashMap<String, String>>();
		String sql = String
				.format("SELECT abnormal, count(abnormal)  FROM BloodOxygenLong WHERE SUBSTR( measureTimeHelp,1,4 ) = '%d' AND SUBSTR( measureTimeHelp,5,2 ) = '%s' AND master_account_id=%d   AND isTestCreateData = 0 and actionFlag <> %d  %s GROUP BY abnormal;",
						year, month_str, getAccountAttached().getId(), 1201, getDataTypeSql());
		try {
			Dao<BloodOxygenLong, Integer> dao = DatabaseHelper.getInstance().getDao(BloodOxygenLong.class);
			GenericRawResults<String[]> rawResults = dao.queryRaw(sql);
			List<String[]> results = rawResults.getResults();
			if (results != null) {
				int size = results.size();
				for (int i = 0; i < size; i++) {
					String[] result_array = results.get(i);
					HashMap<String, String> result_map = new HashMap<String, String>();
					// Counts below 10 are padded to two characters; for example, a count of 7 is
					// returned as 07 while 12 stays 12.
					if (Integer.valueOf(result_array[1]) < 10) {
						result_map.put("count", "0" + result_array[1]);
					} else {
						result_map.put("count", result_array[1]);
					}
					result_map.put("abnormal", result_array[0]);
					stat_list.add(result_map);
				}
				return stat_list;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns -1 when the controller is not valid. It returns 0 when there are no matching rows or
	 * the query throws, and otherwise the number of recordings for that year and month.
	 */
	public int readMonthMeasureCounts(int year, int month) {
		if (!isValid()) {
			return -1;
		}
		int count = 0;
		String month_str;
		if (month < 10) {
			month_str = "0" + month;
		} else {
			month_str = String.valueOf(month);
		}
		// The account is filtered inside the subquery. The year, month, test-data and actionFlag
		// filters apply to the subquery's output, since it selects every column with *.
		String sql = String
				.format("SELECT count(*)  FROM  ( SELECT substr(measureTimeHelp , 5, 2 ) AS month,substr(measureTimeHelp,1,4) AS year ,*   FROM BloodOxygenLong WHERE master_account_id = %d ) AS TOTAL   WHERE  year ='%d' AND month  = '%s'  AND isTestCreateData = 0 AND actionFlag <> %d %s ORDER BY measureTimeHelp DESC;",
						getAccountAttached().getId(), year, month_str, 1201, getDataTypeSql());
		Log.d(getClass().getSimpleName(), "-----------readMonthMeasureCounts------------");
		Log.d(getClass().getSimpleName(), sql);
		try {
			Dao<BloodOxygenLong, Integer> dao = DatabaseHelper.getInstance().getDao(BloodOxygenLong.class);
			GenericRawResults<String[]> rawResults = dao.queryRaw(sql);
			List<String[]> results = rawResults.getResults();
			if (results != null && results.size() > 0) {
				String[] results_array = results.get(0);
				count = Integer.valueOf(results_array[0]);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Like readMonthMeasureCounts but counts only rows whose abnormal value is not 1.
	 */
	public int readMonthMeasureExceptionCounts(int year, int month) {
		if (!isValid()) {
			return -1;
		}
		int count = 0;
		String month_str;
		if (month < 10) {
			month_str = "0" + month;
		} else {
			month_str = String.valueOf(month);
		}

		String sql = String
				.format("SELECT count(*)  FROM  ( SELECT substr(measureTimeHelp , 5, 2 ) AS month,substr(measureTimeHelp,1,4) AS year ,*   FROM BloodOxygenLong WHERE master_account_id = %d ) AS TOTAL   WHERE  year ='%d' AND month  = '%s'AND abnormal !=%d   AND isTestCreateData = 0 AND actionFlag<>%d %s ORDER BY measureTimeHelp DESC;",
						getAccountAttached().getId(), year, month_str, 1, 1201, getDataTypeSql());
		Log.d(getClass().getSimpleName(), "-----------readMonthMeasureExceptionCounts------------");
		Log.d(getClass().getSimpleName(), sql);
		try {
			Dao<BloodOxygenLong, Integer> dao = DatabaseHelper.getInstance().getDao(BloodOxygenLong.class);
			GenericRawResults<String[]> rawResults = dao.queryRaw(sql);
			List<String[]> results = rawResults.getResults();
			if (results != null && results.size() > 0) {
				String[] results_array = results.get(0);
				count = Integer.valueOf(results_array[0]);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;

	}

	/**
	 * Adds more samples to an existing recording found by database id. A missing row throws a
	 * RuntimeException that escapes, since only SQLException is caught. If either new array is
	 * null nothing changes.
	 */
	public void appendLongData(long dbID, byte[] oxyByte, byte[] bateByte) {
		if (!isValid()) {
			return;
		}
		try {
			Dao<BloodOxygenLong, Long> dao = DatabaseHelper.getInstance().getDao(BloodOxygenLong.class);
			BloodOxygenLong result = dao.queryForId(dbID);
			if (result == null) {
				throw new RuntimeException("appendLongData追加错误，未查找到历史片段");
			} else {
				if (oxyByte != null && bateByte != null) {
					// When both stored arrays exist the new bytes are appended; otherwise both
					// stored arrays are replaced by the new ones, so a half-filled record is
					// overwritten, not extended. Either way stateFlag is set back to 1.
					if (result.getOxyl() != null && result.getRatel() != null) {
						result.setOxyl(join(result.getOxyl(), oxyByte));
						result.setRatel(join(result.getRatel(), bateByte));
						result.setStateFlag(1);
						dao.createOrUpdate(result);
					} else {
						result.setOxyl(oxyByte);
						result.setRatel(bateByte);
						result.setStateFlag(1);
						dao.createOrUpdate(result);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Concatenates two arrays and treats null as empty. For example, [1, 2] and [3] give [1, 2,
	 * 3], and null with [3] gives [3].
	 */
	private byte[] join(byte[] s1, byte[] s2) {
		int l1 = s1 == null ? 0 : s1.length;
		int l2 = s2 == null ? 0 : s2.length;
		byte[] s3 = new byte[l1 + l2];
		if (s1 != null) {
			System.arraycopy(s1, 0, s3, 0, l1);
		}
		if (s2 != null) {
			System.arraycopy(s2, 0, s3, l1, l2);
		}
		return s3;
	}

	/**
	 * Returns the measureTime of the account's earliest recording, ordered by measureTimeHelp,
	 * parsed as a Long. It returns null when there is none, when the controller is not valid, or
	 * on SQLException.
	 */
	public Long readFirstMeasureTime() {
		if (!isValid()) {
			return null;
		}
		int master_account_id = getAccountAttached().getId();
		String sql = String
				.format("SELECT measureTime FROM BloodOxygenLong WHERE master_account_id = %d   AND isTestCreateData = 0  AND actionFlag <> %d %s ORDER BY measureTimeHelp ASC LIMIT 1;",
						master_account_id, 1201, getDataTypeSql());
		try {
			Dao<BloodOxygenLong, Integer> dao = DatabaseHelper.getInstance().getDao(BloodOxygenLong.class);
			GenericRawResults<String[]> rawResults = dao.queryRaw(sql);
			List<String[]> results = rawResults.getResults();
			if (results != null && results.size() > 0) {
				String[] results_array = results.get(0);
				return Long.valueOf(results_array[0]);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public List<BloodOxygenLong> getSource(Integer... actionFlags) {
		if (!isValid()) {
			return null;
		}
		try {
			Dao<BloodOxygenLong, Integer> dao = DatabaseHelper.getInstance().getDao(BloodOxygenLong.class);
			QueryBuilder<BloodOxygenLong, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.orderBy("measureTime", false);
			Where<BloodOxygenLong, Integer> where = queryBuilder.where();
			where.eq("master_account_id", getAccountAttached().getId());
			where.and();
			where.eq("stateFlag", 1);
			where.and();
			where.in("actionFlag", actionFlags);
			where.and();
			where.eq("isTestCreateData", false);
			List<BloodOxygenLong> results = dao.query(queryBuilder.prepare());
			return invalidateAverage(results);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;

	}

	@Override
	public String packAdd(List<BloodOxygenLong> entities) {
		if (entities == null || entities.size() == 0) {
			return null;
		}
		JSONArray jsonArray = new JSONArray();
		try {
			for (BloodOxygenLong temp : entities) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("measureuid", temp.getMeasureUID());
				jsonObject.put("source", temp.getSource());
				jsonObject.put("readme", temp.getReadme());
				jsonObject.put("x", temp.getX());
				jsonObject.put("y", temp.getY());
				jsonObject.put("value1", new String(Base64.encode(temp.getOxyl(), Base64.DEFAULT)));
				jsonObject.put("value2", new String(Base64.encode(temp.getRatel(), Base64.DEFAULT)));
				jsonObject.put("value1_avg", temp.getOxygenAverage());
				jsonObject.put("value2_avg", temp.getRateAverage());
				jsonObject.put("value_period", temp.getPeriodSec());
				jsonArray.put(jsonObject);
			}
			return jsonArray.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Static lookup that needs no valid controller; it returns the first row with that id, or null
	 * if none matches or the query throws.
	 */
	public static BloodOxygenLong queryForId(long id) {
		try {
			Dao<BloodOxygenLong, Integer> dao = DatabaseHelper.getInstance().getDao(BloodOxygenLong.class);
			QueryBuilder<BloodOxygenLong, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("id", id);
			return dao.queryForFirst(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 为数据升级提供相关的工具方法。</p>
	 * 
	 * 此方法准备升级数据前的必要工序。
	 * 
	 */
	public static List<BloodOxygenLong> prepareUpgradeData() {
		// Stays null if queryForAll throws, so callers must handle a null list as well as an empty
		// one.
		List<BloodOxygenLong> values = null;
		try {
			values = DatabaseHelper.getInstance().getDao(BloodOxygenLong.class)
					.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (values != null && values.size() > 0) {
			Log.e("robert", "prepareUpgradeData:" + values.size());
		} else {
			Log.e("robert", "prepareUpgradeData:0");

		}
		return values;

	}

	/**
	 * 为数据升级提供相关的工具方法。</p>
	 * 
	 * 此方法完全的拾取prepareUpgradeData返回的数据并执行之后的升级操作，通常用于数据升级时写入升级后的数据。
	 * 
	 * @see BloodOxygenLongCache#prepareUpgradeData
	 */
	public static void runUpgradeDataTransfer(Object[] range, Integer oldVersion, Integer newVersion) {
		// Only the first element's type is checked; a later element of another type makes the cast
		// throw ClassCastException, which the SQLException handler does not catch.
		if (range == null || range.length <= 0 || range[0] instanceof BloodOxygenLong == false) {
			return;
		}

		try {
			Dao<BloodOxygenLong, Integer> dao = DatabaseHelper.getInstance().getDao(BloodOxygenLong.class);
			for (Object obj : range) {
				BloodOxygenLong entity = (BloodOxygenLong) obj;
				// createOrUpdate writes each entity back, inserting rows that are absent and
				// updating those whose id already exists.
				dao.createOrUpdate(entity);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	@Override
	public String nearVal() {
		String raw = String
				.format("SELECT oxyl64,measureUID FROM BloodOxygenLong WHERE master_account_id = %d  AND actionFlag <> %d  AND isTestCreateData = 0  ORDER BY measureTimeHelp DESC LIMIT 1;",
						AccountProxy.getInstance().getCurrentAccount().getId(), 1201);

		try {
			Dao<BloodOxygenLong, Integer> dao = DatabaseHelper.getInstance().getDao(BloodOxygenLong.class);
			List<Object[]> results = dao.queryRaw(raw, new DataType[] { DataType.BYTE_ARRAY, DataType.STRING }).getResults();
			if (results != null && results.size() > 0) {
				Object[] resultArray = results.get(0);
				byte[] bytes = (byte[]) resultArray[0];
				String uid = (String) resultArray[1];
				// A throwaway entity holds only the byte samples so that getOxygenMin and
				// getOxygenMax can be computed from them.
				BloodOxygenLong o = new BloodOxygenLong();
				o.setOxyl(bytes);
				
				String hour = uid.substring(2, 4);
                String minute = uid.substring(4, 6);
                String second = uid.substring(6, 8);
				return o.getOxygenMin() + "~" + o.getOxygenMax() + "%    " + hour + "-" + minute + "-"
						+ second;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Whatever this returns is spliced verbatim after the other WHERE conditions at each %s
	 * placeholder in the raw queries above.
	 */
	private String getDataTypeSql() {
		return "";
	}
}
