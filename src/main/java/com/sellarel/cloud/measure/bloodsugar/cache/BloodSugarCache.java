/*
 * Stores and queries blood sugar readings in the local database through ORMLite, scoped to an
 * account through master_account_id. Most instance methods first check isValid(), and those that
 * need an account take it from getAccountAttached(), except readStatListByMonth,
 * readFirstMeasureTime and nearVal, which use AccountProxy's current account. Calendar statistics
 * use raw SQL that cuts measureTimeHelp by character position (year 1-4, month 5-6, day 7-8), and
 * the string rows that come back are mapped to BloodSugar beans or string maps. Nearly every read
 * excludes rows whose actionFlag is 1201, and the statistics queries also drop rows with
 * isTestCreateData set. Sync support packs rows as JSON or as comma-separated record IDs according
 * to actionFlag, and the static Gegua methods handle rows stored with isTestCreateData true for a
 * contact person.
 */
package com.sellarel.cloud.measure.bloodsugar.cache;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.datacenter.statistics.EntitySource;
import com.sellarel.cloud.datacenter.statistics.StatisticsSource;
import com.sellarel.cloud.measure.BaseMeasureDataController;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarModule;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.db.DatabaseHelper;
import com.sellarel.mcloud.util.MeasureUidUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血糖缓存
 * 
 *
 */
public class BloodSugarCache extends BaseMeasureDataController<BloodSugar, RangeValue> implements StatisticsSource, EntitySource<BloodSugar> {

	/**
	 * 统计类型
	 */
	public static final int ISTATISTICAL_TYPE_BEFORE_MEAL = 1;
	/**
	 * Passed as the type argument of readStatistical: 1 keeps measureState 0, 1, 3 and 5, 2 keeps
	 * 2, 4, 6 and 7, and any other value keeps every state.
	 */
	public static final int ISTATISTICAL_TYPE_AFTER_MEAL = 2;

