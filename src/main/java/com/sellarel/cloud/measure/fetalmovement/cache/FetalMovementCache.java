/*
 * Reads, counts and packs fetal-movement rows, using ORMLite DAOs taken from DatabaseHelper for
 * every query. Most account-scoped readers return null or 0 when no account is attached. They drop
 * rows with actionFlag 1201, which are locally deleted, and also rows with 1002 or
 * isTestCreateData set. The monthly statistics queries cut measureTimeHelp with substr: characters
 * 1–4 are the year and 5–6 the month. For sync, getSourcePacked picks rows by actionFlag through
 * getSource, then turns them into a JSON array (1001) or a comma-separated list of record IDs
 * (1201).
 */
package com.sellarel.cloud.measure.fetalmovement.cache;

import android.util.Base64;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.datacenter.statistics.StatisticsSource;
import com.sellarel.cloud.measure.BaseMeasureDataController;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds the base measure controller to FetalMovement rows and RangeValue ranges, and adds
 * StatisticsSource so it can supply the latest-value summary from nearVal.
 */
public class FetalMovementCache extends BaseMeasureDataController<FetalMovement, RangeValue> implements StatisticsSource {


	@Override
	public List<FetalMovement> read(DataQuery<RangeValue> args) {
		// A negative limit is rejected as bad input, the same as a null query.
		if (args == null || args.getLimit() < 0) {
			return null;
		}

		if (getAccountAttached() == null) {
			return null;
		}

		try {
			Dao<FetalMovement, Integer> dao = DatabaseHelper.getHelper().getDao(FetalMovement.class);
			QueryBuilder<FetalMovement, Integer> queryBuilder = dao.queryBuilder();
			// Rows come newest first, so the limit keeps the most recent measurements inside the
			// range.
			queryBuilder.orderBy("measureTime", false);
			queryBuilder.limit(Long.valueOf(args.getLimit()));
			Where<FetalMovement, Integer> where = queryBuilder.where();
			where.eq("master_account_id", getAccountAttached().getId());
			where.and();
			where.between("measureTime", RangeValue.upperBoundOf(args), RangeValue.lowerBoundOf(args));
			where.and();
			where.eq("isTestCreateData", false);
			where.and();
			where.ne("actionFlag", 1002);
			where.and();
			where.ne("actionFlag", 1201);// 屏蔽掉本地的删除的数据项
			PreparedQuery<FetalMovement> prepareQuery = queryBuilder.prepare();
			return dao.query(prepareQuery);
		} catch (SQLException e1) {
			// Any SQL failure gives null, the same result as bad input or no account, so callers
			// cannot tell these cases apart.
			e1.printStackTrace();
		}
		return null;
	}


