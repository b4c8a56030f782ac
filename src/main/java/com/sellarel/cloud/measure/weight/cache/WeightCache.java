/*
 * Reads, summarizes and serializes weight measurements from the local WeightEntity table through
 * ORMLite DAOs taken from the DatabaseHelper singleton, mostly with raw SQL built by formatting or
 * concatenating strings. Most instance queries are scoped to the account from
 * getAccountAttached(), drop rows with isTestCreateData set and drop actionFlag 1201, and most
 * first check isValid() and return null when it fails. Daily views reduce data to one row per
 * yyyyMMdd prefix, statistics methods group counts by abnormal value or month into string maps,
 * and packAdd turns entities into a JSON array. Static methods copy the whole table for an upgrade
 * and handle rows stored with isTestCreateData true for a contact person: fetching and packing
 * them, then saving each one with its server id or deleting it.
 */
package com.sellarel.cloud.measure.weight.cache;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.datacenter.statistics.EntitySource;
import com.sellarel.cloud.datacenter.statistics.StatisticsSource;
import com.sellarel.cloud.measure.BaseMeasureDataController;
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on isValid(), getAccountAttached() and parameterizedClazz from BaseMeasureDataController;
 * it declares no fields, and each query method fetches its DAO from DatabaseHelper on every call.
 */
