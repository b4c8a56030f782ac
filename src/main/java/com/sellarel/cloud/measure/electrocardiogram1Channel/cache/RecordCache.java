/*
 * Reads and writes ECG measurement records in the local database through ORMLite DAOs, mostly
 * limited to the account attached when the cache is built. Instance reads first check isValid and
 * then filter by that account's id, while the static helpers and some raw SQL queries either
 * ignore the account or take the current account straight from AccountProxy. Statistics queries
 * keep only records with dcgType 26, isTestCreateData 0 and an actionFlag other than 1201, and
 * derive year and month from the measureTimeHelp string. flush writes dirty records back, packAdd
 * turns records into a JSON array for upload, and the upgrade helpers read every row so they can
 * be written back.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.cache;

import android.util.Base64;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.datacenter.statistics.StatisticsSource;
import com.sellarel.cloud.measure.BaseMeasureDataController;
import com.sellarel.mcloud.background.util.LogFile;
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.util.CheckListHelper;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心电记录日志数据控制类
 */
@SuppressWarnings("unchecked")
public class RecordCache extends BaseMeasureDataController<Record, RangeValue> implements StatisticsSource {

	/**
	 * Matches on the id column across all accounts and returns the first row, or null when nothing
	 * matches or an SQLException is printed.
	 */
	public static Record queryForId(long id) {
		Record record = null;
		try {
			Dao<Record, Integer> dao = DatabaseHelper.getInstance().getDao(Record.class);
			QueryBuilder<Record, Integer> qb = dao.queryBuilder();
			qb.where().eq("id", id);
			record = dao.queryForFirst(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return record;
	}

	/**
	 * Same lookup as queryForId but on the recordID column.
	 */
	public static Record queryForRecordId(int recordId) {
		Record record = null;
		try {
			Dao<Record, Integer> dao = DatabaseHelper.getInstance().getDao(Record.class);
			QueryBuilder<Record, Integer> qb = dao.queryBuilder();
			qb.where().eq("recordID", recordId);
			record = dao.queryForFirst(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return record;
	}

	public RecordCache() {
		super();
		// Binds the account current at construction; the account-filtered instance queries use
		// this bound account.
		setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
	}

	/**
	 * True when the current account has at least one record with dcgType 26 and fulldataFlag below
	 * 1; false when invalid, when nothing matches, or on SQLException.
	 */
	public boolean needUpload() {
		if (!isValid())
			return false;

		// The account id is a number concatenated straight into the SQL text.
		String selectSql = "SELECT measuretime FROM record WHERE master_account_id = "
				+ AccountProxy.getInstance().getCurrentAccount().getId()
				+ " and dcgType=26 and fulldataFlag<1";

		try {
			Dao<Record, Integer> dao = DatabaseHelper.getInstance().getDao(Record.class);
			GenericRawResults<String[]> rawResult = dao.queryRaw(selectSql);
			List<String[]> list = rawResult.getResults();
			return list.size() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public List<Record> read(DataQuery<RangeValue> query) {
		return null;
	}

	/**
	 * Returns the attached account's first record with this measureUID, skipping records whose
	 * actionFlag is 1201; null when invalid, when nothing matches, or on error.
	 */
	public Record read(String measureUID) {
		if (!isValid())
			return null;
		try {
			Dao<Record, Integer> dao = DatabaseHelper.getInstance().getDao(Record.class);
			QueryBuilder<Record, Integer> qb = dao.queryBuilder();
			// Each no-argument and() joins the clause before it with the one after it, so the
			// three conditions must all hold.
			Where<Record, Integer> where = qb.where();
			where.eq("measureUID", measureUID);
			where.and();
			where.ne("actionFlag", 1201);
			where.and();
			where.eq("master_account_id", getAccountAttached().getId());

			List<Record> rs = dao.query(qb.prepare());
			if (rs != null && rs.size() > 0)
				return rs.get(0);
			return null;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public List<Record> read() {
		if (!isValid())
			return null;
		try {
			Dao<Record, Integer> dao = DatabaseHelper.getInstance().getDao(Record.class);
			QueryBuilder<Record, Integer> qb = dao.queryBuilder();
			Where<Record, Integer> where = qb.where();
			where.eq("master_account_id", getAccountAttached().getId());

			return dao.query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * No isValid check and no account filter: every record in the table, newest measureTime first.
	 */
	public List<Record> readUploadData() {
		try {
			Dao<Record, Integer> dao = DatabaseHelper.getInstance().getDao(Record.class);
			QueryBuilder<Record, Integer> qb = dao.queryBuilder();
			qb.orderBy("measureTime", false);

			return dao.query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Unlike read(String) this does not skip actionFlag 1201, and it logs invalid state, misses
	 * and errors.
	 */
	public Record readByMeasureUID(String measureID) {
		if (!isValid()) {
			LogFile.writeLog("ERROR: readByMeasureUID failed ,measureID=" + measureID + ", reason invalid , account= null");
			return null;
		}
		// Lookups on the same cache instance run one at a time; other instances are not blocked.
		synchronized (this) {
			try {
				LogFile.writeLog("readByMeasureUID..." + measureID);
				Dao<Record, Integer> dao = DatabaseHelper.getInstance().getDao(Record.class);
				QueryBuilder<Record, Integer> qb = dao.queryBuilder();
				Where<Record, Integer> where = qb.where();
				where.eq("measureUID", measureID);
				where.and();
				where.eq("master_account_id", getAccountAttached().getId());

				List<Record> list = dao.query(qb.prepare());
				if (list != null && list.size() != 0) {
					return list.get(0);
				} else {
					LogFile.writeLog("ERROR: readByMeasureUID failed, no record found???");
					return null;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				LogFile.writeLog("ERROR: readByMeasureUID failed, SQLException occured??? SQLException=" + e.toString());
				return null;
			}
		}
	}

	@Override
	public void setProxyPerson(ContactPerson mProxyPerson) {
		super.setProxyPerson(mProxyPerson);
	}

	/**
	 * Returns null for a null or empty list; otherwise one JSON object per record with five
	 * fields, and any JSONException throws away the whole array.
	 */
	public String convert2JSON(List<Record> lst) {
		if (lst == null)
			return null;
		if (lst.size() == 0)
			return null;

		JSONArray array = new JSONArray();
		try {
			for (Record record : lst) {
				JSONObject obj = new JSONObject();
				obj.put("measureuid", record.getMeasureUID());
				obj.put("source", record.getSource());
				obj.put("readme", record.getReadme());
				obj.put("x", record.getX());
				obj.put("y", record.getY());

				array.put(obj);
			}
			return array.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Deletes across all accounts and returns true whenever no SQLException is thrown, whatever
	 * the number of rows deleted.
	 */
	public static boolean removeRecord(Record item) {
		try {
			Dao<Record, Integer> dao = DatabaseHelper.getInstance().getDao(Record.class);
			dao.delete(item);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void flush(List<Record> list) {
		// The list must be non-null and an ArrayList, since it is cast to ArrayList to clone it.
		CheckListHelper.checkNotNull(list, "list");

		try {
			Dao<Record, Integer> dao = DatabaseHelper.getInstance().getDao(parameterizedClazz);
			// 遍历列表的副本
			List<Record> cloneList = (List<Record>) ((ArrayList<Record>) list).clone();
			for (Record item : cloneList) {
				// Only records marked by isInvalidate are written; the first SQLException stops
				// the remaining items.
				if (item.isInvalidate()) {
					dao.createOrUpdate(item);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void flush(Record record) {
		// Locks on the class, so single-record writes from all RecordCache instances run one at a
		// time; the record is written whether or not it is marked.
		synchronized (RecordCache.class) {
			try {
				Dao<Record, Integer> dao = DatabaseHelper.getInstance().getDao(Record.class);
				dao.createOrUpdate(record);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the segment only when isInvalidate is true; a null item is rejected first.
	 */
	public void flush(EcgSegment item) {
		CheckListHelper.checkNotNull(item, "item");
		try {
			Dao<EcgSegment, Integer> dao = DatabaseHelper.getInstance().getDao(EcgSegment.class);
			if (item.isInvalidate()) {
				dao.createOrUpdate(item);
			}
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
		}
	}

	@Override
	public void flush() {
		// snapshot() is called twice, once for the null check and once for the loop, and only
		// marked records are written.
		CheckListHelper.checkNotNull(snapshot(), "snapshot");
		try {
			Dao<Record, Integer> dao = DatabaseHelper.getInstance().getDao(parameterizedClazz);
			for (Record item : snapshot()) {
				if (item.isInvalidate()) {
					dao.createOrUpdate(item);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<Record> getSource(Integer... actions) {
		if (!isValid())
			return null;
		try {
			Dao<Record, Integer> dao = DatabaseHelper.getInstance().getDao(Record.class);
			QueryBuilder<Record, Integer> qb = dao.queryBuilder();
			qb.orderBy("measureTime", false);
			Where<Record, Integer> where = qb.where();
			where.eq("master_account_id", getAccountAttached().getId());
			where.and();
			where.eq("stateFlag", 1);
			where.and();
			where.in("actionFlag", actions);
			where.and();
			where.eq("isTestCreateData", false);
			return dao.query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String packAdd(List<Record> list) {
		// A null or empty list gives null rather than an empty JSON array.
		if (list == null || list.size() == 0) {
			return null;
		}

		JSONArray array = new JSONArray();

		try {
			for (Record item : list) {

				String measureUID = item.getMeasureUID();
				byte[] eventBytes = item.getEventList();
				byte[] hrThumbBytes = item.getHeartRateThumbnail();

				// Missing byte arrays become empty ones, so their Base64 strings are empty instead
				// of failing.
				if (eventBytes == null) {
					eventBytes = new byte[0];
				}

				if (hrThumbBytes == null) {
					hrThumbBytes = new byte[0];
				}

				JSONObject obj = new JSONObject();
				try {
					obj.put("measureuid", measureUID);
					String hrThumbStr = Base64.encodeToString(hrThumbBytes, Base64.DEFAULT);
					String eventStr = Base64.encodeToString(eventBytes, Base64.DEFAULT);
					// Records with zero duration send the heart-rate thumbnail and event list as
					// value1 and value2; any other record sends only value_duration.
					if (item.getDuration() == 0) {
						obj.put("value1", hrThumbStr);
						obj.put("value2", eventStr);
					} else {
						obj.put("value_duration", item.getDuration());
					}

					array.put(obj);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return array.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 读取用户的第一条记录的测量时间
	 *
	 * @return 第一条记录的测量时间，无记录时为null
	 */
	public Long readFristMeasureTime() {
		// Returns 0 when invalid, but null when no record matches or the query fails; otherwise
		// the earliest measuretime of non-test records whose actionFlag is not 1201, parsed with
		// Long.valueOf.
		if (!isValid())
			return 0l;

		String selectSql = "SELECT measuretime FROM record WHERE master_account_id = "
				+ AccountProxy.getInstance().getCurrentAccount().getId() + " AND actionFlag<> " + 1201
				+ "  AND isTestCreateData = 0 ORDER BY measuretime ASC LIMIT 1;";

		try {
			Dao<Record, Integer> dao = DatabaseHelper.getInstance().getDao(Record.class);
			GenericRawResults<String[]> rawResult = dao.queryRaw(selectSql);
			List<String[]> list = rawResult.getResults();
			if (list != null && list.size() > 0)
				return Long.valueOf(list.get(0)[0]);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public List<Record> readMonthlyAllData(Integer year, Integer month) {
		if (!isValid())
			return null;

		String monthStr = null;
		// Months are padded to two digits, so 3 becomes "03", to match the two-character substring
		// in the query.
		if (month < 10)
			monthStr = "0" + month;
		else
			monthStr = "" + month;

		int id = getAccountAttached().getId();
		List<Record> list = new ArrayList<Record>();

		// The subquery reads the year from characters 1 to 4 and the month from characters 5 and 6
		// of measureTimeHelp, since SQLite substr counts from 1.
		String selectSql = String
				.format("SELECT recordID,measureUID, duration,dcgType,heartRateThumbnail,eventList,id,fulldataFlag,ecgDownloaded FROM ( SELECT substr(measureTimeHelp , 5, 2 ) AS month,substr(measureTimeHelp,1,4) AS year ,* FROM record WHERE master_account_id='%d' "
						+

						" AND dcgType = 26 AND isTestCreateData = 0 AND actionFlag<> %d) AS total WHERE  year ='%d' AND month  = '%s' ORDER BY measureTimeHelp DESC;",
						id,
						1201,
						year, monthStr);

		try {
			Dao<Record, Integer> dao = DatabaseHelper.getInstance().getDao(Record.class);
			// The DataType array must follow the nine selected columns in order, because the casts
			// below read each slot by position.
			GenericRawResults<Object[]> rawResults = dao.queryRaw(
					selectSql, new DataType[] { DataType.INTEGER, DataType.STRING, DataType.LONG, DataType.INTEGER, DataType.BYTE_ARRAY,
							DataType.BYTE_ARRAY, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER });

			List<Object[]> result = rawResults.getResults();
			if (result != null) {
				for (int i = 0, size = result.size(); i < size; i++) {
					Object[] object = result.get(i);
					// Only the nine selected columns are filled; all other Record fields keep
					// their defaults.
					Record item = new Record();
					item.setRecordID((Integer) object[0]);
					item.setMeasureUID((String) object[1]);
					item.setDuration((Long) object[2]);
					item.setDcgType((Integer) object[3]);
					item.setHeartThumbnail((byte[]) object[4]);
					item.setEventList((byte[]) object[5]);
					item.setId((Integer) (object[6]));
					item.setFulldataFlag((Integer) object[7]);
					item.setEcgDownloaded((Integer) (object[8]));
					list.add(item);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// An empty list means no matches or an SQLException; null is returned only when invalid.
		return list;
	}

	/**
	 * 获取年度统计列表
	 *
	 * @param year
	 *            指定年
	 * @return 年度统计表
	 */
	@Override
	public List<HashMap<String, String>> readStatListByYear(int year) {

		if (!isValid())
			return null;
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		int id = getAccountAttached().getId();

		String[] monthList = null;
		// For the current year only getCurrentMonth() + 1 month labels are built; any other year
		// gets all 12.
		if (year == DateUtils.getCurrentYear()) {
			monthList = new String[DateUtils.getCurrentMonth() + 1];
		} else {
			monthList = new String[12];
		}

		String selectSql = "SELECT D.MONTH,IFNULL(C.MEASURECOUNT,0) AS MEASURECOUNT,IFNULL(C.ABNORMALCOUNT,0) AS ABNORMALCOUNT FROM (";
		for (int i = 0; i < monthList.length; i++) {
			// Labels are two digits: i 8 gives "09" and i 9 gives "10".
			if (i < 9)
				monthList[i] = "0" + (i + 1);
			else
				monthList[i] = String.valueOf(i + 1);

			// Builds a derived table of month labels, so three months give SELECT '01' AS MONTH
			// UNION ALL SELECT '02' UNION ALL SELECT '03'.
			if (i == 0)
				selectSql += "SELECT '" + monthList[i] + "' AS MONTH ";
			else
				selectSql += " UNION ALL SELECT '" + monthList[i] + "'";
		}

		// Table A counts measurements per month and B counts those with abnormal other than 0; the
		// outer left joins with IFNULL turn months that have no records into 0 rather than
		// dropping them, newest month first.
		selectSql += String.format(") AS D "
				+ "LEFT OUTER JOIN "
				+ "(SELECT A.MEASURECOUNT, A.MONTH, IFNULL(B.ABNORMALCOUNT,0) AS ABNORMALCOUNT FROM  "
				+ " (SELECT COUNT(MONTH) AS MEASURECOUNT,  "
				+ " MONTH FROM  ( "
				+ " SELECT substr(measureTimeHelp , 5, 2 )  AS MONTH  "
				+ " FROM  record  "
				+ " WHERE master_account_id = %d "
				+ " AND actionFlag<> %d "
				+ " AND dcgType = 26 AND isTestCreateData = 0 AND  substr(measureTimeHelp,1,4) = '%d' ) "
				+ " GROUP BY MONTH ) "
				+

				" AS A LEFT OUTER JOIN  (SELECT COUNT(MONTH) AS ABNORMALCOUNT, MONTH FROM (  "
				+ " SELECT substr(measureTimeHelp , 5, 2 )  AS MONTH , abnormal  FROM  record  "
				+ " WHERE master_account_id = %d "
				+ " AND actionFlag<> %d "
				+ " AND dcgType = 26 AND isTestCreateData = 0 AND abnormal <> 0 AND  substr(measureTimeHelp,1,4) = '%d') GROUP BY MONTH)  "
				+

				"AS B ON A.MONTH = B.MONTH )AS C ON D.MONTH = C.MONTH ORDER BY D.MONTH DESC", id, 1201, year,
				id, 1201, year);

		try {
			Dao<Record, Integer> dao = DatabaseHelper.getInstance().getDao(Record.class);
			GenericRawResults<String[]> rawResult = dao.queryRaw(selectSql);
			List<String[]> result = rawResult.getResults();
			for (int i = 0; i < result.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				String[] stat = result.get(i);
				// Each row becomes a map with month, all_count and exception_count, all as
				// strings; null is returned when invalid or on SQLException.
				map.put("month", stat[0]);
				map.put("all_count", stat[1]);
				map.put("exception_count", stat[2]);
				list.add(map);
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads every record of all accounts so runUpgradeDataTransfer can write them back; null on
	 * SQLException.
	 */
	public static List<Record> prepareUpgradeData() {
		List<Record> list = null;
		try {
			Dao<Record, Integer> dao = DatabaseHelper.getInstance().getDao(Record.class);
			list = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static void runUpgradeDataTransfer(Object[] datas, Integer fromVersion, Integer toVersion) {
		if (datas == null || datas.length <= 0)
			return;

		// Only the first element's type is checked; every element is then cast to Record, and the
		// first SQLException stops the rest.
		if (datas[0] instanceof Record) {
			try {
				Dao<Record, Integer> dao = DatabaseHelper.getInstance().getDao(Record.class);
				for (Object obj : datas) {
					dao.createOrUpdate((Record) obj);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String nearVal() {

		// 查询最近一次事件，实际查询只取了一条数据
		String selectSql = String.format("SELECT eventList,avgHeartRate,measureUID FROM Record "
				+ "WHERE master_account_id = %d  "
				+ "AND actionFlag <> %d  "
				+ "AND dcgType = 26 AND isTestCreateData = 0  "
				+ "ORDER BY measureTimeHelp DESC LIMIT 1;", AccountProxy.getInstance().getCurrentAccount().getId(),
				1201);

		try {
			Dao<Record, Integer> dao = DatabaseHelper.getInstance().getDao(Record.class);
			GenericRawResults<Object[]> rawResults = dao.queryRaw(selectSql,
					new DataType[] { DataType.BYTE_ARRAY, DataType.SHORT, DataType.STRING });
			List<Object[]> result = rawResults.getResults();
			if (result != null && result.size() > 0) {
				Object[] obj = result.get(0);
				byte[] eventList = (byte[]) obj[0];
				short heartRate = (short) obj[1];
				String measureTime = (String) obj[2];

				// A temporary Record carries only the dcgType and event list so getEventTimes and
				// getFeelTimes can count from the stored bytes.
				Record hospitalData = new Record();
				hospitalData.setDcgType(26);
				hospitalData.setEventList(eventList);

				int eventTimes = hospitalData.getEventTimes();
				int feelTimes = hospitalData.getFeelTimes();

				// The date pieces are characters 2 to 8 of the third selected column, measureUID.
				String yy = measureTime.substring(2, 4);
				String mm = measureTime.substring(4, 6);
				String dd = measureTime.substring(6, 8);

				// The two counts are added before any text is joined, so 2 events and 1 feel give
				// "3次心律失常事件" followed by the date.
				return eventTimes + feelTimes + "次心律失常事件  " + yy + "-" + mm + "-" + dd;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
