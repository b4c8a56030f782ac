/*
 * Reads, summarizes and packs stored fetal monitor records for the attached account through
 * ORMLite DAOs from the shared DatabaseHelper. Most account-scoped reads match master_account_id
 * and exclude test-created rows and rows whose actionFlag is 1201 or 1002. getSource instead
 * selects rows with stateFlag 1 whose actionFlag is in a given set. getSourcePacked turns those
 * rows into a JSON upload array for 1001 or a comma-separated recordID list for 1201. The yearly
 * and monthly SQL slices measureTimeHelp as text, with characters 1–4 as the year and 5–6 as the
 * month. SQL and JSON failures are printed and not rethrown.
 */
package com.sellarel.cloud.measure.fetalmonitor.cache;

import android.util.Base64;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.datacenter.statistics.StatisticsSource;
import com.sellarel.cloud.measure.BaseMeasureDataController;
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalMonitor;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * 对用户数据的缓存控制器
 * 
 */
public class FetalMonitorCache extends BaseMeasureDataController<FetalMonitor, RangeValue> implements StatisticsSource {

	/**
	 * Gives the same result as packDelete_2: the recordIDs joined with commas, or null.
	 */
	@Override
	public String packDelete(List<FetalMonitor> sources) {
		return packDelete_2(sources);
	}