public class WeightCache extends
		BaseMeasureDataController<WeightEntity, RangeValue> implements
		StatisticsSource, EntitySource<WeightEntity> {

	public Object readYearMonthMin(int year, int month) {

		return readYearMonthMinImpl(year, month);
	}

	/**
	 * 按天分组，取{stop}所在天及之前最多33天中每天的第一条数据
	 */
	public List<WeightEntity> read(long start, long stop) {

		// An invalid cache or an SQLException gives null, while no matching days gives an empty
		// list.
		if (!isValid()) {
			return null;
		}

		// Both bounds are cut to the start of their UTC day in milliseconds and then turned into
		// seconds; for stop = 90,000,000 ms the remainder 3,600,000 is dropped, giving 86,400,000
		// ms and stopDay 86,400. Only stopDay reaches the SQL, as the upper bound of measureTime.
		long startDay = (start - start % 86400000L) / 1000L;
		long stopDay = (stop - stop % 86400000L) / 1000L;
		int order = startDay < stopDay ? -1 : startDay == stopDay ? 0 : 1;

		List<WeightEntity> list = new ArrayList<WeightEntity>();
		// Selects each distinct yyyyMMdd prefix of measureTimeHelp, newest first and capped at 33
		// days; the account id is concatenated into the text rather than bound.
		StringBuilder sql = new StringBuilder("")
				.append("select  substr(measureTimeHelp,1,8) ymd from weightentity ")
				.append("where isTestCreateData=0  and master_account_id = " + getAccountAttached().getId()
						+ " and actionFlag <> 1201 ")
				.append(" and measureTime between 0 and " + stopDay + " ")
				.append("group by ymd ").append("order by measureTime desc ").append("limit 33;");

		try {

			GenericRawResults<String[]> rawResults = DatabaseHelper.getInstance()
					.getDao(parameterizedClazz).queryRaw(sql.toString());
			if (rawResults != null) {
				for (String[] row : rawResults) {
					if (row != null && !TextUtils.isEmpty(row[0])) {
						// Each day costs one more query. The day's earliest record stands in for
						// the whole day, and its measureUID is replaced by the day prefix followed
						// by six zeros.
						WeightEntity entity = readOneDayFirst(row[0]);
						if (entity != null) {
							entity.setMeasureUID(row[0] + "000000");
							list.add(entity);
						}
					}
				}
			}
			return list;

		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Takes element 0 of the ascending list from readOneDayData, which is the day's earliest
	 * record; null when the day has none.
	 */
	public WeightEntity readOneDayFirst(String ymd) {
		List<WeightEntity> list = readOneDayData(ymd);
		if (list != null && !list.isEmpty()) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * 查询某一天（yyyyMMdd）的全部数据，按测量时间升序
	 */
	public List<WeightEntity> readOneDayData(String ymd) {

		// The day string is bound to the ? placeholder, and rows are ordered by the first 14
		// characters of measureTimeHelp, so the list starts with the earliest record of the day.
		// No isValid() check guards this query.
		StringBuilder sql = new StringBuilder("")
				.append("select weight,measureUID,id,recordID  from ( select recordID,weight,measureUID,substr(measureTimeHelp , 1, 8 ) as ymd ,substr(measureTimeHelp , 1, 14) as ymdhms ,id  from weightEntity  where isTestCreateData=0  and master_account_id = "
						+ getAccountAttached().getId() + " and actionFlag <> 1201  and ymd = ? ) as wt  order by wt.ymdhms asc;");

		List<WeightEntity> list = new ArrayList<WeightEntity>();
		try {

			for (String[] row : DatabaseHelper.getInstance().getDao(WeightEntity.class)
					.queryRaw(sql.toString(), String.valueOf(ymd))) {
				// Rows without a weight or id are skipped, because Float.valueOf and
				// Integer.valueOf would throw on null.
				if (row[0] != null && row[2] != null) {
					WeightEntity entity = new WeightEntity();
					entity.setWeight(Float.valueOf(row[0]));
					entity.setMeasureUID(row[1]);
					entity.setId(Integer.valueOf(row[2]));
					// recordID may be null or non-numeric; Integer.valueOf then throws, and the
					// entity is kept with a null recordID instead of being dropped.
					try {
						entity.setRecordID(Integer.valueOf(row[3]));
					} catch (Exception e) {
						entity.setRecordID(null);
					}
					list.add(entity);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		// On SQLException the rows collected so far are returned, so this method never returns
		// null.
		return list;
	}

	/**
	 * Highest weight among the newest range records; see queryForRecent.
	 */
	@Override
	public WeightEntity readMax(int range) {
		return queryForRecent(range, "desc");
	}

	/**
	 * Lowest weight among the newest range records; see queryForRecent.
	 */
	@Override
	public WeightEntity readMin(int range) {
		return queryForRecent(range, "asc");
	}

	/**
	 * The inner query keeps the range newest rows by measuretime, GROUP BY weight merges equal
	 * weights, and the outer ORDER BY with direction and LIMIT 1 picks the extreme. For the five
	 * newest weights 60.1, 60.5, 60.1, 59.8 and 61.0, desc gives 61.0 and asc gives 59.8.
	 * direction is pasted into the SQL, so it must be asc or desc, as readMax and readMin pass.
	 */
	private WeightEntity queryForRecent(int range, String direction) {

		if (isValid()) {

			try {

				Dao<WeightEntity, String> dao = DatabaseHelper.getInstance()
						.getDao(parameterizedClazz);

				GenericRawResults<Object[]> rawResults = dao.queryRaw(String.format(
						Locale.CHINA,
						"SELECT weight,measureUID,id FROM (select * from WeightEntity WHERE master_account_id='%d' "
								+ "" +
								" AND isTestCreateData = 0 AND actionFlag <> '%d' "
								+ "order by measuretime desc limit %d) group by weight "
								+ "ORDER BY weight %s limit 1",
						getAccountAttached().getId(),
						1201,
						range,//多少条
						direction ),
						new DataType[] { DataType.FLOAT, DataType.STRING, DataType.INTEGER });

				// The entity is created first but returned only when a row exists; no row, an
				// invalid cache or an SQLException all give null. A null weight leaves the weight
				// unset, while measureUID and id are still copied.
				WeightEntity result = new WeightEntity();
				List<Object[]> grs = rawResults.getResults();
				if (grs != null && grs.size() >= 1) {
					Object[] rs = grs.get(0);
					if (rs[0] != null)
						result.setWeight((Float) rs[0]);
					result.setMeasureUID((String) rs[1]);
					result.setId(((Integer) rs[2]).intValue());
					return result;
				}

			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
		}

		return null;
	}

	/**
	 * Matches only on measureUID and an actionFlag other than 1201, with no account or
	 * isTestCreateData filter, and returns the first match or null.
	 */
	public WeightEntity read(String measureUID) {

		if (isValid()) {

			try {

				Dao<WeightEntity, Integer> dao = (Dao<WeightEntity, Integer>) DatabaseHelper
						.getInstance().getDao(WeightEntity.class);
				QueryBuilder<WeightEntity, Integer> qb = dao.queryBuilder();
				Where<WeightEntity, Integer> where = qb.where();
				where.eq("measureUID", measureUID);
				where.and();
				where.ne("actionFlag", 1201);
				PreparedQuery<WeightEntity> query = qb.prepare();
				List<WeightEntity> weightEntities = dao.query(query);

				if (weightEntities != null && weightEntities.size() > 0) {
					return weightEntities.get(0);
				}

			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
		}

		return null;
	}

	/**
	 * Returns the attached account's non-test rows with stateFlag 1 whose actionFlag is one of the
	 * given operation codes, newest measureTime first; null when invalid or on SQLException.
	 */
	@Override
	public List<WeightEntity> getSource(Integer... operation) {

		if (isValid()) {

			try {

				Dao<WeightEntity, Integer> dao = DatabaseHelper.getInstance()
						.getDao(WeightEntity.class);
				QueryBuilder<WeightEntity, Integer> qb = dao.queryBuilder();
				// 添加按时间进行排序处理
				qb.orderBy("measureTime", false);
				Where<WeightEntity, Integer> abnormalWhere = qb.where();
				abnormalWhere.eq("master_account_id",
						getAccountAttached().getId());
				abnormalWhere.and();
				abnormalWhere.eq("stateFlag", 1);
				abnormalWhere.and();
				abnormalWhere.in("actionFlag", operation);
				abnormalWhere.and();
				abnormalWhere.eq("isTestCreateData", false);
				PreparedQuery<WeightEntity> query = qb.prepare();
				return dao.query(query);

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Writes each entity as one JSON object with lowercase keys, with weight under value1 and
	 * abnormal under state. profile is parsed into a nested JSON object only when non-empty; a
	 * malformed profile throws JSONException and the whole batch returns null, as does a null or
	 * empty list.
	 */
	@Override
	public String packAdd(List<WeightEntity> list) {

		if (list != null && list.size() != 0) {

			JSONArray array = new JSONArray();
			try {

				for (WeightEntity entity : list) {

					JSONObject object = new JSONObject();
					object.put("measureuid", entity.getMeasureUID());
					object.put("source", entity.getSource());
					object.put("readme", entity.getReadme());
					object.put("x", entity.getX());
					object.put("y", entity.getY());
					object.put("z", entity.getZ());
					object.put("state", entity.getAbnormal());
					object.put("value1", entity.getWeight());
					object.put("values", entity.getArrayValues());
					if (!TextUtils.isEmpty(entity.getProfile())) {
						object.put("profile", new JSONObject(entity.getProfile()));
					}
					array.put(object);
				}

				return array.toString();

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		return null;
	}

	@Override
	public List<WeightEntity> readDistinct(DataQuery<RangeValue> query) {

		if (isValid()) {

			// A missing query or a negative limit returns null; a limit of 0 reaches the SQL as
			// LIMIT 0 and gives an empty list.
			if (query == null || query.getLimit() < 0) {
				return null;
			}

			try {

				Dao<WeightEntity, String> dao = DatabaseHelper.getInstance()
						.getDao(parameterizedClazz);

				// Any bound other than Long.MAX_VALUE is taken as seconds, multiplied to
				// milliseconds, passed to DateUtils.toFormattedDate with a yyyyMMdd pattern and
				// divided back to seconds. Leaving MAX_VALUE alone also keeps start * 1000 from
				// overflowing.
				long start = RangeValue.lowerBoundOf(query);
				/*if start = Long.MAX_VALUE,not change*/
				if (start < Long.MAX_VALUE) {
					Date date = DateUtils.toFormattedDate(
							start * 1000,
							new SimpleDateFormat("yyyyMMdd"));
					start = date.getTime() / 1000;
				}


				long stop = RangeValue.upperBoundOf(query);

				// start fills the measuretime <= bound and stop the measuretime > bound, so rows
				// lie between upperBoundOf, exclusive, and the adjusted lowerBoundOf, inclusive.
				// GROUP BY the first 8 characters of measureUID gives one row per day, newest day
				// first, up to the limit; SQLite takes the other columns from some row of each
				// day, and the query does not choose which one.
				GenericRawResults<Object[]> rawResults = dao.queryRaw(String.format(
						Locale.CHINA,
						"SELECT substr(measureUID ,1, 8) as sub_date,valueJson,weight,abnormal,readme,recordID,measureUID,id,measureTime,profileJson FROM WeightEntity "
								+ "WHERE master_account_id='%d' " +
								" AND isTestCreateData = 0 AND actionFlag <> '%d' and measuretime>%d and " +
								"measuretime<=%d " +
								" group by sub_date ORDER BY sub_date DESC limit %d",
						getAccountAttached().getId(),
						1201,
						stop,
						start,
						query.getLimit()//多少条
				),
						new DataType[] { DataType.STRING, DataType.BYTE_ARRAY,
								DataType.FLOAT,
								DataType.INTEGER, DataType.STRING,
								DataType.INTEGER, DataType.STRING,
								DataType.INTEGER, DataType.LONG, DataType.BYTE_ARRAY });

				// Indexes follow the DataType array: 1 value bytes, 2 weight, 3 abnormal, 4
				// readme, 5 recordID, 6 measureUID, 7 id, 9 profile bytes; columns 0 and 8 are not
				// copied to the bean.
				List<WeightEntity> temp = new ArrayList<WeightEntity>();

				List<Object[]> grs = rawResults.getResults();
				if (grs != null) {

					int size = grs.size();
					for (int i = 0; i < size; i++) {

						Object[] rs = grs.get(i);
						WeightEntity bean = new WeightEntity();
						if (rs[1] != null)
							bean.setValue((byte[]) rs[1]);
						if (rs[2] != null)
							bean.setWeight((Float) rs[2]);
						bean.setAbnormal((Integer) rs[3]);
						bean.setReadme((String) rs[4]);
						if (rs[5] != null)
							bean.setRecordID((Integer) rs[5]);
						bean.setMeasureUID((String) rs[6]);
						bean.setId(((Integer) rs[7]).intValue());
						bean.setProfileJson((byte[]) rs[9]);
						temp.add(bean);
					}
				}

				return temp;

			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
		}

		return null;
	}

	/**
	 * Returns the measureTime of the account's earliest row by measureTimeHelp, parsed to a Long,
	 * or null when the cache is invalid, no row exists or the query fails.
	 */
	public Long readFirstMeasureTime() {
		if (isValid()) {
			// 查询此账户下，离测量时间靠前的数据，指定结果集为1个（即找到最靠前的）
			String sql = String
					.format("SELECT measureTime FROM WeightEntity WHERE master_account_id = %d   AND isTestCreateData = 0  AND actionFlag <> %d %s ORDER BY measureTimeHelp ASC LIMIT 1;",
							getAccountAttached().getId(), 1201, "");

			try {

				Dao<WeightEntity, String> dao = DatabaseHelper.getInstance()
						.getDao(WeightEntity.class);
				GenericRawResults<String[]> rawResults = dao.queryRaw(sql);
				if (rawResults != null) {

					List<String[]> results = rawResults.getResults();
					if (results != null && results.size() > 0) {

						String[] values = results.get(0);
						return Long.valueOf(values[0]);
					}

				}

			} catch (SQLException e) {

				e.printStackTrace();

			}
		}
		return null;
	}

	@Override
	public List<HashMap<String, String>> readStatistical(long start, long stop, int count) {

		if (isValid()) {

			// stop acts as a span. The window is measureTime from start - stop to start, so start
			// 1,000,000 and stop 86,400 cover 913,600 to 1,000,000.
			long disdance = start - stop;

			List<HashMap<String, String>> res = new ArrayList<HashMap<String, String>>();
			try {
				Dao<WeightEntity, String> dao = DatabaseHelper.getInstance()
						.getDao(WeightEntity.class);

				int accountId = getAccountAttached().getId();

				GenericRawResults<String[]> rawResults = dao
						.queryRaw(String
								.format("SELECT abnormal, count(abnormal)  FROM WeightEntity WHERE measureTime between %d and %d "
										+ "AND master_account_id=%d  " +
										" AND isTestCreateData = 0 and actionFlag <> %d  "
										+ "%s GROUP BY abnormal;",
										disdance, start, accountId,
										1201, ""));

				// One map per abnormal value; counts under 10 get a leading zero, so 7 becomes
				// "07" while 12 stays "12". Null comes back when the cache is invalid or the query
				// fails.
				List<String[]> results = rawResults.getResults();
				if (results != null) {

					int resultsSize = results.size();
					for (int index = 0; index < resultsSize; index++) {

						String[] result = results.get(index);
						HashMap<String, String> hashMap = new HashMap<String, String>();

						if (Integer.valueOf(result[1]) < 10) {

							hashMap.put("count", "0" + result[1]);

						} else {

							hashMap.put("count", result[1]);
						}

						hashMap.put("abnormal", result[0]);
						res.add(hashMap);

					}
					return res;
				}

			} catch (SQLException e) {

				e.printStackTrace();
			}

		}
		return null;
	}

	@Override
	public WeightEntity queryMax(long start, long stop) {

		if (isValid()) {

			// Uses the same window as readStatistical, start - stop to start. SQLite fills the
			// bare measureUID and id columns from the row that holds MAX(weight), so they describe
			// the heaviest record.
			long disdance = start - stop;

			int accountId = getAccountAttached().getId();
			try {
				Dao<WeightEntity, String> dao = DatabaseHelper.getInstance()
						.getDao(WeightEntity.class);

				GenericRawResults<String[]> rawResults = dao
						.queryRaw(String
								.format("SELECT MAX(weight), measureUID,id  FROM "
										+ "(SELECT SUBSTR(measureTimeHelp , 5, 2 ) AS MONTH ,"
										+ " SUBSTR(measureTimeHelp , 1, 4 ) AS YEAR , * FROM WeightEntity"
										+ " WHERE "
										+ "master_account_id ='%d'  AND "
										+ "isTestCreateData = 0 AND actionFlag<> %d %s ORDER BY measureTimeHelp DESC) "
										+ "AS total WHERE measureTime between %d and %d ;",
								accountId, 1201, "",
								disdance, start));

				// An aggregate over no rows still returns one row with a null maximum, so an empty
				// window gives a WeightEntity with nothing set rather than null.
				if (rawResults != null) {

					List<String[]> results = rawResults.getResults();
					if (results != null && results.size() > 0) {
						String[] result = results.get(0);
						WeightEntity weightEntity = new WeightEntity();

						if (result[0] != null) {
							weightEntity.setWeight(Float.valueOf(result[0]));
							weightEntity.setMeasureUID(String.valueOf(result[1]));
							weightEntity.setId(Integer.valueOf(result[2]));

						}

						return weightEntity;
					}
				}

			} catch (SQLException e) {

				e.printStackTrace();
			}

		}
		return null;

	}

	@Override
	public WeightEntity queryMin(long start, long stop) {

		if (isValid()) {

			// Works like queryMax but with MIN(weight): the bare columns come from the lightest
			// row, and an empty window again returns an empty entity.
			long disdance = start - stop;

			int accountId = getAccountAttached().getId();
			try {
				Dao<WeightEntity, String> dao = DatabaseHelper.getInstance()
						.getDao(WeightEntity.class);
				GenericRawResults<String[]> rawResults = dao
						.queryRaw(String
								.format("SELECT MIN(weight), measureUID,id  FROM (SELECT SUBSTR(measureTimeHelp , 5, 2 ) AS MONTH , SUBSTR(measureTimeHelp , 1, 4 ) AS YEAR , * FROM WeightEntity WHERE master_account_id ='%d'  AND isTestCreateData = 0 AND actionFlag<> %d %s ORDER BY measureTimeHelp DESC) AS total WHERE measureTime between %d and %d ;",
										accountId, 1201, "",
										disdance, start));

				if (rawResults != null) {

					List<String[]> results = rawResults.getResults();
					if (results != null && results.size() > 0) {
						String[] result = results.get(0);
						WeightEntity weightEntity = new WeightEntity();
						if (result[0] != null) {
							weightEntity.setWeight(Float.valueOf(result[0]));
							weightEntity.setMeasureUID(String.valueOf(result[1]));
							weightEntity.setId(Integer.valueOf(result[2]));
						}

						return weightEntity;

					}
				}

			} catch (SQLException e) {

				e.printStackTrace();
			}

		}
		return null;

	}

	/**
	 * Uses the current account from AccountProxy and makes no isValid() check. The newest weight
	 * is joined with "kg", three spaces and characters 2 to 8 of measureUID split into pairs, so a
	 * UID starting 12345678 gives 34-56-78. Any exception, including a UID shorter than 8
	 * characters, leads to null.
	 */
	@Override
	public String nearVal() {

		String sql = String
				.format("SELECT weight,measureUID FROM WeightEntity WHERE master_account_id = %d  AND actionFlag <> %d  AND isTestCreateData = 0  ORDER BY measureTimeHelp DESC LIMIT 1;",
						AccountProxy.getInstance().getCurrentAccount().getId(),
						1201);

		try {

			Dao<WeightEntity, String> dao = DatabaseHelper.getInstance().getDao(
					WeightEntity.class);
			GenericRawResults<String[]> rawResults = dao
					.queryRaw(sql);
			if (rawResults != null) {

				List<String[]> results = rawResults.getResults();
				if (results != null && results.size() > 0) {
					String[] values = results.get(0);
					String weight = values[0];
					String measureUID = values[1];
					String year = measureUID.substring(2, 4);
					String month = measureUID.substring(4, 6);
					String day = measureUID.substring(6, 8);
					return weight + "kg   " + year + "-" + month + "-" + day;

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}


	/**
	 * Returns one map per month of the year with total and abnormal counts, newest month first;
	 * months without data show 0.
	 */
	public List<HashMap<String, String>> readStatListByYear(int year) {
		if (isValid()) {
			List<HashMap<String, String>> weightStatListByYear = new ArrayList<HashMap<String, String>>();
			int accountId = getAccountAttached().getId();
			// 生成1-12月份
			String[] months;
			// For the current year the month list has DateUtils.getCurrentMonth() + 1 entries; any
			// other year gets all 12.
			if (year == DateUtils.getCurrentYear()) {
				months = new String[DateUtils.getCurrentMonth() + 1];
			} else {
				months = new String[12];
			}

			// 组成查询语句
			String monthQuery = "SELECT D.MONTH,IFNULL(C.MEASURECOUNT,0) AS MEASURECOUNT,IFNULL(C.ABNORMALCOUNT,0) AS ABNORMALCOUNT "
					+ "FROM (";
			// 1月份
			// 2月份如果有数据的话，就是select 1 as month from dual union all select 2
			// 需要生成select 1 union all select 2，select 3 一直到for循环结尾为止
			for (int i = 0; i < months.length; i++) {
				// Months are zero-padded to match substr(measureTimeHelp,5,2): index 0 becomes
				// '01' and index 9 becomes '10'. The first label carries the MONTH alias and the
				// rest are joined with UNION ALL, which builds the derived table D.
				if (i < 9) {
					months[i] = "0" + (i + 1);
				} else {
					months[i] = String.valueOf(i + 1);
				}
				if (i == 0) {
					monthQuery += "SELECT '" + months[i] + "' AS MONTH ";
				} else {
					monthQuery += " UNION ALL SELECT '" + months[i] + "'";
				}
			}
			monthQuery += ") AS D LEFT OUTER JOIN ";

			/** 1.以月分组，当做临时表A，求其月份测量次数 ***/
			/** 2.以月分组，满足不是正常的测量次数，当做临时表B，求其月份异常次数 ***/
			/** 3.以A的月份作为标识，联合临时表B，求其补齐临时表B没有的月份 ***/
			/** 4.监护表，以月份为标识，联合补齐后的临时表，完成数据 ***/

			String subQuery = "(SELECT A.MEASURECOUNT, A.MONTH, IFNULL(B.ABNORMALCOUNT,0) AS ABNORMALCOUNT "
					+ "FROM   (SELECT COUNT(MONTH) AS MEASURECOUNT,   MONTH FROM  (  SELECT substr(measureTimeHelp , 5, 2 )  AS MONTH "
					+ " FROM  WeightEntity  WHERE master_account_id = %d AND actionFlag <> %d AND "
					+ "isTestCreateData = 0  AND substr(measureTimeHelp,1,4) = '%d' %s "
					+ ")  GROUP BY MONTH "
					+ ")  AS A LEFT OUTER JOIN  (SELECT COUNT(MONTH) AS ABNORMALCOUNT, MONTH FROM "
					+ "(  SELECT substr(measureTimeHelp , 5, 2 )  AS MONTH , abnormal  FROM  WeightEntity   WHERE master_account_id = %d AND actionFlag <> %d AND isTestCreateData = 0 AND substr(measureTimeHelp,1,4) = '%d' %s) "
					+ "WHERE abnormal !=%d GROUP BY MONTH)  AS B ON A.MONTH = B.MONTH "
					+ ")AS C ON D.MONTH = C.MONTH ORDER BY D.MONTH DESC";

			// monthQuery has no placeholders, so the arguments fill subQuery in order: account,
			// 1201, year and an empty string for A, the same for B, then 2 for the abnormal test.
			// A counts every record per month, B counts those whose abnormal is not 2, and the
			// LEFT JOINs with IFNULL keep every month of D with 0 where no data exists.
			String sql = String.format(monthQuery + subQuery, accountId
					, 1201, year, "", accountId
					, 1201, year, ""
					, 2);
			try {
				Dao<WeightEntity, String> dao = DatabaseHelper.getInstance()
						.getDao(WeightEntity.class);
				GenericRawResults<String[]> rawResults = dao.queryRaw(sql);
				List<String[]> list = rawResults.getResults();

				// Columns arrive as month, measure count and abnormal count, and are stored under
				// month, all_count and exception_count; an SQLException gives null.
				for (int i = 0; i < list.size(); i++) {
					HashMap<String, String> stat = new HashMap<String, String>();
					String[] str = list.get(i);

					String month = str[0];
					String Count = str[1];
					String abCount = str[2];

					stat.put("month", month);
					stat.put("all_count", Count);
					stat.put("exception_count", abCount);
					weightStatListByYear.add(stat);

				}
				return weightStatListByYear;

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Counts the account's records per abnormal value for one month. The month is padded to two
	 * digits to match substr(measureTimeHelp,5,2), and each count below 10 is padded as in
	 * readStatistical.
	 */
	public List<HashMap<String, String>> readStatListByMonth(int year, int month) {
		if (isValid()) {

			String monthString = "";
			if (month < 10) {
				monthString = "0" + month;
			} else {
				monthString = month + "";
			}

			List<HashMap<String, String>> weightStastList = new ArrayList<HashMap<String, String>>();
			try {
				Dao<WeightEntity, String> dao = DatabaseHelper.getInstance()
						.getDao(WeightEntity.class);
				int accountId = getAccountAttached().getId();
				GenericRawResults<String[]> rawResults = dao
						.queryRaw(String
								.format("SELECT abnormal, count(abnormal)  FROM WeightEntity WHERE SUBSTR( measureTimeHelp,1,4 ) = '%d' AND SUBSTR( measureTimeHelp,5,2 ) = '%s' "
										+ "AND master_account_id=%d "
										+ "  AND isTestCreateData = 0 and actionFlag <> %d"
										+ "  %s GROUP BY abnormal;",
										year, monthString, accountId, 1201, "")
								);

				List<String[]> results = rawResults.getResults();
				if (results != null) {

					int resultsSize = results.size();
					for (int index = 0; index < resultsSize; index++) {

						String[] result = results.get(index);
						HashMap<String, String> hashMap = new HashMap<String, String>();

						if (Integer.valueOf(result[1]) < 10) {

							hashMap.put("count", "0" + result[1]);

						} else {

							hashMap.put("count", result[1]);
						}

						hashMap.put("abnormal", result[0]);
						weightStastList.add(hashMap);

					}

					return weightStastList;
				}

			} catch (SQLException e) {

				e.printStackTrace();
			}

		}

		return null;
	}

	public WeightEntity readYearMonthMinImpl(int year, int month) {
		return null;
	}

	/**
	 * Returns every record of the given year and month, newest measureTime first, with the month
	 * zero-padded to match the derived month column; null when invalid or on SQLException.
	 */
	public List<WeightEntity> readMonthlyAllData(Integer year, Integer month) {
		if (isValid()) {
			int accountId = getAccountAttached().getId();
			String monthString = month < 10 ? "0" + month : String.valueOf(month);

			String monthQuery = String
					.format("SELECT valueJson,weight,abnormal,readme,recordID,measureUID,id,profileJson "
							+ "FROM ( "
							+ "SELECT substr(measureTimeHelp , 5, 2 ) AS month,substr(measureTimeHelp,1,4) AS year ,* FROM "
							+ "WeightEntity "
							+ "WHERE master_account_id='%d' "
							+ " AND isTestCreateData = 0 AND actionFlag <> '%d' %s )  AS total "
							+ "WHERE  year ='%d' AND month  = '%s' ORDER BY measureTime DESC;",
							accountId, 1201, "", year, monthString);

			List<WeightEntity> list = new ArrayList<WeightEntity>();
			try {

				Dao<WeightEntity, String> dao = DatabaseHelper.getInstance()
						.getDao(WeightEntity.class);


				GenericRawResults<Object[]> rawResults = dao.queryRaw(monthQuery,
						new DataType[] { DataType.BYTE_ARRAY, DataType.FLOAT,
								DataType.INTEGER, DataType.STRING, DataType.INTEGER,
								DataType.STRING, DataType.INTEGER, DataType.BYTE_ARRAY });

				// Indexes follow the DataType array: 0 value bytes, 1 weight, 2 abnormal, 3
				// readme, 4 recordID, 5 measureUID, 6 id, 7 profile bytes.
				List<Object[]> grs = rawResults.getResults();
				if (grs != null) {

					int size = grs.size();
					for (int i = 0; i < size; i++) {

						Object[] rs = grs.get(i);
						WeightEntity bean = new WeightEntity();
						if (rs[0] != null)
							bean.setValue((byte[]) rs[0]);
						if (rs[1] != null)
							bean.setWeight((Float) rs[1]);
						bean.setAbnormal((Integer) rs[2]);
						bean.setReadme((String) rs[3]);
						if (rs[4] != null)
							bean.setRecordID((Integer) rs[4]);
						bean.setMeasureUID((String) rs[5]);
						bean.setId(((Integer) rs[6]).intValue());
						bean.setProfileJson((byte[]) rs[7]);
						list.add(bean);
					}

					return list;
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * 读取本地存储的全部体重数据
	 *
	 * @return
	 */
	public static List<WeightEntity> prepareUpgradeData() {

		// Reads every row with no account, test or actionFlag filter; null on SQLException.
		List<WeightEntity> temp = null;

		try {
			Dao<WeightEntity, String> dao = DatabaseHelper.getInstance()
					.getDao(WeightEntity.class);
			temp = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return temp;
	}

	/**
	 * 将数据写入到本地表中。
	 *
	 * @param datas
	 */
	public static void runUpgradeDataTransfer(Object[] datas, Integer accountId,
			Integer belongID) {

		// Only the first element is type-checked, yet every element is cast, so the array must
		// hold only WeightEntity objects. Each one goes through createOrUpdate; an SQLException
		// ends the loop, and rows written before it stay in the table.
		if (datas != null && datas.length > 0) {

			if (datas[0] instanceof WeightEntity) {

				try {

					Dao<WeightEntity, String> dao = DatabaseHelper
							.getInstance().getDao(WeightEntity.class);

					for (int i = 0, length = datas.length; i < length; i++) {

						dao.createOrUpdate((WeightEntity) datas[i]);

					}

				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Packs the getGeguaSource rows into the same JSON form as packAdd, except that profile is put
	 * as the raw string even when empty. Returns null for no rows or on JSONException;
	 * contactPerson must not be null, because the query and the log line both dereference it.
	 */
	public static String getGeguaSourcePacked(int dataCreateId,
			ContactPerson contactPerson, int actionFlag) {

		List<WeightEntity> list = getGeguaSource(dataCreateId, contactPerson, actionFlag);

		if (list != null && list.size() > 0) {

			Log.v(WeightCache.class.getSimpleName(), "[代测数据同步][" + dataCreateId + "]替<"
					+ contactPerson.getContactPersonID() + ">代测的数据条目为："
					+ list.size() + "条");

			JSONArray array = new JSONArray();
			try {

				for (WeightEntity b : list) {

					JSONObject object = new JSONObject();
					object.put("measureuid", b.getMeasureUID());
					object.put("source", b.getSource());
					object.put("readme", b.getReadme());
					object.put("x", b.getX());
					object.put("y", b.getY());
					object.put("z", b.getZ());
					object.put("value1",b.getWeight());
					object.put("values", b.getArrayValues());
					object.put("state", b.getAbnormal());
					object.put("profile", b.getProfile());
					array.put(object);
				}

				return array.toString();

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return null;
	}

	/**
	 * Selects rows of the contact person's owning account and of that contact person with the
	 * given dataCreateID and actionFlag, stateFlag 1 and isTestCreateData true, newest first; null
	 * on SQLException.
	 */
	public static List<WeightEntity> getGeguaSource(int dataCreateId,
			ContactPerson contactPerson, int actionFlag) {

		try {
			Dao<WeightEntity, String> dao = DatabaseHelper.getInstance()
					.getDao(WeightEntity.class);
			QueryBuilder<WeightEntity, String> qb = dao.queryBuilder();
			// 添加按时间进行排序处理
			qb.orderBy("measureTime", false);
			Where<WeightEntity, String> abnormalWhere = qb.where();
			abnormalWhere.eq("master_account_id",
					contactPerson.getBelongAccount().getId());
			abnormalWhere.and();
			abnormalWhere
					.eq("master_contact_person_id",
							contactPerson.getId());
			abnormalWhere.and();
			abnormalWhere.eq("dataCreateID",
					dataCreateId);
			abnormalWhere.and();
			abnormalWhere.eq("stateFlag", 1);
			abnormalWhere.and();
			abnormalWhere.eq("actionFlag",
					actionFlag);
			abnormalWhere.and();
			abnormalWhere.eq("isTestCreateData", true);
			PreparedQuery<WeightEntity> query = qb.prepare();

			return dao.query(query);

		} catch (SQLException e) {

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * serverIds is read in parallel with measureUIDs, so it must be at least as long; a null or
	 * empty measureUIDs returns false.
	 */
	public static boolean markGeguaRecordUploadComplete(String[] measureUIDs,
			int[] serverIds) {

		if (measureUIDs != null && measureUIDs.length != 0) {

			boolean marked = false;

			for (int idx = 0; idx < measureUIDs.length; idx++) {

				try {

					Dao<WeightEntity, String> dao = (Dao<WeightEntity, String>) DatabaseHelper
							.getInstance().getDao(WeightEntity.class);

					QueryBuilder<WeightEntity, String> q = dao.queryBuilder();
					Where<WeightEntity, String> w = q.where();
					w.eq("measureUID",
							measureUIDs[idx]);
					w.and();
					w.eq("isTestCreateData", true);
					w.and();
					// 筛选未删除的记录
					w.ne("actionFlag", 1201);
					// For the first matching test row whose actionFlag is not 1201: a row with no
					// owning contact person is deleted, and any other row gets its server record
					// id, actionFlag 1000 and stateFlag 2 and is saved.
					WeightEntity entity = dao.queryForFirst(q.prepare());
					if (entity != null) {

						if (entity.getBelongContactPerson() == null) {
							// 如果代测创建者被删除了，那么他所有的代测记录都是没有意义的
							dao.delete(entity);

						} else {
							entity.setRecordID(serverIds[idx]);
							entity.setActionFlag(1000);
							entity.setStateFlag(2);
							dao.createOrUpdate(entity);

						}
					}

					// marked becomes true after any iteration that throws no SQLException, even
					// when no row matched, so true means at least one lookup ran, not that any row
					// changed.
					marked = true;

				} catch (SQLException e) {
					e.printStackTrace();
				}

			}

			return marked;

		}
		return false;
	}


}