	/**
	 * Returns one map per month of the given year, newest month first, each holding "month" and
	 * "all_count"; months with no rows appear with a count of 0 thanks to the outer join and
	 * IFNULL.
	 */
	public List<HashMap<String, String>> readStatListByYear(int year) {

		List<HashMap<String, String>> hashMapList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hashMap;

		if (getAccountAttached() == null) {
			return null;
		}

		int account_id = getAccountAttached().getId();
		String months[];

		int temCurrentYear = DateUtils.getCurrentYear();

		// For the current year only the months up to the current one are listed. If
		// getCurrentMonth returns 4, the array holds 5 entries, "01" to "05"; any other year gets
		// all 12.
		if (year == temCurrentYear) {
			months = new String[DateUtils.getCurrentMonth() + 1];
		} else {
			months = new String[12];
		}

		// SQL 月份的查询 到当前月份
		String allMonth = "SELECT D.MONTH,IFNULL(C.MEASURECOUNT,0) AS MEASURECOUNT,IFNULL(C.ABNORMALCOUNT,0) AS ABNORMALCOUNT FROM (";

		for (int i = 0; i < months.length; i++) {
			// Month numbers are zero-padded so they match substr(measureTimeHelp,5,2): i=8 gives
			// "09" and i=9 gives "10".
			if (i < 9) {
				months[i] = "0" + (i + 1);
			} else {
				months[i] = String.valueOf(i + 1);
			}
			if (i == 0) {
				allMonth += "SELECT '" + months[i] + "' AS MONTH ";
			} else {
				// Only the first SELECT names the column MONTH; the UNION ALL rows take that name
				// from it.
				allMonth += " UNION ALL SELECT '" + months[i] + "'";
			}
		}

		// The month list is joined into the format string itself. The placeholders fill in order:
		// account id, the two excluded actionFlag values, the year, then the account id and year
		// again for the second count.
		String sqlSelectJoin = String
				.format(allMonth
						+ ") AS D LEFT OUTER JOIN (SELECT A.MEASURECOUNT, A.MONTH, IFNULL(B.ABNORMALCOUNT,0) AS ABNORMALCOUNT FROM   (SELECT COUNT(MONTH) AS MEASURECOUNT,   MONTH FROM  (  SELECT substr(measureTimeHelp , 5, 2 )  AS MONTH  FROM  FetalMovement  WHERE master_account_id = %d AND actionFlag <> %d AND actionFlag <> %d  AND isTestCreateData = 0  AND substr(measureTimeHelp,1,4) = '%d' )  GROUP BY MONTH )  AS A LEFT OUTER JOIN  (SELECT COUNT(MONTH) AS ABNORMALCOUNT, MONTH FROM (  SELECT substr(measureTimeHelp , 5, 2 )  AS MONTH , abnormal  FROM  FetalMovement   WHERE master_account_id = %d AND  substr(measureTimeHelp,1,4) = '%d') GROUP BY MONTH)  AS B ON A.MONTH = B.MONTH )AS C ON D.MONTH = C.MONTH ORDER BY D.MONTH DESC",
								account_id, 1201, 1002, year, account_id, year);

		try {
			Dao<FetalMovement, Integer> calendarDao = DatabaseHelper.getHelper().getDao(FetalMovement.class);
			GenericRawResults<String[]> rawResults = calendarDao.queryRaw(sqlSelectJoin);
			List<String[]> results = rawResults.getResults();
			for (int i = 0; i < results.size(); i++) {
				hashMap = new HashMap<String, String>();
				String[] temp = results.get(i);
				// Only the first two result columns are copied into the map, under the keys
				// "month" and "all_count".
				hashMap.put("month", temp[0]);
				hashMap.put("all_count", temp[1]);
				hashMapList.add(hashMap);
			}
			return hashMapList;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * month is unboxed for the padding check, so it must not be null. Returns null with no
	 * account, but an empty list when the query fails or matches nothing.
	 */
	public List<FetalMovement> readMonthlyAllData(Integer year, Integer month) {
		String monthphase = "";
		if (month < 10)
			monthphase = "0" + month;
		else
			monthphase = "" + month;
		if (getAccountAttached() == null) {
			return null;
		}
		int account_id = getAccountAttached().getId();

		List<FetalMovement> fetalMovementList = new ArrayList<FetalMovement>();
		// The selected column order must match the DataType array passed to queryRaw, because rows
		// are read back by position: 0 id, 1 data, 2 measuretime, 3 readme, 4 recordID, 5
		// measureUID, 6 duration, 7 avgFetal.
		String sql = "SELECT id,data,measuretime,readme,recordID,measureUID,measure_duration,avgFetal " + " FROM ( SELECT"
				+ " substr(measureTimeHelp , 5, 2 ) AS month,substr(measureTimeHelp,1,4) AS year ,*"
				+ " FROM" + " FetalMovement" + " WHERE master_account_id='%d' " + " AND isTestCreateData = 0"
				+ " AND actionFlag<> %d AND actionFlag <> %d)" + " AS total" + " WHERE "
				+ " year ='%d' AND month  = '%s' ORDER BY measureTimeHelp DESC;";
		sql = String.format(sql, account_id, 1201, 1002, year, monthphase);

		try {
			Dao<FetalMovement, Integer> dao = DatabaseHelper.getHelper().getDao(FetalMovement.class);
			GenericRawResults<Object[]> rawResults = dao.queryRaw(sql, new DataType[] { DataType.INTEGER, DataType.BYTE_ARRAY, DataType.LONG, DataType.STRING, DataType.INTEGER,
					DataType.STRING, DataType.INTEGER, DataType.INTEGER });
			List<Object[]> rows = rawResults.getResults();
			if (rows != null) {
				int size = rows.size();
				for (int i = 0; i < size; i++) {
					Object[] valueArray = rows.get(i);
					// Rows with a null id are skipped and not turned into objects.
					if (valueArray[0] != null) {
						FetalMovement fetalMovement = new FetalMovement();
						fetalMovement.setId((Integer) valueArray[0]);
						fetalMovement.setBytes((byte[]) valueArray[1]);
						fetalMovement.setReadme((String) valueArray[3]);
						fetalMovement.setRecordID((Integer) valueArray[4]);
						fetalMovement.setMeasureUID((String) valueArray[5]);
						fetalMovement.setMeasureDuration((Integer) valueArray[6]);
						fetalMovement.setAvgFetal((Integer) valueArray[7]);
						fetalMovementList.add(fetalMovement);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return fetalMovementList;
	}

	/**
	 * Uses the same year/month filter as readMonthlyAllData, but returns just the count; 0 covers
	 * no account, no match and SQL failure alike.
	 */
	public int readMonthMeasureCounts(int year, int month) {

		if (getAccountAttached() == null) {
			return 0;
		}

		String monthphase = "";
		if (month < 10)
			monthphase = "0" + month;
		else
			monthphase = String.valueOf(month);

		String sql = "SELECT count(*) "
				+ " FROM "
				+ " ( SELECT substr(measureTimeHelp , 5, 2 ) AS month,substr(measureTimeHelp,1,4) AS year ,* "
				+ "  FROM FetalMovement WHERE master_account_id = %d" + "  AND isTestCreateData = 0" + " AND actionFlag <> %d"
				+ " AND actionFlag <> %d )" + " AS TOTAL " + "  WHERE " + " year ='%d' AND month  = '%s' ORDER BY measureTimeHelp DESC;";
		sql = String.format(sql, getAccountAttached().getId(), 1201, 1002, year, monthphase);

		String[] resultArray;
		List<String[]> results;
		Dao<FetalMovement, Integer> dao;

		try {
			dao = DatabaseHelper.getHelper().getDao(FetalMovement.class);
			GenericRawResults<String[]> rawResults = dao.queryRaw(sql);
			results = rawResults.getResults();
			if (results != null && results.size() > 0) {
				resultArray = results.get(0);
				// count(*) comes back as text in the raw string result and is parsed here.
				return Integer.valueOf(resultArray[0]);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * 查找第一条测量数据记录时间
	 */
	public Long readFirstMeasureTime() {
		if (getAccountAttached() == null) {
			return null;
		}
		// 获取第一条数据记录时间
		String sql = String.format("SELECT measuretime" + " FROM FetalMovement" + " WHERE master_account_id = %d" + " AND actionFlag<> %d AND actionFlag <> %d "
				+ " AND isTestCreateData = 0 " + " ORDER BY measuretime ASC LIMIT 1;", getAccountAttached().getId(), 1201,
				1002);

		String[] resultArray;
		List<String[]> results;
		Dao<FetalMovement, Integer> dao;

		try {
			dao = DatabaseHelper.getHelper().getDao(FetalMovement.class);
			GenericRawResults<String[]> rawResults = dao.queryRaw(sql);
			results = rawResults.getResults();
			if (results != null && results.size() > 0) {
				resultArray = results.get(0);
				// Sorting ascending with LIMIT 1 gives the earliest measuretime; null means no
				// account, no rows or a query error.
				return Long.valueOf(resultArray[0]);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public String packAdd(List<FetalMovement> data) {
		if (data == null || data.size() == 0) {
			return null;
		}

		JSONArray tempJSONArray = new JSONArray();

		try {
			for (FetalMovement fetalMovement : data) {
				// rows read from the table hold the movement times as bytes only
				fetalMovement.setForceParse(true);

				JSONObject jsonObject = new JSONObject();

				jsonObject.put("measureuid", fetalMovement.getMeasureUID());
				jsonObject.put("source", fetalMovement.getSource());
				jsonObject.put("readme", fetalMovement.getReadme());
				jsonObject.put("x", fetalMovement.getX());
				jsonObject.put("y", fetalMovement.getY());
				jsonObject.put("z", fetalMovement.getZ());
				jsonObject.put("value1_avg", fetalMovement.getAvgFetal());
				jsonObject.put("value_duration", fetalMovement.getMeasureDuration());
				// When there are no movement times, "value1" is left out of the object and only a
				// log line is written; the row is still packed.
				if (fetalMovement.getHmArray() == null || fetalMovement.getHmArray().size() == 0) {
					Log.e("espresso", "--->胎动数据空白");
				} else {
					// The movement times are turned into bytes and then Base64-encoded with
					// DEFAULT flags, which wrap long output with line breaks.
					byte[] data1 = FetalMovement.convertIntegerList2ByteArray(fetalMovement.getHmArray());
					jsonObject.put("value1", new String(Base64.encode(data1, Base64.DEFAULT)));

				}
				jsonObject.put("value2", fetalMovement.getHmClickCount());

				tempJSONArray.put(jsonObject);

			}

			return tempJSONArray.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;

	}

	@Override
	public List<FetalMovement> getSource(Integer... actionFlag) {

		if (getAccountAttached() == null) {
			return null;
		}

		try {
			Dao<FetalMovement, Integer> dao = DatabaseHelper.getHelper().getDao(FetalMovement.class);
			QueryBuilder<FetalMovement, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.orderBy("measureTime", false);
			Where<FetalMovement, Integer> where = queryBuilder.where();
			where.eq("master_account_id", getAccountAttached().getId());
			where.and();
			where.eq("stateFlag", 1);
			where.and();
			where.in("actionFlag", (Object[]) actionFlag);

			where.and();
			where.eq("isTestCreateData", false);
			PreparedQuery<FetalMovement> prepareQuery = queryBuilder.prepare();
			return dao.query(prepareQuery);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		return null;

	}

	@Override
	public String getSourcePacked(int actionFlag) {
		switch (actionFlag) {
		case 1001:
			return packAdd(getSource(actionFlag));
		case 1201:
			return packDelete(getSource(actionFlag));
		default:
			break;
		}

		return null;
	}

	@Override
	public String packDelete(List<FetalMovement> data) {
		if (data == null || data.size() == 0) {
			return null;
		}

		String result = null;

		boolean flag = true;

		for (FetalMovement temp : data) {

			Integer recordID = temp.getRecordID();

			if (recordID == null) {
				continue;
			}

			if (flag == true) {
				result = new String("");
				result += recordID;
				flag = false;
			} else {
				result += ",";
				result += recordID;
			}

		}

		return result;
	}

	/**
	 * 通过id获取FetalMovement，已删除的数据除外
	 */
	public static FetalMovement queryForId(long data_id) {
		try {
			// Looks up by primary key alone, with no account filter; returns null when the row is
			// missing, marked deleted or the query fails.
			Dao<FetalMovement, Integer> dao = DatabaseHelper.getHelper().getDao(FetalMovement.class);
			QueryBuilder<FetalMovement, Integer> queryBuilder = dao.queryBuilder();
			Where<FetalMovement, Integer> where = queryBuilder.where();
			where.eq("id", data_id);
			where.and();
			where.ne("actionFlag", 1201);// 屏蔽掉本地的删除的数据项

			PreparedQuery<FetalMovement> prepare = queryBuilder.prepare();
			return dao.queryForFirst(prepare);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Loads every row of every account, to be handed to runUpgradeDataTransfer; returns null if
	 * the query fails.
	 */
	public static List<FetalMovement> prepareUpgradeData() {
		List<FetalMovement> list = null;
		try {
			Dao<FetalMovement, Integer> dao = DatabaseHelper.getHelper().getDao(FetalMovement.class);
			list = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();

		}
		if (list != null && list.size() > 0) {
			Log.e("robert", "prepareUpgradeData:" + list.size());
		} else {
			Log.e("robert", "prepareUpgradeData:0");
		}
		return list;
	}

	public static void runUpgradeDataTransfer(Object[] list, Integer oldversion, Integer newVersion) {
		// Only the first element's type is checked; each element is still cast, so a
		// non-FetalMovement element later in the array throws ClassCastException.
		if (list != null && list.length > 0 && list[0] instanceof FetalMovement)
			try {
				Dao<FetalMovement, Integer> dao = DatabaseHelper.getHelper().getDao(FetalMovement.class);
				for (Object object : list) {
					// createOrUpdate inserts a row, or updates it when its id already exists, so
					// running the same list again does not add duplicates.
					dao.createOrUpdate((FetalMovement) object);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
	}

	@Override
	public int delete(FetalMovement t) {
		Log.d("espresso", "delete fetalmovement:" + (t == null ? "" : t.getId()));
		return super.delete(t);
	}

	/**
	 * The long id is cast to int before the lookup, so values beyond the int range wrap around.
	 */
	public int delete(long data_id) {
		Log.d("espresso", "delete fetalmovement:" + data_id);
		return super.delete(hitMemoryById((int) data_id));
	}

	public int deleteForMeasureUID(String measureUID) {
		Log.d("espresso", "delete fetalmovement:" + measureUID);
		// Looks up the row by its measurement UID and hands it to the base delete.
		return super.delete(queryForMeasureUID(measureUID));
	}

	@Override
	public void flush(FetalMovement md) {
		super.flush(md);
		Log.d("espresso", "delete fetalmovement:" + (md == null ? "" : md.getId()));
	}

	@Override
	public String nearVal() {
		String sql = "SELECT avgFetal,measureUID FROM FetalMovement WHERE master_account_id = %d "
				+ " AND actionFlag <> %d  AND isTestCreateData = 0 " + " ORDER BY measureTimeHelp DESC LIMIT 1;";
		sql = String.format(sql, AccountProxy.getInstance().getCurrentAccount().getId(), 1201);
		try {
			List<String[]> results = null;
			Dao<FetalMovement, Integer> dao = DatabaseHelper.getHelper().getDao(FetalMovement.class);
			GenericRawResults<String[]> rawResults = dao.queryRaw(sql);

			results = rawResults.getResults();

			if (results != null && results.size() > 0) {
				String[] result = results.get(0);

				// Prints avgFetal followed by characters 2–8 of measureUID in pairs. A measureUID
				// of "xx112233" gives "11-22-33"; a shorter UID throws inside the try and yields
				// null.
				return result[0] + "次/小时   " + result[1].substring(2, 4) + "-" + result[1].substring(4, 6) + "-" + result[1].substring(6, 8);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
