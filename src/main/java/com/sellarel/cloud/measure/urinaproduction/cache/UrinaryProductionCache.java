/*
 * Reads and aggregates urinary output records for the attached account from the local ORMLite
 * database, mostly through raw SQL that skips rows with isTestCreateData set and rows whose
 * actionFlag is 1201. Daily totals are built by grouping on the first eight characters of
 * measureTimeHelp or measureUID, and the monthly map calls readOneDayData once per day it finds.
 * The static methods handle rows created on behalf of a contact person (isTestCreateData true):
 * they query and pack them as JSON, mark them complete once the server returns record ids, and
 * delete them afterwards. Most methods print SQL errors and return null or a partial result
 * instead of throwing.
 */
package com.sellarel.cloud.measure.urinaproduction.cache;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.datacenter.statistics.StatisticsSource;
import com.sellarel.cloud.measure.BaseMeasureDataController;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.framework.data.CoreDatabaseHelper;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrinaryProductionCache extends BaseMeasureDataController<UrinaryProduction, RangeValue> implements StatisticsSource {

	/**
	 * Returns per-day sums of value1 for up to the 33 most recent days whose measureTime is at or
	 * before the day containing endDate, newest first; null if the controller is not valid or the
	 * query fails.
	 */
	public List<UrinaryProduction> read(long startDate, long endDate) {

		if (!isValid()) {
			return null;
		}
		Calendar.getInstance();

		// Both bounds are floored to a UTC day boundary in milliseconds, then turned into seconds;
		// for example endDate 90,000,000 gives 90,000,000 - 3,600,000 = 86,400,000 ms, so eT =
		// 86,400.
		long sT = (startDate - (startDate % DateUtils.DAY_IN_MILLIS)) / 1000;
		long eT = (endDate - (endDate % DateUtils.DAY_IN_MILLIS)) / 1000;

		int flag = sT < eT ? -1 : sT == eT ? 0 : 1;

		List<UrinaryProduction> dayUrinaries = new ArrayList<UrinaryProduction>();

		StringBuilder sb = new StringBuilder();
		sb.append("");
		sb
		        .append("select sum(value1),measureTime,substr(measureTimeHelp , 1, 8 ) as ymd ");
		sb.append("from urinaryproduction ");
		sb
		        .append("where isTestCreateData=0  and master_account_id = "
		                + getAccountAttached().getId() + " and actionFlag <> 1201 ");
		// The lower bound is fixed at 0, so only eT limits the range.
		sb.append(" and measureTime between 0 and " + eT + " ");
		sb.append(" group by ymd ");
		sb.append(" order by ymd desc ");

		sb.append(" limit 33;");

		try {
			Dao<UrinaryProduction, Integer> dao = DatabaseHelper.getInstance()
			        .getDao(parameterizedClazz);
			GenericRawResults<String[]> rawResults = dao.queryRaw(sb
			        .toString());

			if (rawResults != null) {
				for (String[] resultArray : rawResults) {
					// Days whose sum is empty are skipped rather than added as zero.
					if (!TextUtils.isEmpty(resultArray[0])) {
						UrinaryProduction up = new UrinaryProduction();
						up.setUrinaryProduction(parseIntOrZero(resultArray[0]));
						// The day key yyyyMMdd-style prefix gets six zeros appended so the result
						// has the same length as a full measureUID.
						up.setMeasureUID(resultArray[2] + "000000");
						dayUrinaries.add(up);
					}
				}
			}

			return dayUrinaries;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Guards against a sum the database returns as non-integer text; any parse failure yields 0.
	 */
	private int parseIntOrZero(String value) {
		try {
			return Integer.valueOf(value);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Returns the smallest measureTime of the current account's non-test rows, or null when the
	 * controller is not valid, no row exists or the query fails.
	 */
	public Long readFristMeasureTime() {
		if (!isValid()) {
			return null;
		}

		// Uses the account from AccountProxy rather than getAccountAttached, so it follows
		// whichever account is current.
		String orderSql = String
		        .format("SELECT measuretime FROM UrinaryProduction WHERE master_account_id = %d AND actionFlag<> %d  AND isTestCreateData = 0 ORDER BY measuretime ASC LIMIT 1;",
		                AccountProxy.getInstance().getCurrentAccount().getId(),
		                1201);

		List<String[]> results = null;
		try {
			Dao<UrinaryProduction, Integer> dao = DatabaseHelper.getInstance()
			        .getDao(UrinaryProduction.class);

			GenericRawResults<String[]> rawResults = null;
			try {
				rawResults = dao.queryRaw(orderSql);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			results = rawResults.getResults();

			if (results != null && results.size() > 0) {
				String[] resultArray = results.get(0);

				return Long.valueOf(resultArray[0]);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Serializes each record's measureuid, source, readme, x, y, z and value1 into a JSON array
	 * string; null for a null or empty list or on a JSON error.
	 */
	@Override
	public String packAdd(List<UrinaryProduction> datas) {

		if (datas == null || datas.size() == 0) {
			return null;
		}

		JSONArray jsArray = new JSONArray();
		try {
			for (UrinaryProduction up : datas) {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("measureuid", up.getMeasureUID());
				jsonObj.put("source", up.getSource());
				jsonObj.put("readme", up.getReadme());
				jsonObj.put("x", up.getX());
				jsonObj.put("y", up.getY());
				jsonObj.put("z", up.getZ());
				jsonObj.put("value1", up.getUrinaryProduction());
				jsArray.put(jsonObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return jsArray.toString();
	}

	/**
	 * Loads the attached account's non-test rows with stateFlag 1 and an actionFlag among the
	 * given values, newest measureTime first.
	 */
	@Override
	public List<UrinaryProduction> getSource(Integer... actionFlags) {
		if (!isValid()) {
			return null;
		}
		try {
			CoreDatabaseHelper db = DatabaseHelper.getInstance();
			Dao<UrinaryProduction, Integer> dao = db
			        .getDao(UrinaryProduction.class);
			QueryBuilder<UrinaryProduction, Integer> builder = dao
			        .queryBuilder();
			builder.orderBy("measureTime", false);
			Where<UrinaryProduction, Integer> where = builder.where();
			where.eq("master_account_id", getAccountAttached().getId());
			where.and();
			where.eq("stateFlag", 1);
			where.and();
			where.in("actionFlag", (Object[]) actionFlags);
			where.and();
			where.eq("isTestCreateData", false);

			return dao.query(builder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Months in descending order; the first entry is written by the opening select, and the union
	 * loop adds the remaining eleven.
	 */
	private String[] months = { "12", "11", "10", "09", "08", "07", "06", "05", "04", "03", "02", "01" };

	/**
	 * Returns twelve rows for the year, December first, each holding the month, the number of days
	 * in that month that have data, and a fixed exception count.
	 */
	public List<HashMap<String, String>> readStatListByYear(int year) {
		if (!isValid()) {
			return null;
		}

		// 构建出sql查询语句
		StringBuilder sb = new StringBuilder();
		sb.append("");
		// Derived table D lists every month of the year, for example 201612 down to 201601 for
		// year 2016, so months without data still appear through the left join and ifnull turns
		// their count into 0.
		sb.append("select D.ym, ifnull(allcount,0) from ( select '" + year
		        + "12' as ym ");

		// 填充月份
		for (int i = 1, l = months.length; i < l; i++) {
			sb.append(" union select '" + year + months[i] + "' ");
		}
		sb.append(") as D left outer join ( select count(*) as allcount, substr(ymd,1,6) ym, "
		        + "substr(ymd,1,4) as y from ");

		// 按天统计有测量数据的日期
		sb.append("( select substr(measureUID ,1,8) as ymd from UrinaryProduction ");

		sb.append(" where isTestCreateData = 0 and actionFlag<>" + 1201
		        + " and master_account_id = "
		        + getAccountAttached().getId());

		sb.append(" group by ymd ) as yy ");

		sb.append(" where y = '" + year + "' ");

		sb.append("group by ym");
		sb.append(") as C ");

		sb.append(" on D.ym = C.ym ");

		// 最后还需要按时间排序
		sb.append("order by D.ym desc;");

		List<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();

		GenericRawResults<String[]> rawResults = null;
		List<String[]> results = null;

		try {
			Dao<UrinaryProduction, Integer> dao = DatabaseHelper.getInstance()
			        .getDao(UrinaryProduction.class);

			FrameworkLog.logDebug("jdoe", sb.toString());
			rawResults = dao.queryRaw(sb.toString());
			results = rawResults.getResults();

			String[] resultArray;
			for (int i = 0, n = results.size(); i < n; i++) {
				HashMap<String, String> row = new HashMap<String, String>();

				resultArray = results.get(i);
				// resultArray[0]
				// 代表月份 当查询结果为 201612 将其处理为12 201609处理为 09
				// 显示效果为12月 09月
				row.put("month",
				        resultArray[0].substring(resultArray[0].length() - 2));

				// Pads the count to two digits, for example 5 becomes 05.
				row.put("all_count", String.format("%02d", Integer.valueOf(resultArray[1])));

				// 异常总数 不知道哪里赋值的 这里写死一个无效值 后面在做处理
				row.put("exception_count", "00");

				datas.add(row);
			}

			return datas;

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// The raw results are closed here so the cursor is released on both success and
			// failure.
			if (rawResults != null) {
				try {
					rawResults.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * Same query as readFristMeasureTime, but it returns -1 when the controller is not valid and
	 * null when no row exists or the query fails.
	 */
	public Long readFirstMeasureTime() {
		if (!isValid()) {
			return -1l;
		}

		String orderSql = String
		        .format("SELECT measuretime FROM UrinaryProduction WHERE master_account_id = %d AND actionFlag<> %d AND isTestCreateData = 0 ORDER BY measuretime ASC LIMIT 1;",
		                AccountProxy.getInstance().getCurrentAccount().getId(),
		                1201);

		List<String[]> results = null;

		try {
			Dao<UrinaryProduction, Integer> dao = DatabaseHelper.getInstance()
			        .getDao(UrinaryProduction.class);

			GenericRawResults<String[]> rawResults = dao.queryRaw(orderSql);
			results = rawResults.getResults();

			if (results != null && results.size() > 0) {
				String[] resultArray = results.get(0);

				return Long.valueOf(resultArray[0]);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Holds monthly maps added by callers; this class only appends, returns the same list
	 * instance, and clears it, so callers share and manage its contents.
	 */
	private List<TreeMap<UrinaryProduction, List<UrinaryProduction>>> childYearData = new ArrayList<TreeMap<UrinaryProduction, List<UrinaryProduction>>>();

	public void addChildYearDataItem(TreeMap<UrinaryProduction, List<UrinaryProduction>> item) {
		childYearData.add(item);
	}

	public List<TreeMap<UrinaryProduction, List<UrinaryProduction>>> getYnearChildData() {
		return childYearData;
	}

	public void clearChildYearData() {
		childYearData.clear();
	}

	/**
	 * Builds a map from each day's total (value1 sum with a day-based measureUID) to that day's
	 * individual records for one month.
	 */
	public TreeMap<UrinaryProduction, List<UrinaryProduction>> readMonthlyDailyData(Integer year, Integer month) {

		if (!isValid()) {
			return null;
		}

		// Month is padded to two digits, for example year 2016 and month 3 give 201603, matching
		// the first six characters of measureTimeHelp.
		String monthInfo = year + "" + (month >= 10 ? month + "" : "0" + month);

		StringBuilder sb = new StringBuilder();
		sb.append("");
		sb.append("select sum(value1),measureTime,UP.ymd ");

		sb.append("   from (");

		sb.append("   select value1,abnormal,measureTime,substr(measureTimeHelp , 1, 8 ) as ymd ,substr(measureTimeHelp,1,6) as ym ");
		sb.append("   from UrinaryProduction ");
		sb.append("   where isTestCreateData=0  and master_account_id = "
		        + getAccountAttached().getId()
		        + " and actionFlag <> "
		        + 1201 + " ");
		sb.append("   and ym = '" + monthInfo + "' ");

		sb.append("   ) as UP ");
		sb.append("   group by UP.ymd ");
		sb.append("   order by up.ymd desc;");

		TreeMap<UrinaryProduction, List<UrinaryProduction>> treeMap = new TreeMap<UrinaryProduction, List<UrinaryProduction>>(new Comparator<UrinaryProduction>() {

			@Override
			public int compare(UrinaryProduction up1, UrinaryProduction up2) {
				return compareByMeasureTimeDesc(up1, up2);
			}

			public int compareByMeasureTimeDesc(UrinaryProduction up1,
			        UrinaryProduction up2) {

				// The comparator never returns 0, so every put adds a new entry and get or
				// containsKey cannot find an existing key.
				if (up1.getMeasureTime() > up2.getMeasureTime()) {
					return -1;
				}
				return 1;
			}
		});

		try {

			CoreDatabaseHelper db = DatabaseHelper.getInstance();
			Dao<UrinaryProduction, Integer> dao = db
			        .getDao(UrinaryProduction.class);

			for (String[] resultArray : dao.queryRaw(sb.toString())) {
				if (resultArray[0] != null) {
					UrinaryProduction up = new UrinaryProduction();
					up.setUrinaryProduction(Integer.valueOf(resultArray[0]));
					up.setMeasureUID(resultArray[2] + "000000");

					// Each day found triggers a separate readOneDayData query for its records.
					treeMap.put(up, readOneDayData(resultArray[2]));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return treeMap;
	}

	/**
	 * 日统计 根据 measureDay（yyyyMMdd）来统计出当天的总尿量
	 */
	public int readOneDayUp(String measureDay) {

		// Sums value1 over readOneDayData's rows; an empty day gives 0.
		List<UrinaryProduction> urinaryProductions = readOneDayData(measureDay);

		int num = urinaryProductions == null ? 0 : urinaryProductions.size();

		int up = 0;
		for (int i = 0; i < num; i++) {
			up = up + urinaryProductions.get(i).getUrinaryProduction();
		}
		return up;
	}

	/**
	 * 获取尿检仪一天的数组 根据 measureDay（yyyyMMdd）来获取
	 */
	public List<UrinaryProduction> readOneDayData(String measureDay) {

		// Returns the records whose measureTimeHelp starts with measureDay, newest first; on SQL
		// error the list built so far is returned instead of null.
		StringBuilder sb = new StringBuilder();
		sb.append("");
		sb.append("select value1,measureUID,id,recordID ");

		sb.append(" from ( ");

		sb.append("select recordID,value1,measureUID,substr(measureTimeHelp , 1, 8 ) as ymd ,substr(measureTimeHelp , 1, 14) as ymdhms ,id ");
		sb.append(" from UrinaryProduction ");
		sb.append(" where isTestCreateData=0  and master_account_id = "
		        + getAccountAttached().getId()
		        + " and actionFlag <> "
		        + 1201 + " ");
		// The day is bound as a query argument rather than concatenated into the SQL.
		sb.append(" and ymd = ? ");
		sb.append(") as UP ");
		sb.append(" order by up.ymdhms desc;");

		// 查询到的对象按照measureTimeHelp的时间从大到小排序

		List<UrinaryProduction> data = new ArrayList<UrinaryProduction>();
		try {

			CoreDatabaseHelper db = DatabaseHelper.getInstance();
			Dao<UrinaryProduction, Integer> dao = db
			        .getDao(UrinaryProduction.class);

			for (String[] resultArray : dao.queryRaw(sb.toString(), String.valueOf(measureDay))) {
				// Rows with a null value1 or null id are skipped.
				if (resultArray[0] != null && resultArray[2] != null) {
					UrinaryProduction up = new UrinaryProduction();
					up.setUrinaryProduction(Integer.valueOf(resultArray[0]));
					up.setMeasureUID(resultArray[1]);
					up.setId(Integer.valueOf(resultArray[2]));
					try {
						up.setRecordID(Integer.valueOf(resultArray[3]));
					} catch (Exception e) {
						// A null or non-numeric recordID leaves the record without one instead of
						// dropping the row.
						up.setRecordID(null);
					}
					data.add(up);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Packs the same fields as packAdd plus state from getAbnormal; returns null when nothing
	 * matches or JSON building fails.
	 */
	public static String getGeguaSourcePacked(int dataCreateId,
	        ContactPerson contactPerson, int source) {

		List<UrinaryProduction> productions = getGeguaSource(dataCreateId,
		        contactPerson, source);

		if (productions != null && productions.size() > 0) {
			FrameworkLog.logInfo(UrinaryProductionCache.class.getSimpleName(),
			        "[代测数据同步][" + dataCreateId + "]替<"
			                + contactPerson.getContactPersonID()
			                + ">代测的数据条目为：" + productions.size() + "条");
			JSONArray array = new JSONArray();
			try {
				for (UrinaryProduction item : productions) {
					JSONObject subJson = new JSONObject();
					subJson.put("measureuid", item.getMeasureUID());
					subJson.put("source", item.getSource());
					subJson.put("readme", item.getReadme());
					subJson.put("x", item.getX());
					subJson.put("y", item.getY());
					subJson.put("z", item.getZ());
					subJson.put("state", item.getAbnormal());
					subJson.put("value1", item.getUrinaryProduction());
					array.put(subJson);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

			return array.toString();
		}
		return null;
	}

	/**
	 * 获取为索要创建<code>dataCreateId</code>家庭成员<code>contactPerson</code>创建的数据列表
	 *
	 * @param dataCreateId
	 *            代测数据id
	 * @param contactPerson
	 *            家庭成员
	 * @param source
	 *            要匹配的actionFlag
	 */
	public static List<UrinaryProduction> getGeguaSource(int dataCreateId,
	        ContactPerson contactPerson, int source) {
		// Matches rows of the contact person's owning account and that contact person with the
		// given dataCreateID, stateFlag 1, actionFlag equal to source and isTestCreateData true,
		// newest first; null on SQL error.
		try {
			CoreDatabaseHelper db = DatabaseHelper.getInstance();
			Dao<UrinaryProduction, Integer> dao = db
			        .getDao(UrinaryProduction.class);
			QueryBuilder<UrinaryProduction, Integer> builder = dao
			        .queryBuilder();
			builder.orderBy("measureTime", false);
			Where<UrinaryProduction, Integer> where = builder.where();
			where.eq("master_account_id", contactPerson.getBelongAccount()
			        .getId());
			where.and();
			where.eq("master_contact_person_id", contactPerson.getId());
			where.and();
			where.eq("dataCreateID", dataCreateId);
			where.and();
			where.eq("stateFlag", 1);
			where.and();
			where.eq("actionFlag", source);
			where.and();
			where.eq("isTestCreateData", true);

			return dao.query(builder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 将数据库中的临时代测数据的id（measureUID）与服务器同步后产生的recordId
	 * 对应，置标示位完成（stateFlag=2），表示该数据已完成。 这样以后，就可以根据这条数据的stateFlag==2寻找到recordId
	 *
	 * @param measureUIDs
	 *            设备产生的id
	 * @param recordIds
	 *            与服务器同步后产生的id
	 * @return 状态
	 */
	public static boolean markGeguaRecordUploadComplete(String[] measureUIDs,
	        int[] recordIds) {
		// measureUIDs and recordIds are paired by index, so recordIds must be at least as long as
		// measureUIDs.
		if (measureUIDs == null || measureUIDs.length == 0) {
			return false;
		}

		boolean marked = false;
		for (int i = 0; i < measureUIDs.length; i++) {
			try {
				CoreDatabaseHelper db = DatabaseHelper.getInstance();
				Dao<UrinaryProduction, Integer> dao = db
				        .getDao(UrinaryProduction.class);
				QueryBuilder<UrinaryProduction, Integer> builder = dao
				        .queryBuilder();
				Where<UrinaryProduction, Integer> where = builder.where();
				where.eq("measureUID", measureUIDs[i]);
				where.and();
				where.eq("isTestCreateData", true);
				where.and();
				where.ne("actionFlag", 1201);

				UrinaryProduction item = dao.queryForFirst(builder.prepare());
				if (item != null) {
					// A matching row with no contact person is deleted; otherwise it receives its
					// server record id, actionFlag 1000 and stateFlag 2.
					if (item.getBelongContactPerson() == null) {
						dao.delete(item);
					} else {
						item.setRecordID(recordIds[i]);
						// 标识为已完成
						item.setActionFlag(1000);
						item.setStateFlag(2);
						dao.createOrUpdate(item);
					}

				}
				// Set after any iteration without an SQL error, even when no row matched, so true
				// means at least one lookup ran, not that a row was updated.
				marked = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return marked;
	}

	/**
	 * 删除完成的代测数据
	 *
	 * @param accountId
	 *            账号id
	 * @param contactPersonId
	 *            家庭成员id
	 */
	public static void delGeguaRecordComplete(int accountId,
	        int contactPersonId) {
		// Deletes every isTestCreateData row for the account and contact person, whatever its
		// stateFlag.
		try {
			CoreDatabaseHelper db = DatabaseHelper.getInstance();
			Dao<UrinaryProduction, Integer> dao = db
			        .getDao(UrinaryProduction.class);
			DeleteBuilder<UrinaryProduction, Integer> builder = dao
			        .deleteBuilder();

			Where where = builder.where();
			where.eq("isTestCreateData", true);
			where.and();
			where.eq("master_account_id", accountId);
			where.and();
			where.eq("master_contact_person_id", contactPersonId);
			builder.setWhere(where);
			builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the newest non-test record by measureTimeHelp and returns that day's total as "<sum>ml
	 * " followed by measureUID characters 2-4, 4-6 and 6-8 joined with dashes.
	 */
	@Override
	public String nearVal() {

		String orderSql = String
		        .format("SELECT value1,measureUID FROM UrinaryProduction WHERE master_account_id = %d  AND actionFlag <> %d  AND isTestCreateData = 0  ORDER BY measureTimeHelp DESC LIMIT 1;",
		                AccountProxy.getInstance().getCurrentAccount().getId(),
		                1201);

		List<String[]> results = null;
		try {
			Dao<UrinaryProduction, Integer> dao = DatabaseHelper.getInstance()
			        .getDao(UrinaryProduction.class);

			GenericRawResults<String[]> rawResults = dao.queryRaw(orderSql);
			results = rawResults.getResults();

			if (results != null && results.size() > 0) {
				String[] resultArray = results.get(0);

				String up = resultArray[0];

				String measureUID = resultArray[1];
				String month = measureUID.substring(2, 4);
				String day = measureUID.substring(4, 6);
				String year = measureUID.substring(6, 8);

				// The first eight characters of measureUID are used as the day key, so the total
				// covers every record of that day, not only the newest one.
				return readOneDayUp(measureUID.substring(0, 8)) + "ml "
				        + month + "-" + day + "-" + year;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取数据库中全部尿量数据，用于版本升级时的数据迁移。
	 */
	public static List<UrinaryProduction> prepareUpgradeData() {

		// 准备尿量数据
		List<UrinaryProduction> datas = null;
		// Loads every row with no filtering, test rows included; null if the query fails.
		try {

			CoreDatabaseHelper db = DatabaseHelper.getInstance();
			Dao<UrinaryProduction, Integer> dao = db
			        .getDao(UrinaryProduction.class);
			datas = dao.queryForAll();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return datas;
	}

	/**
	 * 将升级时取出的数据集合写回数据库。
	 */
	public static void runUpgradeDataTransfer(Object[] datas,
	        Integer dataCenterId, Integer version) {
		if (datas == null || datas.length <= 0) {
			return;
		}

		// Only the first element's type is checked, and each element is cast, so every element
		// must be a UrinaryProduction.
		if (datas[0] instanceof UrinaryProduction) {
			try {
				Dao<UrinaryProduction, Integer> dao = DatabaseHelper
				        .getInstance().getDao(UrinaryProduction.class);
				for (Object object : datas) {
					UrinaryProduction item = (UrinaryProduction) object;
					// createOrUpdate lets existing rows be updated and missing rows inserted
					// during the transfer.
					dao.createOrUpdate(item);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