	/*
	 * 根据measureUID查询对应的血糖数据
	 */
	public BloodSugar read(String measureUID) {
		// Returns the first row with this measureUID whose actionFlag is not 1201. It returns null
		// when the controller is not valid, when nothing matches, or when the query throws
		// SQLException.
		if (!isValid()) {
			return null;
		}
		try {
			Dao<BloodSugar, Integer> bloodSugarDao = DatabaseHelper.getInstance().getDao(BloodSugar.class);
			QueryBuilder<BloodSugar, Integer> builder = bloodSugarDao.queryBuilder();
			Where<BloodSugar, Integer> w = builder.where();
			w.eq("measureUID", measureUID);
			w.and();
			w.ne("actionFlag", 1201);

			List<BloodSugar> list = bloodSugarDao.query(builder.prepare());
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;

	}

	/*
	 * 获取指定年份的统计
	 */
	public List<HashMap<String, String>> readStatListByYear(int year) {
		// Builds one map per month with the keys month, all_count and exception_count, newest
		// month first. It returns null when not valid or on SQLException, so callers must handle
		// both null and an empty list.
		if (!isValid()) {
			return null;
		}

		List<HashMap<String, String>> mStatList = new ArrayList<HashMap<String, String>>();
		int accountID = getAccountAttached().getId();
		int month[];
		// 当前年份只读出1月到当前月
		if (year == DateUtils.getCurrentYear()) {
			// Only the array length is used: it sets how many month labels go into the calendar
			// table. If getCurrentMonth() returns 4, the labels run from '01' to '05'. Any other
			// year gets all twelve.
			month = new int[DateUtils.getCurrentMonth() + 1];
		} else {
			month = new int[12];
		}

		String monStr[] = new String[month.length];
		String sql = "SELECT D.MONTH,IFNULL(C.MEASURECOUNT,0) AS MEASURECOUNT,IFNULL(C.ABNORMALCOUNT,0) AS ABNORMALCOUNT FROM (";
		// Each index i becomes the two-digit label i+1 (i=0 gives '01', i=8 gives '09', i=9 gives
		// '10') and is added as a literal row of table D. The first SELECT names the column MONTH
		// and later ones are chained with UNION ALL. D supplies months with no readings so they
		// still appear.
		for (int i = 0; i < monStr.length; i++) {
			if (i < 9) {
				monStr[i] = "0" + (i + 1);
			} else {
				monStr[i] = String.valueOf(i + 1);
			}
			if (i == 0) {
				sql += "SELECT '" + monStr[i] + "' AS MONTH ";
			} else {
				sql += " UNION ALL SELECT '" + monStr[i] + "'";
			}
		}
		// C joins the per-month totals A with the per-month counts B of rows whose abnormal
		// differs from the formatted value. D is then left-joined to C, and IFNULL turns months
		// without readings into 0.
		sql += ") AS D LEFT OUTER JOIN ";
		sql += "(SELECT A.MEASURECOUNT, A.MONTH, IFNULL(B.ABNORMALCOUNT,0) AS ABNORMALCOUNT FROM ";
		sql += "  (SELECT COUNT(MONTH) AS MEASURECOUNT,   MONTH FROM  (  SELECT substr(measureTimeHelp , 5, 2 )  AS MONTH  FROM  BloodSugar  WHERE master_account_id = %d AND actionFlag<> %d and isTestCreateData = 0  AND  substr(measureTimeHelp,1,4) = '%d' ) ";
		sql += " GROUP BY MONTH )  AS A LEFT OUTER JOIN  ";
		sql += "(SELECT COUNT(MONTH) AS ABNORMALCOUNT, MONTH FROM ( ";
		sql += " SELECT substr(measureTimeHelp , 5, 2 )  AS MONTH , abnormal  FROM  BloodSugar   WHERE master_account_id = %d AND actionFlag<> %d AND isTestCreateData = 0 AND  substr(measureTimeHelp,1,4) = '%d' AND isTestCreateData = 0  ) ";
		sql += "WHERE abnormal !=%d GROUP BY MONTH)  AS B ON A.MONTH = B.MONTH ";
		sql += ")AS C ON D.MONTH = C.MONTH ORDER BY D.MONTH DESC"; // 按照月份降序排序

		// The seven placeholders are filled in order: account, excluded actionFlag 1201 and year
		// for A, the same three for B, then the abnormal value 4 left out of B's count. The year
		// is compared as quoted text against the first four characters of measureTimeHelp.
		String querySql = String.format(sql, accountID, 1201, year, accountID, 1201, year, 4);

		GenericRawResults<String[]> queryRaw = null;
		try {
			Dao<BloodSugar, Integer> bloodSugarDao = DatabaseHelper.getInstance().getDao(BloodSugar.class);
			FrameworkLog.logError("robert", querySql);
			queryRaw = bloodSugarDao.queryRaw(querySql);
			List<String[]> queryRaws = queryRaw.getResults();
			for (int i = 0; i < queryRaws.size(); i++) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				String[] strings = queryRaws.get(i);
				// Columns come back as strings in SELECT order: month label, total count, abnormal
				// count. Because of IFNULL, empty months hold '0' rather than null.
				hashMap.put("month", strings[0]);
				hashMap.put("all_count", strings[1]);
				hashMap.put("exception_count", strings[2]);
				mStatList.add(hashMap);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closing in finally releases the raw result set on both the success and the error
			// path. An IOException from close is only printed.
			if (queryRaw != null) {
				try {
					queryRaw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mStatList;
	}

	/*
	 * 查询月背景数据
	 * 
	 * @param month 月份
	 */
	public List<BloodSugar> readMonthlyLimitData(Integer year, Integer month, Integer STATE) {
		// Returns at most one reading per day of the given month, each as a partial BloodSugar
		// holding value, measureUID, abnormal, state and readme. It returns null only when not
		// valid, and an empty list on SQLException.
		if (!isValid()) {
			return null;
		}

		int accountId = getAccountAttached().getId();
		// The month is zero-padded to match the two characters cut from measureTimeHelp, so 3
		// becomes '03' and 11 stays '11'.
		String monthStr = month < 10 ? "0" + month : String.valueOf(month);

		String queryStateSql = "";
		// A null STATE leaves the filter empty, so every measureState is included. Otherwise the
		// integer is appended directly; for example, 2 gives ' and measureState = 2'.
		if (STATE != null) {
			queryStateSql = " and measureState = " + STATE;
		}
		List<BloodSugar> list = new ArrayList<>();
		GenericRawResults<String[]> queryRaw = null;
		try {
			Dao<BloodSugar, Integer> bloodSugarDao = DatabaseHelper.getInstance().getDao(BloodSugar.class);
			// The inner query adds a day key (the first eight characters of measureTimeHelp) and
			// orders by time, and the outer GROUP BY day collapses each day to one row.
			queryRaw = bloodSugarDao.queryRaw(String.format(
					"select value1,measureUID, abnormal,measureState,readme from  "
							+ " ( SELECT  substr(measureTimeHelp , 1, 8 ) as day,*  from BloodSugar where substr(measureTimeHelp,1,4) = '%d' AND substr(measureTimeHelp , 5, 2 ) = '%s' "
							+ "AND master_account_id=%d  AND actionFlag <> %d AND isTestCreateData = 0 %s " + " order by measureTimeHelp asc) group by day ", year, monthStr, accountId, 1201, queryStateSql));

			List<String[]> rawTest = queryRaw.getResults();
			if (rawTest != null) {
				int linesums = rawTest.size();
				for (int i = 0; i < linesums; i++) {
					String[] obj = rawTest.get(i);
					// Rows with a null value1 are skipped because Float.valueOf cannot parse null.
					// Abnormal and measureState stay unset or null when their column text is
					// empty.
					if (obj[0] == null) {
						continue;
					}
					BloodSugar bloodSugar = new BloodSugar();
					bloodSugar.setSugar(Float.valueOf(obj[0]));
					bloodSugar.setMeasureUID(String.valueOf(obj[1]));
					if (!TextUtils.isEmpty(obj[2])) {
						bloodSugar.setAbnormal(Integer.valueOf(obj[2]));
					}
					bloodSugar.setMeasureState(TextUtils.isEmpty(obj[3]) ? null : Integer.valueOf(obj[3]));
					bloodSugar.setReadme(obj[4]);
					list.add(bloodSugar);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return list;
		} finally {
			if (queryRaw != null) {
				try {
					queryRaw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	/**
	 * 读取月份中每一天的所有测量状态的数据
	 * 
	 * @param year
	 * @param month
	 */
	public List<Map<String, String>> readMonthDataForEachState(Integer year, Integer month) {
		// Produces one map per day of the month, placing one reading of each of the eight measure
		// states side by side. It returns null when not valid and an empty list on SQLException.
		if (!isValid()) {
			return null;
		}
		int accountId = getAccountAttached().getId();

		String monthStr;
		if (month < 10) {
			monthStr = "0" + month;
		} else {
			monthStr = String.valueOf(month);
		}

		List<Map<String, String>> list = new ArrayList<>();
		GenericRawResults<String[]> queryRaw = null;
		try {
			Dao<BloodSugar, Integer> bloodOxygenDao = DatabaseHelper.getInstance().getDao(BloodSugar.class);
			// Z lists each day of the month that has a row for the account not flagged 1201. For
			// each state from 0 to 7, a subquery picks one row per day, and these are left-joined
			// onto Z in turn, so a day missing a state gets null columns. The format arguments
			// repeat year, month label and account nine times: once for Z and once per state.
			queryRaw = bloodOxygenDao.queryRaw(String.format(
					"select * from((((((((select substr(measureTimeHelp,7,2) as day from BloodSugar where substr(measureTimeHelp,1,4) = '%s' And substr(measureTimeHelp,5,2) = '%s' AND master_account_id='%d' "
							+ " AND actionFlag <>1201  group by day order by day)as Z  " + "left outer join(select * from "
							+ "(select substr(measureTimeHelp,7,2) as day, measurestate as state,value1 as sugar,measureUID measureId,abnormal abnormal from BloodSugar "
							+ "where substr(measureTimeHelp,1,4) = '%s' And substr(measureTimeHelp,5,2) = '%s' and state='0' AND master_account_id='%d' "
							+ " AND actionFlag <>'1201' AND isTestCreateData = 0 order by measuretime) group by day) as A on A.day = Z.day)as X "
							+ "left outer join(select * from "
							+ "(select substr(measureTimeHelp,7,2) as day, measurestate as state,value1 as sugar,measureUID measureId,abnormal abnormal from BloodSugar "
							+ "where substr(measureTimeHelp,1,4) = '%s' And substr(measureTimeHelp,5,2) = '%s' and state='1' " + "  AND master_account_id='%d' "
							+ " AND actionFlag <>'1201' AND isTestCreateData = 0 order by measuretime) group by day) as B  on X.day = B.day)as C "
							+ "left outer join(select * from " 
							+ "(select substr(measureTimeHelp,7,2) as day, measurestate as state,value1 as sugar,measureUID measureId,abnormal abnormal from BloodSugar "
							+ "where substr(measureTimeHelp,1,4) = '%s' And substr(measureTimeHelp,5,2) = '%s' and state='2' " + " AND master_account_id='%d' "
							+ " AND actionFlag <>'1201' AND isTestCreateData = 0   order by measuretime ) group by day) as D  on C.day = D.day)"
							+ " as E left outer join(select * from (" + "select substr(measureTimeHelp,7,2) as day, measurestate as state,value1 as sugar,measureUID measureId,abnormal abnormal from BloodSugar "
							+ "where substr(measureTimeHelp,1,4) = '%s' And substr(measureTimeHelp,5,2) = '%s' and state='3' " + " AND master_account_id='%d' "
							+ " AND actionFlag <>'1201' AND isTestCreateData = 0  order by measuretime) group by day) as F  on E.day = F.day )as G "
							+ "left outer join(select * from " + "(select substr(measureTimeHelp,7,2) as day, measurestate as state,value1 as sugar,measureUID measureId,abnormal abnormal from BloodSugar "
							+ "where substr(measureTimeHelp,1,4) = '%s' And substr(measureTimeHelp,5,2) = '%s' and state='4' " + "  AND master_account_id='%d'"
							+ " AND actionFlag <>'1201' AND isTestCreateData = 0  order by measuretime) group by day) as H  on G.day = H.day )" + "as I left outer join(select * from " 
							+ "(select substr(measureTimeHelp,7,2) as day, measurestate as state,value1 as sugar,measureUID measureId,abnormal abnormal from BloodSugar "
							+ "where substr(measureTimeHelp,1,4) = '%s' And substr(measureTimeHelp,5,2) = '%s' and state='5' " + " AND master_account_id='%d' "
							+ " AND actionFlag <>'1201' AND isTestCreateData = 0  order by measuretime) group by day) as J  on I.day = J.day )as "
							+ "K left outer join(select * from " 
							+ "(select substr(measureTimeHelp,7,2) as day, measurestate as state,value1 as sugar,measureUID measureId,abnormal abnormal from BloodSugar "
							+ "where substr(measureTimeHelp,1,4) = '%s' And substr(measureTimeHelp,5,2) = '%s' and state='6' " + " AND master_account_id='%d' "
							+ " AND actionFlag <>'1201' AND isTestCreateData = 0  order by measuretime) group by day) as L  on K.day = L.day )as "
							+ "M left outer join(select * from " 
							+ "(select substr(measureTimeHelp,7,2) as  day, measurestate as state,value1 as sugar,measureUID measureId,abnormal abnormal from BloodSugar "
							+ "where substr(measureTimeHelp,1,4) = '%s' And substr(measureTimeHelp,5,2) = '%s' and state='7' " + " AND master_account_id='%d' "
							+ " AND actionFlag <>'1201' AND isTestCreateData = 0 order by measuretime) group by day )as N  on M.day = N.day",
					year, monthStr, accountId, year, monthStr, accountId, year, monthStr, accountId, year, monthStr, accountId, year, monthStr, accountId, year,
					monthStr, accountId, year, monthStr, accountId, year, monthStr, accountId, year, monthStr, accountId));

			// Each joined row has 41 columns: Z's day at index 0, then five per state (day, state,
			// sugar, measureId, abnormal). So state n has its sugar at 3 + 5n, its measureUID at 4
			// + 5n and its abnormal at 5 + 5n; for example, state 2 reads indexes 13, 14 and 15.
			List<String[]> raw = queryRaw.getResults();
			if (raw != null) {
				int linesums = raw.size();
				for (int i = 0; i < linesums; i++) {
					String[] obj = raw.get(i);
					if (obj[0] == null) {
						continue;
					}
					Map<String, String> map = new HashMap<>();
					// Keys follow the state order: 0 before_dawn, 1 before_breakfast, 2
					// after_breakfast, 3 before_lunch, 4 after_lunch, 5 before_dinner, 6
					// after_dinner, 7 before_sleep. A missing sugar becomes an empty string, while
					// String.valueOf turns a missing measureUID or abnormal into the text 'null'.
					map.put("name_statistic_date", String.valueOf(obj[0]));
					map.put("name_statistic_before_dawn", TextUtils.isEmpty(obj[3]) ? "" : MeasureUidUtil.format(Float.valueOf(obj[3])).toString());
					map.put("measureUIDname_statistic_before_dawn", String.valueOf(obj[4]));
					map.put("abnormalname_statistic_before_dawn", String.valueOf(obj[5]));
					map.put("name_statistic_before_breakfast", TextUtils.isEmpty(obj[8]) ? "" : MeasureUidUtil.format(Float.valueOf(obj[8])).toString());
					map.put("measureUIDname_statistic_before_breakfast", String.valueOf(obj[9]));
					map.put("abnormalname_statistic_before_breakfast", String.valueOf(obj[10]));
					map.put("name_statistic_after_breakfast", TextUtils.isEmpty(obj[13]) ? "" : MeasureUidUtil.format(Float.valueOf(obj[13])).toString());
					map.put("measureUIDname_statistic_after_breakfast", String.valueOf(obj[14]));
					map.put("abnormalname_statistic_after_breakfast", String.valueOf(obj[15]));
					map.put("name_statistic_before_lunch", TextUtils.isEmpty(obj[18]) ? "" : MeasureUidUtil.format(Float.valueOf(obj[18])).toString());
					map.put("measureUIDname_statistic_before_lunch", String.valueOf(obj[19]));
					map.put("abnormalname_statistic_before_lunch", String.valueOf(obj[20]));
					map.put("name_statistic_after_lunch", TextUtils.isEmpty(obj[23]) ? "" : MeasureUidUtil.format(Float.valueOf(obj[23])).toString());
					map.put("measureUIDname_statistic_after_lunch", String.valueOf(obj[24]));
					map.put("abnormalname_statistic_after_lunch", String.valueOf(obj[25]));
					map.put("name_statistic_before_dinner", TextUtils.isEmpty(obj[28]) ? "" : MeasureUidUtil.format(Float.valueOf(obj[28])).toString());
					map.put("measureUIDname_statistic_before_dinner", String.valueOf(obj[29]));
					map.put("abnormalname_statistic_before_dinner", String.valueOf(obj[30]));
					map.put("name_statistic_after_dinner", TextUtils.isEmpty(obj[33]) ? "" : MeasureUidUtil.format(Float.valueOf(obj[33])).toString());
					map.put("measureUIDname_statistic_after_dinner", String.valueOf(obj[34]));
					map.put("abnormalname_statistic_after_dinner", String.valueOf(obj[35]));
					map.put("name_statistic_before_sleep", TextUtils.isEmpty(obj[38]) ? "" : MeasureUidUtil.format(Float.valueOf(obj[38])).toString());
					map.put("measureUIDname_statistic_before_sleep", String.valueOf(obj[39]));
					map.put("abnormalname_statistic_before_sleep", String.valueOf(obj[40]));
					list.add(map);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return list;
		} finally {
			if (queryRaw != null) {
				try {
					queryRaw.close();
				} catch (IOException e) {
				}
			}
		}
		return list;
	}

	/**
	 * 查询某月的所有血糖数据
	 * 
	 * @param month
	 */
	public List<BloodSugar> readMonthlyAllData(Integer year, Integer month) {
		// Loads every reading of the month for the attached account, newest first by
		// measureTimeHelp. Each becomes a BloodSugar with value, state, abnormal, readme,
		// recordID, measureUID and id. It returns null when not valid and an empty list on
		// SQLException.
		if (!isValid()) {
			return null;
		}

		String monthStr;
		if (month < 10) {
			monthStr = "0" + month;
		} else {
			monthStr = month + "";
		}
		int accountId = getAccountAttached().getId();

		List<BloodSugar> list = new ArrayList<>();
		GenericRawResults<String[]> queryRaw = null;
		try {
			Dao<BloodSugar, Integer> bloodOxygenDao = DatabaseHelper.getInstance().getDao(BloodSugar.class);
			// The inner query derives year and month columns from measureTimeHelp so the outer
			// WHERE can compare them. The result columns are read by position in the order of the
			// outer SELECT list.
			queryRaw = bloodOxygenDao.queryRaw(String.format(
					"SELECT value1,measureState,measureTime, abnormal,readme,recordID,measureUID,id" + " FROM ( SELECT substr(measureTimeHelp , 5, 2 ) AS month,substr(measureTimeHelp,1,4) AS year ,* FROM BloodSugar"
							+ " WHERE master_account_id='%d' AND actionFlag<> %d AND isTestCreateData = 0) AS total "
							+ "WHERE  year ='%d' AND month  = '%s' ORDER BY measureTimeHelp DESC;", accountId, 1201, year, monthStr));

			List<String[]> raw = queryRaw.getResults();
			if (raw != null) {
				int linesums = raw.size();
				for (int i = 0; i < linesums; i++) {
					String[] obj = raw.get(i);
					if (obj[0] == null) {
						continue;
					}
					BloodSugar bloodSugar = new BloodSugar();
					bloodSugar.setSugar(Float.valueOf(obj[0]));
					// An empty measureState is read as state 0 instead of being left null.
					bloodSugar.setMeasureState(Integer.valueOf(TextUtils.isEmpty(obj[1]) ? "0" : obj[1]));
					// The stored abnormal is set first, so the bean passed to
					// BloodSugarModule.requireDiabeteState carries it along with sugar and state.
					// The return value then replaces abnormal on the bean.
					if (!TextUtils.isEmpty(obj[3])) {
						bloodSugar.setAbnormal(Integer.valueOf(obj[3]));
					}
					// 重新计算是否异常
					bloodSugar.setAbnormal(BloodSugarModule.requireDiabeteState(bloodSugar));
					bloodSugar.setReadme(obj[4]);
					// recordID may be null in the table, so it is parsed only when present. The id
					// column is parsed without a check.
					if (obj[5] != null) {
						bloodSugar.setRecordID(Integer.valueOf(obj[5]));
					}
					bloodSugar.setMeasureUID(obj[6]);
					bloodSugar.setId(Integer.valueOf(obj[7]));
					list.add(bloodSugar);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return list;
		} finally {
			if (queryRaw != null) {
				try {
					queryRaw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	/**
	 * 统计某月不同异常状态的数据个数
	 * 
	 * @param year
	 * @param month
	 */
	public List<HashMap<String, String>> readStatListByMonth(int year, int month) {
		// Counts the month's readings per recomputed abnormal code through abnormalStat. It scopes
		// to AccountProxy's current account and returns null both when not valid and on
		// SQLException.
		if (!isValid()) {
			return null;
		}

		String monthStr = "";
		if (month < 10) {
			monthStr = "0" + month;
		} else {
			monthStr = month + "";
		}
		List<HashMap<String, String>> mStatList = null;
		GenericRawResults<String[]> queryRaw = null;
		try {
			Dao<BloodSugar, Integer> dao = DatabaseHelper.getInstance().getDao(BloodSugar.class);
			int accountId = AccountProxy.getInstance().getCurrentAccount().getId();

			// Only abnormal, value1 and measureState are selected because abnormalStat reads
			// exactly those three positions.
			queryRaw = dao.queryRaw(String.format("SELECT abnormal, value1,measureState " + " FROM BloodSugar" + " WHERE SUBSTR( measureTimeHelp,1,4 ) = '%d' AND SUBSTR( measureTimeHelp,5,2 ) = '%s' "
					+ "AND master_account_id = %d AND actionFlag<>%d AND isTestCreateData = 0 ;", year, monthStr, accountId, 1201));
			List<BloodSugar> mBloodSugars = new ArrayList<>();
			mStatList = abnormalStat(queryRaw.getResults());
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (queryRaw != null) {
				try {
					queryRaw.close();
				} catch (IOException e) {
				}
			}
		}
		return mStatList;
	}

	/**
	 * 异常情况统计
	 * 
	 * @param bloodSugars
	 */
	private List<HashMap<String, String>> abnormalStat(List<String[]> bloodSugars) {
		// Builds one map per distinct code returned by BloodSugarModule.requireDiabeteState, with
		// the keys abnormal and count, in order of first appearance. For example, rows giving
		// codes 2, 2 and 3 produce [{abnormal 2, count 02}, {abnormal 3, count 01}]. A null input
		// gives an empty list.
		List<HashMap<String, String>> mStatList = new ArrayList<HashMap<String, String>>();
		if (bloodSugars != null) {
			for (int i = 0; i < bloodSugars.size(); i++) {
				String[] obj = bloodSugars.get(i);
				BloodSugar bloodSugar = new BloodSugar();
				if (!TextUtils.isEmpty((obj[0]))) {
					bloodSugar.setAbnormal(Integer.valueOf(obj[0]));
				}
				// value1 and measureState are parsed without a null check, so every input row must
				// carry both.
				bloodSugar.setSugar(Float.valueOf(obj[1]));
				bloodSugar.setMeasureState(Integer.valueOf((obj[2])));
				// For a non-empty list, the loop scans the entries for the same code. A match
				// increments that entry's count and stops the scan. Reaching the last entry
				// without a match appends a new entry with count 01, so each code appears only
				// once.
				if (mStatList.size() != 0) {
					int abnormal = BloodSugarModule.requireDiabeteState(bloodSugar);
					int count = 0;
					for (int j = 0; j < mStatList.size(); j++) {
						HashMap<String, String> map = mStatList.get(j);
						if (map.containsKey("abnormal") && Integer.valueOf(map.get("abnormal")) == abnormal) {
							count = Integer.valueOf(map.get("count"));
							count++;
							// A count of 9 is stored as '09' and 10 as '10'. On the next match the
							// string is parsed back with Integer.valueOf, so the leading zero has
							// no effect on counting.
							if (count < 10) {
								map.put("count", "0" + count);
							} else {
								map.put("count", count + "");
							}
							break;
						} else if (j == mStatList.size() - 1) {
							map = new HashMap<>();
							map.put("count", "01");
							map.put("abnormal", abnormal + "");
							mStatList.add(map);
							break;
						}
					}
				} else {
					HashMap<String, String> map = new HashMap<>();
					map.put("count", "01");
					map.put("abnormal", BloodSugarModule.requireDiabeteState(bloodSugar) + "");
					mStatList.add(map);
				}
			}
		}
		return mStatList;
	}

	/**
	 * 查询某一年，某一月对应的最大血糖数值
	 * 
	 * @param year
	 * @param month
	 */
	public BloodSugar readYearMonthMaxSugar(Integer year, Integer month) {
		// Returns the month's largest value1 with its measureUID and state. The aggregate query
		// yields one row even with no readings, so an empty month gives a blank BloodSugar rather
		// than null. Null means not valid or SQLException.
		if (!isValid()) {
			return null;
		}

		String monthStr = month < 10 ? "0" + month : "" + month;
		int accountId = getAccountAttached().getId();
		try {
			Dao<BloodSugar, Integer> bloodSugarDao = DatabaseHelper.getInstance().getDao(BloodSugar.class);
			// The inner query exposes YEAR and MONTH cut from measureTimeHelp for the outer
			// filter. An empty measureState in the result is read as 0.
			GenericRawResults<String[]> queryRaw = bloodSugarDao.queryRaw(String
					.format("SELECT MAX( value1 )" + " , measureUID,measureState  FROM"
							+ " (SELECT SUBSTR(measureTimeHelp , 5, 2 ) AS MONTH , SUBSTR(measureTimeHelp , 1, 4 ) AS YEAR , measuretime" + ", value1, measureUID, measureState FROM BloodSugar "
							+ "WHERE master_account_id ='%d' AND actionFlag<> %d AND isTestCreateData = 0 ORDER BY measureTimeHelp DESC)"
							+ " AS total WHERE YEAR ='%d' AND MONTH ='%s';", accountId, 1201, year, monthStr));
			List<String[]> results = queryRaw.getResults();
			if (results != null) {
				if (results.size() > 0) {
					String[] obj = results.get(0);
					BloodSugar bloodSugar = new BloodSugar();
					if (obj[0] != null) {
						bloodSugar.setSugar(Float.valueOf(obj[0]));
						bloodSugar.setMeasureUID(String.valueOf(obj[1]));
						bloodSugar.setMeasureState(Integer.valueOf(TextUtils.isEmpty((obj[2])) ? "0" : (obj[2])));
					}
					return bloodSugar;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 返回某一年某一月某一数据状态个数
	 * 
	 * @param year
	 * @param month
	 * @param measureState
	 */
	public int readMonthMeasureStateCounts(int year, int month, int measureState) {
		// Returns how many of the month's readings have the given measureState. It returns -1 when
		// not valid, 0 on SQLException, and otherwise the count(*) value from the single result
		// row.
		if (!isValid()) {
			return -1;
		}

		String monthStr = month < 10 ? "0" + month : String.valueOf(month);
		int accountId = getAccountAttached().getId();
		// Year and month are matched as text against measureTimeHelp, so month 7 is written as
		// '07'. measureState is also placed inside quotes.
		String querySql = String.format("SELECT count(*) " + " FROM " + " ( SELECT substr(measureTimeHelp , 5, 2 ) AS month,substr(measureTimeHelp,1,4) AS year ,*   FROM BloodSugar"
				+ " WHERE master_account_id = %d AND actionFlag<>%d AND isTestCreateData = 0) AS TOTAL "
				+ "  WHERE  year ='%d' AND month  = '%s' And measureState= '%d' ORDER BY measureTimeHelp DESC;", accountId, 1201, year, monthStr, measureState);

		GenericRawResults<String[]> queryRaw = null;
		try {
			Dao<BloodSugar, Integer> bloodSugarDao = DatabaseHelper.getInstance().getDao(BloodSugar.class);
			queryRaw = bloodSugarDao.queryRaw(querySql);
			List<String[]> results = queryRaw.getResults();
			if (results != null) {
				if (results.size() > 0) {
					String[] obj = results.get(0);
					return Integer.valueOf(obj[0]);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (queryRaw != null) {
				try {
					queryRaw.close();
				} catch (IOException e) {
				}
			}
		}

		return 0;
	}

	/**
	 * 根据特征年月，获取数据个数
	 * 
	 * @param year
	 * @param month
	 */
	public int readMonthMeasureCounts(int year, int month) {
		// Runs the same query as readMonthMeasureStateCounts without the state filter, giving the
		// month's total readings for the attached account. It returns -1 when not valid and 0 on
		// error.
		if (!isValid()) {
			return -1;
		}

		String monthStr = month < 10 ? "0" + month : String.valueOf(month);
		int accountId = getAccountAttached().getId();
		String querySql = String.format("SELECT count(*) " + " FROM " + " ( SELECT substr(measureTimeHelp , 5, 2 ) AS month,substr(measureTimeHelp,1,4) AS year ,*   FROM BloodSugar"
				+ " WHERE master_account_id = %d AND actionFlag<>%d AND isTestCreateData = 0) AS TOTAL "
				+ "  WHERE  year ='%d' AND month  = '%s' ORDER BY measureTimeHelp DESC;", accountId, 1201, year, monthStr);
		try {
			Dao<BloodSugar, Integer> bloodSugarDao = DatabaseHelper.getInstance().getDao(BloodSugar.class);
			GenericRawResults<String[]> queryRaw = bloodSugarDao.queryRaw(querySql);
			List<String[]> results = queryRaw.getResults();
			if (results != null) {
				if (results.size() > 0) {
					String[] obj = results.get(0);
					queryRaw.close();
					return Integer.valueOf(obj[0]);
				}
			}

		} catch (SQLException | IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 根据特征年月，获取异常数据个数
	 * 
	 * @param year
	 * @param month
	 */
	@Deprecated
	public int readMonthMeasureExceptionCounts(int year, int month) {
		// Counts the month's readings whose stored abnormal column differs from 4, using the
		// stored value rather than recomputing it. It returns -1 when not valid and 0 on
		// SQLException.
		if (!isValid()) {
			return -1;
		}

		String monthStr = month < 10 ? "0" + month : String.valueOf(month);
		int accountId = getAccountAttached().getId();
		String querySql = String.format("SELECT count(*) " + " FROM " + " ( SELECT substr(measureTimeHelp , 5, 2 ) AS month,substr(measureTimeHelp,1,4) AS year ,*   FROM BloodSugar "
				+ "WHERE master_account_id = %d AND actionFlag<> %d AND isTestCreateData = 0) AS TOTAL "
				+ "  WHERE  year ='%d' AND month  = '%s'" + "AND abnormal !=%d  ORDER BY measureTimeHelp DESC;", accountId, 1201, year, monthStr, 4); 
		try {
			Dao<BloodSugar, Integer> bloodSugarDao = DatabaseHelper.getInstance().getDao(BloodSugar.class);
			GenericRawResults<String[]> queryRaw = bloodSugarDao.queryRaw(querySql);
			List<String[]> results = queryRaw.getResults();
			if (results != null) {
				if (results.size() > 0) {
					String[] obj = results.get(0);
					return Integer.valueOf(obj[0]);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 本地删除血糖数据
	 * 
	 * @param mMeasureUID
	 */
	public int deleteBloodSugar(String mMeasureUID) {
		// Removes every row with this measureUID, whatever its actionFlag or account, and returns
		// how many were deleted. It returns -1 when not valid and 0 on SQLException or when
		// nothing matches.
		if (!isValid()) {
			return -1;
		}
		try {
			Dao<BloodSugar, Integer> dao = DatabaseHelper.getInstance().getDao(BloodSugar.class);
			DeleteBuilder<BloodSugar, Integer> db = dao.deleteBuilder();
			db.where().eq("measureUID", mMeasureUID);
			return dao.delete(db.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** Deletes the records locally on a background thread. */
	public void asyncDelete(final List<BloodSugar> measures) {
		// Deletes on a new thread and returns at once, with no result or completion signal. The
		// list is iterated on that thread, so callers should not change it afterwards. Each
		// deleteBloodSugar call checks isValid on its own.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (BloodSugar measure : measures) {
					deleteBloodSugar(measure.getMeasureUID());
				}
			}
		}).start();
	}

	/**
	 * 读取最早的一条数据时间
	 */
	public Long readFirstMeasureTime() {
		// Returns the smallest measuretime for the current account as a Long. It returns -1L when
		// not valid and null when there are no rows or the query fails, so callers must tell these
		// three cases apart.
		if (!isValid()) {
			return -1L;
		}
		String querySQL = String.format("SELECT measuretime FROM BloodSugar WHERE master_account_id = %d AND actionFlag<> %d AND isTestCreateData = 0 ORDER BY measuretime ASC LIMIT 1;",
				AccountProxy.getInstance().getCurrentAccount().getId(), 1201);
		try {
			Dao<BloodSugar, Integer> dao = DatabaseHelper.getInstance().getDao(BloodSugar.class);
			GenericRawResults<String[]> rawResults = dao.queryRaw(querySQL);
			List<String[]> rawTest = rawResults.getResults();
			if (rawTest != null) {
				if (rawTest.size() > 0) {
					return Long.valueOf(rawTest.get(0)[0]);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Serialises the readings as a JSON array with one object per reading, holding measureuid,
	 * source, readme, x, y, z, value1 and value_period (the measure state). It returns null for a
	 * null or empty list and on JSONException.
	 */
	@Override
	public String packAdd(List<BloodSugar> source) {
		if (source == null || source.size() == 0) {
			return null;
		}
		JSONArray jArray = new JSONArray();
		try {
			for (BloodSugar obj : source) {
				JSONObject jObject = new JSONObject();
				jObject.put("measureuid", obj.getMeasureUID());
				jObject.put("source", obj.getSource());
				jObject.put("readme", obj.getReadme());
				jObject.put("x", obj.getX());
				jObject.put("y", obj.getY());
				jObject.put("z", obj.getZ());
				jObject.put("value1", obj.getSugar());
				jObject.put("value_period", obj.getMeasureState());
				jArray.put(jObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return jArray.toString();
	}

	/**
	 * Loads the attached account's rows with stateFlag 1, an actionFlag among the given values and
	 * isTestCreateData false, newest measureTime first. The varargs array is passed to in() as its
	 * list of values. It returns null when not valid or on SQLException.
	 */
	@Override
	public List<BloodSugar> getSource(Integer... actionFlag) {
		if (!isValid()) {
			return null;
		}
		try {
			Dao<BloodSugar, Integer> dao = DatabaseHelper.getInstance().getDao(BloodSugar.class);
			QueryBuilder<BloodSugar, Integer> qb = dao.queryBuilder();
			qb.orderBy("measureTime", false);
			Where<BloodSugar, Integer> ws = qb.where();
			ws.eq("master_account_id", getAccountAttached().getId());
			ws.and();
			ws.eq("stateFlag", 1);
			ws.and();
			ws.in("actionFlag", (Object[]) actionFlag);
			ws.and();
			ws.eq("isTestCreateData", false);
			return dao.query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Routes by actionFlag: rows with 1001 are packed as JSON by packAdd, rows with 1201 as record
	 * IDs by packDelete. Any other flag returns null without a query.
	 */
	@Override
	public String getSourcePacked(int actionFlag) {
		switch (actionFlag) {
		case 1001:
			return packAdd(getSource(actionFlag));
		case 1201:
			return packDelete(getSource(actionFlag));
		default:
			return null;
		}
	}

	/**
	 * Joins the recordIDs with commas, skipping readings that have none; for example, IDs 5, null
	 * and 9 give '5,9'. It returns null when the list is null or empty, or when no reading has a
	 * recordID.
	 */
	@Override
	public String packDelete(List<BloodSugar> source) {
		if (source == null || source.size() == 0) {
			return null;
		}
		String content = null;
		boolean isFirst = true;
		for (BloodSugar result : source) {
			if (result.getRecordID() == null) {
				continue;
			}
			Integer recordID = result.getRecordID();
			if (isFirst) {
				isFirst = false;
				content = new String("") + recordID;
			} else {
				content += ",";
				content += recordID;
			}

		}
		return content;
	}

	/**
	 * Static counterpart of packAdd for readings stored for a contact person. It fetches them with
	 * getGeguaSource, logs how many were found and writes the same JSON fields. It returns null
	 * when none are found or on JSONException.
	 */
	public static String getGeguaSourcePacked(int dataCreateID, ContactPerson person, int actionFlag) {
		List<BloodSugar> source = getGeguaSource(dataCreateID, person, actionFlag);

		if (source != null && source.size() > 0) {
			FrameworkLog.logInfo(BloodSugarCache.class.getSimpleName(), "[代测数据同步][" + dataCreateID + "]替<" + person.getContactPersonID() + ">代测的数据条目为：" + source.size() + "条");
		} else {
			return null;
		}

		JSONArray jArray = new JSONArray();
		try {

			for (BloodSugar obj : source) {
				JSONObject jObject = new JSONObject();
				jObject.put("measureuid", obj.getMeasureUID());
				jObject.put("source", obj.getSource());
				jObject.put("readme", obj.getReadme());
				jObject.put("x", obj.getX());
				jObject.put("y", obj.getY());
				jObject.put("z", obj.getZ());
				jObject.put("value1", obj.getSugar());
				jObject.put("value_period", obj.getMeasureState());
				jArray.put(jObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return jArray.toString();
	}

	/**
	 * Selects the contact person's rows under the person's owning account, with the given
	 * dataCreateID and actionFlag, stateFlag 1 and isTestCreateData true, newest measureTime
	 * first. The prepared statement is logged before it runs. It returns null on SQLException.
	 */
	public static List<BloodSugar> getGeguaSource(int dataCreateID, ContactPerson person, int actionFlag) {

		try {
			Dao<BloodSugar, Integer> dao = DatabaseHelper.getInstance().getDao(BloodSugar.class);
			QueryBuilder<BloodSugar, Integer> qb = dao.queryBuilder();
			qb.orderBy("measureTime", false);
			Where<BloodSugar, Integer> ws = qb.where();
			ws.eq("master_account_id", person.getBelongAccount().getId());
			ws.and();
			ws.eq("master_contact_person_id", person.getId());
			ws.and();
			ws.eq("dataCreateID", dataCreateID);
			ws.and();
			ws.eq("stateFlag", 1);
			ws.and();
			ws.eq("actionFlag", actionFlag);
			ws.and();
			ws.eq("isTestCreateData", true);
			
			PreparedQuery<BloodSugar> query = qb.prepare();
			FrameworkLog.logError(GeguaDataController.class.getSimpleName(), String.format("查询%s的代测数据：%s", person.getDisplayName(), query.getStatement()));
			return dao.query(query);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @param measureUIDS
	 *            测量UID
	 */
	public static boolean markGeguaRecordUploadComplete(String[] measureUIDS, int[] recordIDS) {
		// measureUIDS and recordIDS are parallel arrays, and recordIDS[i] is read for
		// measureUIDS[i]. For each UID, the first isTestCreateData row not flagged 1201 is
		// fetched. A row with no contact person is deleted; otherwise it gets the record ID,
		// actionFlag 1000 and stateFlag 2 and is saved.
		if (measureUIDS == null || measureUIDS.length == 0) {
			return false;
		}

		// marked becomes true once any iteration finishes without SQLException, even if no row
		// matched that UID. A false result therefore means an empty input or every iteration
		// failing.
		boolean marked = false;
		for (int i = 0; i < measureUIDS.length; i++) {
			try {
				Dao<BloodSugar, Integer> bloodSugarDao = DatabaseHelper.getInstance().getDao(BloodSugar.class);
				QueryBuilder<BloodSugar, Integer> builder = bloodSugarDao.queryBuilder();
				Where<BloodSugar, Integer> where = builder.where();
				where.eq("measureUID", measureUIDS[i]);
				where.and();
				where.eq("isTestCreateData", true);
				where.and();
				where.ne("actionFlag", 1201);

				BloodSugar bloodSugar = bloodSugarDao.queryForFirst(builder.prepare());
				if (bloodSugar != null) {
					if(bloodSugar.getBelongContactPerson() == null){
						bloodSugarDao.delete(bloodSugar);
					}else {
						bloodSugar.setRecordID(recordIDS[i]);
						bloodSugar.setActionFlag(1000);
						bloodSugar.setStateFlag(2);
						bloodSugarDao.createOrUpdate(bloodSugar);
					}
				}
				marked = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return marked;
	}

	/**
	 * Deletes every isTestCreateData row of the given account and contact person, whatever its
	 * actionFlag or stateFlag. Errors are only printed.
	 */
	public static void delGeguaRecordComplete(int accountId, int contactPersonId) {
		try {
			Dao<BloodSugar, Integer> bloodOxygenDao = DatabaseHelper.getInstance().getDao(BloodSugar.class);
			DeleteBuilder<BloodSugar, Integer> query = bloodOxygenDao.deleteBuilder();
			Where<BloodSugar, Integer> where = query.where();
			where.eq("isTestCreateData", true);
			where.and();
			where.eq("master_account_id", accountId);
			where.and();
			where.eq("master_contact_person_id", contactPersonId);
			query.setWhere(where);
			query.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up a row by primary key, skipping it if its actionFlag is 1201. It returns null when
	 * absent or on SQLException. queryMax and queryMin use it to fill in measureTime.
	 */
	public static BloodSugar queryForId(long id) {
		try {
			Dao<BloodSugar, Integer> bloodOxygenDao = DatabaseHelper.getInstance().getDao(BloodSugar.class);
			QueryBuilder<BloodSugar, Integer> query = bloodOxygenDao.queryBuilder();
			Where<BloodSugar, Integer> where = query.where();
			where.eq("id", id);
			where.and();
			where.ne("actionFlag", 1201);
			return bloodOxygenDao.queryForFirst(query.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * 按餐前、餐后或全部统计指定时间段内的血糖异常分布
	 */
	@Override
	public List<HashMap<String, String>> readStatistical(long time, long scale, int type) {
		// The window is the closed range from time minus scale to time, because SQL BETWEEN
		// includes both ends. For example, time 1000 and scale 300 cover measureTime 700 through
		// 1000.
		if (!isValid()) {
			return null;
		}

		long mStartTime = time - scale;
		long mEndTime = time;
		List<HashMap<String, String>> mStatList = new ArrayList<>();
		try {
			Dao<BloodSugar, Integer> dao = DatabaseHelper.getInstance().getDao(BloodSugar.class);
			int mAccountID = getAccountAttached().getId();
			String querySQL = "";
			// The type picks the measureState subset, and the matching rows are then grouped by
			// recomputed abnormal code in abnormalStat.
			switch (type) {
			case ISTATISTICAL_TYPE_BEFORE_MEAL:
				querySQL = "SELECT abnormal, value1,measureState  FROM bloodsugar WHERE measureTime between %d and %d AND master_account_id=%d  " + " AND isTestCreateData = 0 and actionFlag <> %d and  measureState in (0,1,3,5)";
				break;

			case ISTATISTICAL_TYPE_AFTER_MEAL:
				querySQL = "SELECT abnormal, value1,measureState  FROM bloodsugar WHERE measureTime between %d and %d AND master_account_id=%d  " + " AND isTestCreateData = 0 and actionFlag <> %d and  measureState in (2,4,6,7)";
				break;

			default:
				querySQL = "SELECT abnormal, value1,measureState  FROM bloodsugar WHERE measureTime between %d and %d AND master_account_id=%d  " + " AND isTestCreateData = 0 and actionFlag <> %d ";
				break;
			}

			GenericRawResults<String[]> queryRaw = dao.queryRaw(String.format(querySQL, mStartTime, mEndTime, mAccountID, 1201));
			mStatList = abnormalStat(queryRaw.getResults());
			if (queryRaw != null) {
				queryRaw.close();
			}
		} catch (SQLException | IOException e) {
			// An error returns null, whereas a window with no matching readings returns an empty
			// list.
			e.printStackTrace();
			return null;
		}
		return mStatList;

	}

	@Override
	public BloodSugar queryMax(long time, long scale) {
		// Returns the highest value1 in the time window with its measureUID, id and state, then
		// loads measureTime through queryForId. An empty window still yields one aggregate row
		// with a null maximum, which gives a blank BloodSugar. Null means not valid or
		// SQLException.
		if (!isValid()) {
			return null;
		}
		long mStartTime = time - scale;
		long mEndTime = time;

		final int mAccountID = getAccountAttached().getId();
		try {
			Dao<BloodSugar, Integer> dao = DatabaseHelper.getInstance().getDao(BloodSugar.class);
			// The inner query filters by account, isTestCreateData and actionFlag. The outer WHERE
			// applies the window to measureTime with inclusive bounds.
			GenericRawResults<String[]> queryRaw = dao.queryRaw(String.format("SELECT MAX(value1), measureUID,id ,measureState"
					+ " FROM (SELECT SUBSTR(measureTimeHelp , 5, 2 ) AS MONTH , SUBSTR(measureTimeHelp , 1, 4 ) AS YEAR , *"
					+ " FROM bloodsugar WHERE master_account_id ='%d'  AND isTestCreateData = 0 AND actionFlag<> %d ORDER BY measureTimeHelp DESC)"
					+ " AS total WHERE measureTime between %d and %d ;", mAccountID, 1201, mStartTime, mEndTime));
			List<String[]> results = queryRaw.getResults();
			if (results != null) {
				if (results.size() > 0) {
					String[] obj = results.get(0);
					BloodSugar bloodSugar = new BloodSugar();
					if (obj[0] != null) {
						bloodSugar.setSugar(Float.valueOf(obj[0]));
						bloodSugar.setMeasureUID(String.valueOf(obj[1]));
						bloodSugar.setId(Integer.valueOf(obj[2]));
						bloodSugar.setMeasureState(Integer.valueOf(obj[3]));
						bloodSugar.setMeasureTime(queryForId(bloodSugar.getId()).getMeasureTime());
					}
					return bloodSugar;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public BloodSugar queryMin(long time, long scale) {
		// Mirrors queryMax with MIN(value1): same window, same columns and the same blank bean for
		// an empty window.
		if (!isValid()) {
			return null;
		}
		long mStartTime = time - scale;
		long mEndTime = time;

		final int mAccountID = getAccountAttached().getId();
		try {
			Dao<BloodSugar, Integer> dao = DatabaseHelper.getInstance().getDao(BloodSugar.class);
			GenericRawResults<String[]> queryRaw = dao.queryRaw(String.format("SELECT MIN(value1) , measureUID,id,measureState"
					+ " FROM (SELECT SUBSTR(measureTimeHelp , 5, 2 ) AS MONTH , SUBSTR(measureTimeHelp , 1, 4 ) AS YEAR , * FROM bloodsugar WHERE master_account_id ='%d'  AND isTestCreateData = 0 "
					+ "AND actionFlag<> %d ORDER BY measureTimeHelp DESC)"
					+ " AS total WHERE measureTime between %d and %d ;", mAccountID, 1201, mStartTime, mEndTime));
			List<String[]> results = queryRaw.getResults();
			if (results != null) {
				if (results.size() > 0) {
					String[] obj = results.get(0);
					BloodSugar bloodSugar = new BloodSugar();
					if (obj[0] != null) {
						bloodSugar.setSugar(Float.valueOf(obj[0]));
						bloodSugar.setMeasureUID(String.valueOf(obj[1]));
						bloodSugar.setId(Integer.valueOf(obj[2]));
						bloodSugar.setMeasureState(Integer.valueOf(obj[3]));
						bloodSugar.setMeasureTime(queryForId(bloodSugar.getId()).getMeasureTime());
					}
					return bloodSugar;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	 }

	/**
	 * Reads every BloodSugar row of every account, whatever its flags, and logs the count. It
	 * returns null on SQLException and may return an empty list.
	 */
	public static List<BloodSugar> prepareUpgradeData() {
		List<BloodSugar> datas = null;
		try {
			Dao<BloodSugar, Integer> dao = DatabaseHelper.getInstance().getDao(BloodSugar.class);
			datas = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (datas != null && datas.size() > 0) {
			FrameworkLog.logDebug("robert", "prepareUpgradeData:" + datas.size());
		} else {
			FrameworkLog.logDebug("robert", "prepareUpgradeData:" + 0);
		}
		return datas;
	}

	/**
	 * Writes the objects back with createOrUpdate only when the array is non-empty and its first
	 * element is a BloodSugar. Each element is cast, and one SQLException ends the loop for the
	 * remaining elements.
	 */
	public static void runUpgradeDataTransfer(Object[] datas, Integer year, Integer month) {
		if (datas != null && datas.length > 0) {
			if (datas[0] instanceof BloodSugar) {
				try {
					Dao<BloodSugar, Integer> bloodSugarDao = DatabaseHelper.getInstance().getDao(BloodSugar.class);
					for (Object data : datas) {
						bloodSugarDao.createOrUpdate((BloodSugar) data);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public String nearVal() {
		// Finds the current account's latest reading by measureTimeHelp. It formats it as the
		// state label, two spaces, the displayed sugar with 'mmol/L', four spaces, then three
		// two-character slices of measureUID joined by dashes.
		String querySQL = String.format(
				"SELECT value1,measureState,measureUID FROM BloodSugar WHERE master_account_id = %d  AND actionFlag <> %d  AND isTestCreateData = 0  ORDER BY measureTimeHelp DESC LIMIT 1;",
				AccountProxy.getInstance().getCurrentAccount().getId(), 1201);
		try {
			Dao<BloodSugar, Integer> dao = DatabaseHelper.getInstance().getDao(BloodSugar.class);
			GenericRawResults<String[]> rawResults = dao.queryRaw(querySQL);
			List<String[]> rawTest = rawResults.getResults();
			if (rawTest != null) {
				if (rawTest.size() > 0) {
					String[] rawValue = rawTest.get(0);
					BloodSugar bloodSugar = new BloodSugar();
					String value = rawValue[0];
					String measureState = rawValue[1];
					String measureUID = rawValue[2];
					// An empty value or state column leaves that bean field unset before the
					// display getters read it.
					if (!TextUtils.isEmpty(value)) {
						bloodSugar.setSugar(Float.valueOf(value));
					}
					if (!TextUtils.isEmpty(measureState)) {
						bloodSugar.setMeasureState(Integer.valueOf(measureState));
					}
					bloodSugar.setMeasureUID(measureUID);
					// The slices are characters 2-3, 4-5 and 6-7 of measureUID, named month, day
					// and hour. A null or shorter UID throws, and the broad catch turns that into
					// a null result.
					String month = measureUID.substring(2, 4);
					String day = measureUID.substring(4, 6);
					String hour = measureUID.substring(6, 8);
					return CloudApplication.getInstance().getString(bloodSugar.getMeasureStateDisplay()) + "  " + bloodSugar.getSugarDisplay() + "mmol/L" + "    " + month + "-" + day + "-"
							+ hour;

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	public BloodSugar readYearMonthMin(int year, int month) {
		return null;
	}

}