	@Override
	public List<FetalMonitor> read(DataQuery<RangeValue> condition) {
		// A null query or a negative limit gives null rather than an empty list, and so does
		// having no attached account.
		if (condition == null || condition.getLimit() < 0) {
			return null;
		}
		if (getAccountAttached() == null) {
			return null;
		}

		try {
			Dao<FetalMonitor, Integer> dao = DatabaseHelper.getInstance().getDao(FetalMonitor.class);

			// 拼装查询条件，日期、类型
			QueryBuilder<FetalMonitor, Integer> queryBuilder = dao.queryBuilder();

			// Rows are sorted newest first, so the limit below keeps the most recent records.
			queryBuilder.orderBy("measureTime", false);

			queryBuilder.limit(Long.valueOf(condition.getLimit()));

			// Each no-argument and() joins the clause before it with the clause after it, so the
			// five conditions must stay in this alternating order.
			Where<FetalMonitor, Integer> where = queryBuilder.where();
			where.eq("master_account_id", getAccountAttached().getId());
			where.and();
			where.between("measureTime", RangeValue.upperBoundOf(condition), RangeValue.lowerBoundOf(condition));
			where.and();
			where.eq("isTestCreateData", false);
			where.and();
			where.ne("actionFlag", 1002);
			where.and();
			where.ne("actionFlag", 1201);

			return dao.query(queryBuilder.prepare());

		}

		catch (SQLException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Returns one map per month of the year, newest month first; months with no records still
	 * appear, with a count of "0".
	 */
	public List<HashMap<String, String>> readStatListByYear(int year) {
		List<HashMap<String, String>> hashMaps = new ArrayList<HashMap<String, String>>();
		if (getAccountAttached() == null) {
			return null;
		}
		int masterId = getAccountAttached().getId();

		String[] months = null;
		// For the current year the label list has DateUtils.getCurrentMonth() + 1 slots instead of
		// 12.
		if (year == DateUtils.getCurrentYear()) {
			months = new String[DateUtils.getCurrentMonth() + 1];
		} else {
			months = new String[12];
		}
		String sql = "SELECT D.MONTH,IFNULL(C.MEASURECOUNT,0) AS MEASURECOUNT,IFNULL(C.ABNORMALCOUNT,0) AS ABNORMALCOUNT FROM (";
		// Labels are zero-padded to two characters so they equal substr(measureTimeHelp,5,2); for
		// example, i = 2 gives "03" and i = 10 gives "11".
		for (int i = 0; i < months.length; i++) {
			if (i < 9) {
				months[i] = "0" + String.valueOf(i + 1);
			} else {
				months[i] = String.valueOf(i + 1);
			}

			// Only the first SELECT names the column MONTH, and the UNION ALL arms take that name,
			// so D is an inline table of every month label.
			if (i == 0) {
				sql += "SELECT '" + months[i] + "' AS MONTH ";
			} else {
				sql += " UNION ALL SELECT '" + months[i] + "'";
			}
		}
		// A counts filtered rows per month and B counts all rows of the account per month; the
		// left joins with IFNULL turn months missing from A or B into zeros.
		sql += ") AS D LEFT OUTER";
		sql += " JOIN (SELECT A.MEASURECOUNT, A.MONTH, IFNULL(B.ABNORMALCOUNT,0) AS ABNORMALCOUNT FROM "
				+ "  (SELECT COUNT(MONTH) AS MEASURECOUNT,"

				+ "   MONTH FROM  (  SELECT substr(measureTimeHelp , 5, 2 )  AS MONTH  FROM  FetalMonitor " + " WHERE master_account_id = %d"

				+ " AND actionFlag <> %d AND actionFlag <> %d"
				// 条件：isTestCreateData为false
				+ "  AND isTestCreateData = 0  AND substr(measureTimeHelp,1,4) = '%d'"
				+ " )  GROUP BY MONTH )  AS A"

				+ " LEFT OUTER JOIN  (SELECT COUNT(MONTH) AS ABNORMALCOUNT, MONTH FROM (  SELECT substr(measureTimeHelp , 5, 2 )  AS MONTH , abnormal  FROM  FetalMonitor  "

				+ " WHERE master_account_id = %d" + " AND  substr(measureTimeHelp,1,4) = '%d') GROUP BY MONTH) " + " AS B ON A.MONTH = B.MONTH )" + "AS C ON D.MONTH = C.MONTH ORDER BY D.MONTH DESC";

		// The placeholders are filled in text order: account id, the two excluded actionFlag
		// values, and the year for A, then account id and year again for B.
		sql = String.format(sql, masterId, 1201, 1002, year, masterId, year);

		try {
			Dao<FetalMonitor, Integer> dao = DatabaseHelper.getInstance().getDao(FetalMonitor.class);
			GenericRawResults<String[]> rawResults = dao.queryRaw(sql);
			List<String[]> results = rawResults.getResults();

			// Each raw row holds column text in SELECT order, so index 0 is the month label and
			// index 1 is MEASURECOUNT; only these two values go into the map.
			for (int i = 0; i < results.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				String[] keys = results.get(i);
				map.put("month", keys[0]);
				map.put("all_count", keys[1]);
				hashMaps.add(map);
			}

		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}

		return hashMaps;
	}

	/**
	 * Returns the month's records newest first; the month is zero-padded to match the text slice,
	 * so 3 becomes "03".
	 */
	public List<FetalMonitor> readMonthlyAllData(Integer year, Integer month) {
		String temp_month = null;
		if (month < 10) {
			temp_month = "0" + month;
		} else {
			temp_month = month + "";
		}

		// The inner query adds year and month columns sliced from measureTimeHelp, so the outer
		// query can filter on them by string comparison.
		String SQL = "SELECT id,data,measuretime,readme,recordID,measureUID,measure_duration,rate_avg,wav_address "
				+ " FROM ( SELECT substr(measureTimeHelp , 5, 2 ) AS month,substr(measureTimeHelp,1,4) AS year ,* "
				+ "FROM FetalMonitor WHERE master_account_id=" + "'%d'" + " "
				// 条件：isTestCreateData为false

				+ " AND isTestCreateData = 0 AND actionFlag<> %d AND actionFlag <> %d)"
				+

				" AS total WHERE  year ='%d' AND month  = '%s' ORDER BY measureTimeHelp DESC;";

		// The account is checked only after the SQL template is built; with no attached account
		// the method returns null.
		if (getAccountAttached() == null) {
			return null;
		}

		int masterId = getAccountAttached().getId();

		SQL = String.format(SQL, masterId, 1201, 1002, year, temp_month);
		List<FetalMonitor> list = new ArrayList<FetalMonitor>();

		try {
			Dao<FetalMonitor, Integer> dao = DatabaseHelper.getInstance().getDao(FetalMonitor.class);
			// Each result column is converted by the DataType at the same position, which yields
			// the Integer, byte[], Long and String objects that the casts below expect.
			GenericRawResults<Object[]> rawResults = dao.queryRaw(SQL, new DataType[] { DataType.INTEGER, DataType.BYTE_ARRAY, DataType.LONG, DataType.STRING, DataType.INTEGER, DataType.STRING, DataType.INTEGER, DataType.INTEGER });
			List<Object[]> results = rawResults.getResults();

			if (results != null) {
				int size = results.size();
				for (int i = 0; i < size; i++) {
					Object[] keys = results.get(i);
					// Rows with a null id are skipped instead of producing an empty record.
					if (keys[0] != null) {
						FetalMonitor fetalMonitor = new FetalMonitor();
						fetalMonitor.setId((Integer) keys[0]);
						fetalMonitor.setBytes((byte[]) keys[1]);
						fetalMonitor.setMeasureTime((Long) keys[2]);
						fetalMonitor.setReadme((String) keys[3]);
						fetalMonitor.setRecordID((Integer) keys[4]);
						fetalMonitor.setMeasureUID((String) keys[5]);
						fetalMonitor.setMeasureDuration((Integer) keys[6]);
						fetalMonitor.setWavAddress((String) keys[8]);
						fetalMonitor.setForceParse(true);
						list.add(fetalMonitor);
					}
				}

			}

		} catch (SQLException e) {
			e.printStackTrace();
			// On failure this method returns an empty list rather than null.
			return list;
		}
		return list;
	}

	/**
	 * Uses the same filters and month padding as readMonthlyAllData but returns only the row
	 * count, or 0 when there is no result or the query fails.
	 */
	public int readMonthMeasureCounts(int year, int month) {
		String temp_month = null;
		if (month < 10) {
			temp_month = "0" + month;
		} else {
			temp_month = month + "";
		}

		String SQL = "SELECT count(*) "
				+ " FROM  ( SELECT substr(measureTimeHelp , 5, 2 ) AS month,substr(measureTimeHelp,1,4) AS year ,* "
				+ "  FROM FetalMonitor WHERE master_account_id = " + "%d" + " "
				// 条件：isTestCreateData为false

				+ " AND isTestCreateData = 0 AND actionFlag <> %d AND actionFlag <> %d ) AS TOTAL "
				+ "  WHERE  year ='%d' AND month  = '%s' ORDER BY measureTimeHelp DESC;";

		int masterId = getAccountAttached().getId();

		SQL = String.format(SQL, masterId, 1201, 1002, year, temp_month);

		try {
			Dao<FetalMonitor, Integer> dao = DatabaseHelper.getInstance().getDao(FetalMonitor.class);
			GenericRawResults<String[]> rawResults = dao.queryRaw(SQL);
			List<String[]> results = rawResults.getResults();

			if (results != null && results.size() > 0) {
				String[] keys = results.get(0);
				// count(*) comes back as text and is parsed into an Integer.
				return Integer.valueOf(keys[0]);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
		return 0;
	}

	/**
	 * Finds the earliest measuretime by sorting ascending and keeping one row; it returns null
	 * when there is no account, no matching row, or a failure.
	 */
	public Long readFirstMeasureTime() {
		if (getAccountAttached() == null) {
			return null;
		}

		String SQL = "SELECT measuretime FROM FetalMonitor WHERE master_account_id = %d" + " AND actionFlag<> %d AND actionFlag <> %d"
				// 条件：isTestCreateData为false
				+ "  AND isTestCreateData = 0 " + " ORDER BY measuretime ASC LIMIT 1;";

		SQL = String.format(SQL, getAccountAttached().getId(), 1201, 1002);

		try {
			Dao<FetalMonitor, Integer> dao = DatabaseHelper.getInstance().getDao(FetalMonitor.class);
			GenericRawResults<String[]> rawResults = dao.queryRaw(SQL);
			List<String[]> results = rawResults.getResults();

			if (results != null && results.size() > 0) {
				String[] keys = results.get(0);
				return Long.valueOf(keys[0]);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}

		return null;
	}

	/***
	 * 拼装增量的JSON
	 */
	@Override
	public String packAdd(List<FetalMonitor> stageCache) {
		// Null or empty input gives null, and so does any JSONException, so a partly built array
		// is never returned.
		if (stageCache == null || stageCache.size() == 0) {
			return null;
		}
		JSONArray jsonArray = new JSONArray();
		try {
			for (FetalMonitor fm : stageCache) {
				JSONObject root = new JSONObject();

				root.put("measureuid", fm.getMeasureUID());
				root.put("source", fm.getSource());
				root.put("readme", fm.getReadme());
				root.put("x", fm.getX());
				root.put("y", fm.getY());
				root.put("z", fm.getZ());
				root.put("value_duration", fm.getMeasureDuration());

				fm.setForceParse(true);
				if (!fm.isEmpty()) {
					fm.convertByte();
					byte[] bytes = fm.getBytes();
					// Flag 0 is Base64.DEFAULT; value1 is only added for non-empty records and is
					// left out of the object otherwise.
					String strCodeBytes = new String(Base64.encode(bytes, 0));
					root.put("value1", strCodeBytes);
				} else {
					Log.e("espresso", "--->胎动数据空白");
				}

				// The packed rate, toco and move values are always sent as value2 to value4, even
				// when value1 is left out.
				int valueRate = fm.packRateInfo();
				root.put("value2", valueRate);
				int valueToco = fm.packTocoInfo();
				root.put("value3", valueToco);
				int valueMove = fm.packMoveInfo();
				root.put("value4", valueMove);

				jsonArray.put(root);
			}

			return jsonArray.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns this account's non-test records that have stateFlag 1 and any actionFlag in
	 * overStatus, newest first.
	 */
	@Override
	public List<FetalMonitor> getSource(Integer... overStatus) {
		if (getAccountAttached() == null) {
			return null;
		}

		try {
			Dao<FetalMonitor, Integer> dao = DatabaseHelper.getInstance().getDao(FetalMonitor.class);

			QueryBuilder<FetalMonitor, Integer> queryBuilder = dao.queryBuilder();

			queryBuilder.orderBy("measureTime", false);

			Where<FetalMonitor, Integer> where = queryBuilder.where();
			where.eq("master_account_id", getAccountAttached().getId());
			where.and();
			where.eq("stateFlag", 1); // 状态标志位为1

			where.and();
			where.in("actionFlag", overStatus);

			where.and();
			where.eq("isTestCreateData", false);

			return dao.query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}

	}

	@Override
	public String getSourcePacked(int overStatus) {
		// 1201 packs the matching records' recordIDs through packDelete_2, 1001 packs them as JSON
		// through packAdd, and any other status gives null.
		switch (overStatus) {
		case 1201:
			return packDelete_2(getSource(overStatus));
		case 1001:
			return packAdd(getSource(overStatus));
		}
		return null;
	}

	/**
	 * 拼装待删除记录的 recordID，以逗号分隔
	 */
	public String packDelete_2(List<FetalMonitor> listDeleteFetal) {
		// Records without a recordID are skipped: recordIDs 5, null and 9 give "5,9". If every
		// recordID is null, the result stays null.
		if (listDeleteFetal == null || listDeleteFetal.size() == 0) {
			return null;
		}
		boolean isFirstItem = true;
		String output = null;
		for (FetalMonitor item : listDeleteFetal) {

			Integer recordID = item.getRecordID();
			if (recordID == null) {
				continue;
			}

			if (isFirstItem) {

				isFirstItem = false;

				output = new String("");

				output += recordID;

			} else {

				output += ",";
				output += recordID;
			}
		}
		return output;
	}

	/**
	 * 通过 标识 ID 获取 指定的 测量数据
	 */
	public static FetalMonitor queryForId(long id) {
		// Rows with actionFlag 1201 are never returned; a found record has parsingContent called
		// on it before it is returned, and a missing row or failure gives null.
		try {

			Dao<FetalMonitor, Integer> dao = DatabaseHelper.getInstance().getDao(FetalMonitor.class);
			QueryBuilder<FetalMonitor, Integer> queryBuilder = dao.queryBuilder();

			Where<FetalMonitor, Integer> where = queryBuilder.where();
			where.eq("id", id);
			where.and();
			where.ne("actionFlag", 1201);

			FetalMonitor fetal = dao.queryForFirst(queryBuilder.prepare());
			if (fetal != null) {
				fetal.parsingContent();
			}
			return fetal;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 查询出全部数据，准备升级迁移
	 */
	public static List<FetalMonitor> prepareUpgradeData() {
		// Loads every row regardless of account or flags; the result is null if the query fails,
		// and the count is logged either way.
		List<FetalMonitor> list = null;
		try {
			Dao<FetalMonitor, Integer> dao = DatabaseHelper.getInstance().getDao(FetalMonitor.class);
			list = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (list != null && list.size() > 0) {
			Log.e("tester", "prepareUpgradeData:" + list.size());
		} else {
			Log.e("tester", "prepareUpgradeData:" + 0);
		}
		return list;
	}

	/**
	 * 将升级数据逐条写入数据库
	 */
	public static void runUpgradeDataTransfer(Object[] objects, Integer fromVersion, Integer toVersion) {
		// Returns without writing when the array is empty or its first element isn't a
		// FetalMonitor; otherwise createOrUpdate writes each element in turn, and a failure stops
		// the remaining writes.
		if (objects == null || objects.length <= 0) {
			return;
		}

		if (!(objects[0] instanceof FetalMonitor)) {
			return;
		}

		try {
			Dao<FetalMonitor, Integer> dao = DatabaseHelper.getInstance().getDao(FetalMonitor.class);
			for (Object item : objects) {
				dao.createOrUpdate((FetalMonitor) item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	@Override
	public int delete(FetalMonitor data) {
		return super.delete(data);
	}

	public int delete(long id) {
		// The record is found through queryForId, so an unknown id or one with actionFlag 1201
		// passes null to super.delete.
		return super.delete(queryForId(id));
	}

	public int deleteForMeasureUID(String measuteUID) {
		return super.delete(queryForMeasureUID(measuteUID));
	}

	@Override
	public void flush(FetalMonitor data) {
		super.flush(data);
	}

	@Override
	public String nearVal() {
		// Selects the current account's latest non-test record by measureTimeHelp whose actionFlag
		// is not 1201; the account comes from AccountProxy, not getAccountAttached.
		String sql = "SELECT measureUID, rate_avg, rate_min, rate_max, toco_avg, toco_min, toco_max, move_total, move_auto, move_manual FROM FetalMonitor WHERE master_account_id = %d"
				+ "  AND actionFlag <> %d"
				+ "  AND isTestCreateData = 0  ORDER BY measureTimeHelp DESC LIMIT 1;";
		
		sql = String.format(sql, AccountProxy.getInstance().getCurrentAccount().getId(), 1201);
		try {
			Dao<FetalMonitor, Integer> dao = DatabaseHelper.getInstance().getDao(FetalMonitor.class);
			GenericRawResults<String[]> rawResults = dao.queryRaw(sql);
			List<String[]> results = rawResults.getResults();

			if (results != null && results.size() > 0) {
				String[] keys = results.get(0);
				
				String measureuid = keys[0];
				String para = keys[1];
				// measureUID characters 2–3, 4–5 and 6–7 give year, month and day, so a UID
				// beginning "ab240315" yields "24-03-15".
				String year = measureuid.substring(2, 4);
				String month = measureuid.substring(4, 6);
				String day = measureuid.substring(6, 8);
				// The text uses rate_min (index 2), rate_max (index 3) and move_total (index 7).
				// Any exception, including one from a UID shorter than 8 characters, ends with
				// null.
				return "胎心 " + keys[2] + "~" + keys[3] + "bpm, 胎动" + keys[7] + "次 " + year + "-" + month + "-" + day;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
