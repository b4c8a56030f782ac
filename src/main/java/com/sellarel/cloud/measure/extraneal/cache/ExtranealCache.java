/*
 * Reads and packs per-account exchange records from the Extraneal table, each with a drainage
 * amount (value1) and an injected amount (value2). getSource uses an ORMLite query, while
 * readOneDayData and readOneDayDataNew run raw SQL that picks one day by the yyyyMMdd prefix of
 * measureTimeHelp. readOneDayDataNew gives each record the drainage of the next later record, and
 * read, nearVal and getUfv all work on that shifted list. Query methods use getAccountAttached(),
 * so an account must be attached before they run.
 */
package com.sellarel.cloud.measure.extraneal.cache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.datacenter.statistics.EntitySource;
import com.sellarel.cloud.measure.BaseMeasureDataController;
import com.sellarel.cloud.measure.urinaproduction.cache.UrinaryProductionCache;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.Extraneal;
import com.sellarel.mcloud.db.DatabaseHelper;
import com.sellarel.cloud.datacenter.statistics.StatisticsSource;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtranealCache extends BaseMeasureDataController<Extraneal, RangeValue> implements StatisticsSource,
		EntitySource<Extraneal> {

	/**
	 * Builds one JSON object per record, sending drainage as value1, inject as value2, store time
	 * as value_duration and in-time as value_time. It returns null for a null or empty list, and
	 * also if any put throws JSONException, so callers get either the whole array text or nothing.
	 */
	@Override
	public String packAdd(List<Extraneal> data) {
		if (data == null || data.size() == 0) {
			return null;
		}
		JSONArray arr = new JSONArray();
		JSONObject obj = null;
		try {
			for (Extraneal ext : data) {
				obj = new JSONObject();
				obj.put("measureuid", ext.getMeasureUID());
				obj.put("source", ext.getSource());
				obj.put("readme", ext.getReadme());
				obj.put("x", ext.getX());
				obj.put("y", ext.getY());
				obj.put("z", ext.getZ());
				obj.put("value1", ext.getDrainage());
				obj.put("value2", ext.getInject());
				obj.put("value_type", ext.getExtranealType());
				obj.put("value_duration", ext.getStoreTime());
				obj.put("value_time", ext.getInTime());
				arr.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return arr.toString();
	}

	/**
	 * Selects the attached account's records with stateFlag 1, actionFlag among the given values
	 * and no test data, newest measureTime first. It returns null when isValid() fails or the
	 * query throws SQLException.
	 */
	@Override
	public List<Extraneal> getSource(Integer... action) {
		if (!isValid()) {
			return null;
		}
		try {
			Dao<Extraneal, Integer> dao = DatabaseHelper.getInstance().getDao(Extraneal.class);
			QueryBuilder<Extraneal, Integer> qb = dao.queryBuilder();
			qb.orderBy("measureTime", false);
			Where<?, ?> where = qb.where();
			where.eq("master_account_id", getAccountAttached().getId());
			where.and();
			where.eq("stateFlag", 1);
			where.and();
			where.in("actionFlag", action);
			where.and();
			where.eq("isTestCreateData", false);
			return dao.query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Extraneal readYearMonthMin(int year, int month) {
		return null;
	}

	public List<HashMap<String, String>> readStatListByMonth(int year, int month) {
		return null;
	}

	public List<HashMap<String, String>> readStatListByYear(int year) {
		return null;
	}

	@Override
	public List<HashMap<String, String>> readStatistical(long startPoint, long endPoint, int type) {
		return null;
	}

	@Override
	public Extraneal queryMax(long startPoint, long endPoint) {
		return null;
	}

	@Override
	public Extraneal queryMin(long startPoint, long endPoint) {
		return null;
	}

	/**
	 * 计算超滤量：累加到最后一条有排液量的记录为止，每条记录的排液量减去注入量。
	 * 
	 * @param list
	 * @return
	 */
	public int getUfv(List<Extraneal> list) {
		// Drainage below zero marks a record with no known drainage, as readOneDayDataNew sets it.
		// The first loop finds the last record with drainage of at least zero, and the second adds
		// drainage minus inject up to that record. Example: drainage [500, -1, 700, -1] with
		// inject [400, 300, 600, 200] stops at index 2 and gives (500-400)+(700-600)=200. If no
		// record has drainage, the bound stays -1 and the result is 0.
		if (list == null || list.isEmpty()) {
			return 0;
		}
		int lastDrainageIndex = -1;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getDrainage() >= 0) {
				lastDrainageIndex = i;
			}
		}
		int ufv = 0;
		for (int i = 0; i <= lastDrainageIndex; i++) {
			Extraneal extraneal = list.get(i);
			if (extraneal.getDrainage() < 0) {
				continue;
			}
			ufv += extraneal.getDrainage() - extraneal.getInject();
		}
		return ufv;
	}

	/**
	 * 查询一天的腹透数据。
	 * 
	 * @param today
	 * @return
	 */
	public List<Extraneal> readOneDayData(String today) {
		// today must be in yyyyMMdd form, since it is compared with the first 8 characters of
		// measureTimeHelp. Rows come newest first, ordered by the 14-character prefix.
		if (!isValid()) {
			return null;
		}

		StringBuilder sb = new StringBuilder("");
		sb.append("select value1,value2,value_type,value_time,value_duration,measureUID,id,recordID,readme ");
		sb.append(" from ");
		sb.append("(");
		sb.append(" select recordID,value1,value2,value_type,value_time,value_duration,measureUID,substr(measureTimeHelp , 1, 8 ) as ymd ,substr(measureTimeHelp , 1, 14) as ymdhms ,id ,readme from Extraneal ");
		sb.append(" where isTestCreateData=0 ");
		sb.append(" and master_account_id = " + getAccountAttached().getId());
		sb.append(" and actionFlag <> 1201 ");
		sb.append(" and ymd = '" + today + "'");
		sb.append(" ) as PD ");
		sb.append(" order by PD.ymdhms desc;");

		List<Extraneal> extranealList = new ArrayList<Extraneal>();

		try {
			Dao<Extraneal, Integer> dao = DatabaseHelper.getInstance().getDao(Extraneal.class);
			GenericRawResults<String[]> results = dao.queryRaw(sb.toString());
			for (String[] row : results) {
				// Rows with no value1 or no value_type are dropped rather than read as zero.
				if (row[0] != null && row[2] != null) {
					Extraneal extraneal = new Extraneal();
					// Indexes follow the outer select list: 0 value1, 1 value2, 2 value_type, 3
					// value_time, 4 value_duration, 5 measureUID, 6 id, 7 recordID, 8 readme.
					extraneal.setDrainage(Integer.valueOf(row[0]));
					extraneal.setInject(Integer.valueOf(row[1]));
					extraneal.setExtranealType(Integer.valueOf(row[2]));
					extraneal.setInTime(row[3]);
					extraneal.setStoreTime(Double.valueOf(row[4]));
					extraneal.setMeasureUID(row[5]);
					extraneal.setId(Integer.valueOf(row[6]));
					extraneal.setReadme(row[8]);
					try {
						extraneal.setRecordID(Integer.valueOf(row[7]));
					} catch (Exception e) {
						/**
						 * RecordID 为空或无法解析时置为 null
						 */
						extraneal.setRecordID(null);
					}
					extranealList.add(extraneal);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();

		}

		// After a SQLException the rows read so far are returned, possibly an empty list, not
		// null.
		return extranealList;
	}

	/**
	 * 查询一天的腹透数据：先统计当天的记录数，再从当天起按时间升序多取一条记录，
	 * 每条记录的排液量取自其后一条记录。
	 *
	 * @param today
	 * @return
	 */
	public List<Extraneal> readOneDayDataNew(String today) {
		// Returns null when isValid() fails, when no DAO is available, or when the count query
		// fails.
		if (!isValid()) {
			return null;
		}

		Dao<Extraneal, Integer> _dao = null;
		try {
			_dao = DatabaseHelper.getInstance().getDao(Extraneal.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (_dao == null) {
			return null;
		}

		// -1 stays only if the count query throws, which the check after the block turns into a
		// null result.
		int digitCountToday = -1;
		{
			StringBuilder sb = new StringBuilder("");
			sb.append("select count(*) ");
			sb.append(" from ");
			sb.append("(");
			sb.append(" select recordID,value1,value2,value_type,value_time,value_duration,measureUID,substr(measureTimeHelp , 1, 8 ) as ymd ,substr(measureTimeHelp , 1, 14) as ymdhms ,id ,readme from Extraneal ");
			sb.append(" where isTestCreateData=0 ");
			sb.append(" and master_account_id = " + getAccountAttached().getId());
			sb.append(" and actionFlag <> 1201 ");
			sb.append(" and ymd = '" + today + "'");
			sb.append(" ) as PD ");
			sb.append(" order by PD.ymdhms desc;");
			try {
				// count(*) returns a single row, so the first column of the first row is the
				// number of records on that day.
				String[] query = _dao.queryRaw(sb.toString()).getFirstResult();
				digitCountToday = Integer.valueOf(query[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (digitCountToday < 0) {
			return null;
		}

		// This query takes records from today onward, oldest first, with one row more than today's
		// count. That extra row is the first record of a later day when one exists. Example: 3
		// records today and 2 tomorrow gives limit 4, which is today's 3 plus tomorrow's earliest.
		StringBuilder sb = new StringBuilder("");
		sb.append("select value1,value2,value_type,value_time,value_duration,measureUID,id,recordID,readme ");
		sb.append(" from ");
		sb.append("(");
		sb.append(" select recordID,value1,value2,value_type,value_time,value_duration,measureUID,substr(measureTimeHelp , 1, 8 ) as ymd ,substr(measureTimeHelp , 1, 14) as ymdhms ,id ,readme from Extraneal ");
		sb.append(" where isTestCreateData=0 ");
		sb.append(" and master_account_id = " + getAccountAttached().getId());
		sb.append(" and actionFlag <> 1201 ");
		sb.append(" and ymd >= '" + today + "'");
		sb.append(" ) as PD ");
		sb.append(" order by PD.ymdhms ");
		sb.append(" limit " + (digitCountToday + 1) + ";");

		List<Extraneal> extranealList = new ArrayList<Extraneal>();

		try {
			List<String[]> results = _dao.queryRaw(sb.toString()).getResults();
			// Only today's rows are turned into records; the extra row is read only as a source of
			// drainage.
			for (int i = 0; i < digitCountToday; i++) {
				String[] row = results.get(i);
				if (row[0] != null && row[2] != null) {
					Extraneal extraneal = new Extraneal();

					// When results hold no more rows than today's count, the last record of today
					// has no later record, so its drainage is marked -1. Example: count 3 and 3
					// results gives i = 2, which gets -1.
					if (i == digitCountToday - 1 && digitCountToday >= results.size()) {
						/**
						 * 这种情况表示到头部无数据
						 */
						extraneal.setDrainage(-1);
					} else {
						if (results.get(i + 1)[0] != null) {
							extraneal.setDrainage(Integer.valueOf(results.get(i + 1)[0]));
						} else {
							/**
							 * 后一条记录没有排液量
							 */
							extraneal.setDrainage(-1);
						}
					}

					// Every field except drainage comes from the record's own row.
					extraneal.setInject(Integer.valueOf(row[1]));
					extraneal.setExtranealType(Integer.valueOf(row[2]));
					extraneal.setInTime(row[3]);
					extraneal.setStoreTime(Double.valueOf(row[4]));
					extraneal.setMeasureUID(row[5]);
					extraneal.setId(Integer.valueOf(row[6]));
					extraneal.setReadme(row[8]);
					try {
						extraneal.setRecordID(Integer.valueOf(row[7]));
					} catch (Exception e) {
						/**
						 * RecordID 为空或无法解析时置为 null
						 */
						extraneal.setRecordID(null);
					}
					extranealList.add(extraneal);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return extranealList;
	}

	/**
	 * 获取截止时间之前最多33天的腹透数据，每天一条，为当天排液量与注入量各自的加和；
	 * 
	 * @param timeRangeBegin
	 * @param timeRangeEnd
	 * @return
	 */
	public List<Extraneal> read(long timeRangeBegin, long timeRangeEnd) {
		// Returns up to 33 per-day summaries, newest day first, each holding the day's summed
		// drainage and inject. Returns null when isValid() fails or when any step throws.
		if (!isValid()) {
			return null;
		}

		/** the begin only to yyyy-mm-dd; the end to its second, so the end day's records up to it count **/
		timeRangeBegin = (timeRangeBegin - timeRangeBegin % 86400000L) / 1000;
		// Milliseconds become seconds to match measureTime in the query, so 5,500 ms becomes 5.
		timeRangeEnd = timeRangeEnd / 1000;

		int flag = timeRangeBegin < timeRangeEnd ? -1 : (timeRangeBegin == timeRangeEnd ? 0 : 1);
		List<Extraneal> extranealLists = new ArrayList<Extraneal>();

		List<String[]> results = null;

		StringBuilder sb = new StringBuilder("");
		// Groups the account's records by their 8-character day up to the end second, then keeps
		// the 33 newest days.
		sb.append("select substr(measureTimeHelp,1,8) ymd from Extraneal ");
		sb.append("where isTestCreateData=0 ");
		sb.append(" and master_account_id = " + getAccountAttached().getId());
		sb.append(" and actionFlag <> 1201 ");
		sb.append("and measureTime between 0 and " + timeRangeEnd + " ");
		sb.append("group by ymd ");
		sb.append("order by measureTime desc ");
		sb.append("limit " + 33 + ";");
		try {

			Dao<Extraneal, Integer> dao = DatabaseHelper.getInstance().getDao(parameterizedClazz);
			results = dao.queryRaw(sb.toString()).getResults();

			for (String[] row : results) {
				String ymdString = row[0];
				List<Extraneal> extranealListForOneDay = readOneDayDataNew(ymdString);
				
				// Uses the same last-drainage bound as getUfv, but adds drainage and inject
				// separately and counts only values above zero. Example: drainage [500, -1, 700]
				// with inject [400, 300, 600] gives drainage 1200 and inject 1300, because the
				// record at index 1 is inside the bound.
				int digitToDrainage = -1;
				for(int i=0;i<extranealListForOneDay.size();i++){
					if(extranealListForOneDay.get(i).getDrainage() >= 0){
						digitToDrainage = i;
					}
				}
				int summryDrain = 0;
				int summryInject = 0;
				for(int i=0;i<=digitToDrainage;i++){
					Extraneal extraneal = extranealListForOneDay.get(i);
					if(extraneal.getDrainage() > 0){
						summryDrain += extraneal.getDrainage();
					}
					if(extraneal.getInject() > 0){
						summryInject += extraneal.getInject();
					}
				}
				
				Extraneal extraneal = new Extraneal();
				extraneal.setDrainage(summryDrain);
				extraneal.setInject(summryInject);
				// The summary's id is the day followed by "000000", a midnight stamp with no
				// record behind it.
				StringBuilder measureTime = new StringBuilder();
				measureTime.append(ymdString);
				measureTime.append("000000");
				extraneal.setMeasureUID(measureTime.toString());
				extranealLists.add(extraneal);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return extranealLists;
	}

	/**
	 * Builds "<amount>ml", three spaces, then the newest day in yy-MM-dd form. The amount is that
	 * day's urine total from UrinaryProductionCache plus drainage minus inject for each record
	 * whose drainage is at least zero. Example: urine 800 and records (1000, 900) and (-1, 500)
	 * give "900ml" plus the day.
	 */
	@Override
	public String nearVal() {
		/**
		 * 获取数据库中，最近一天的腹透数据
		 */

		StringBuilder sb = new StringBuilder("");
		sb.append("select substr(measureTimeHelp,1,8) as ymd from Extraneal ");
		sb.append("where isTestCreateData=0");
		sb.append(" and master_account_id = " + getAccountAttached().getId());
		sb.append(" and actionFlag <> 1201 ");
		sb.append("order by measureTime desc ");
		sb.append("limit 1");

		List<String[]> results = null;
		String dateBuffer = null;
		try {

			Dao<Extraneal, Integer> dao = DatabaseHelper.getInstance().getDao(parameterizedClazz);
			results = dao.queryRaw(sb.toString()).getResults();

			// With limit 1 there is at most one row; dateBuffer stays null when there is no data
			// or the query fails, and the method then returns null.
			for (String[] row : results) {
				dateBuffer = row[0];
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dateBuffer == null) {
			return null;
		}

		int nearValue = 0;
		
		/**
		 * 补全24小时尿量
		 */
		UrinaryProductionCache upc = new UrinaryProductionCache();
		// This separate cache only reads the account it is given, so it is handed the same one.
		upc.setAccountAttached(getAccountAttached());
		nearValue = upc.readOneDayUp(dateBuffer);
		
		List<Extraneal> extranealListForOneDay = readOneDayDataNew(dateBuffer);
		for (Extraneal extraneal : extranealListForOneDay) {
			if(extraneal.getDrainage() < 0){
				continue;
			}else{
				nearValue += extraneal.getDrainage() - extraneal.getInject();
			}
		}
		StringBuilder str = new StringBuilder();
		str.append(nearValue);
		str.append("ml");

		String yyddMM = null;
		// The day is parsed as yyyyMMdd and then formatted again as yy-MM-dd for display.
		SimpleDateFormat dfs = new SimpleDateFormat("yyyyMMdd");
		try {
			Date date = dfs.parse(dateBuffer);
			dfs = new SimpleDateFormat("yy-MM-dd");
			yyddMM = dfs.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		str.append("   ");
		str.append(yyddMM);
		return str.toString();
	}

}
