/*
 * Reads, counts, packs and deletes urinalysis measurement rows stored through ORMLite, mostly by
 * building raw SQLite text with String.format and parsing the string columns it returns. Most
 * instance readers first check isValid() and return null, -1 or 0 when it fails. They then filter
 * on the attached account's master_account_id, isTestCreateData = 0 and actionFlag <> 1201, and
 * bucket rows by the year and month substrings of measureTimeHelp. The static methods work on rows
 * flagged isTestCreateData for a ContactPerson, or on the whole table, and do not depend on the
 * attached account. setHandleData and getData share six counter fields: readStatistical feeds one
 * value per row into setHandleData, then getData turns the counters into count/abnormal maps and
 * zeroes them, so calls on one instance must not interleave.
 */
package com.sellarel.cloud.measure.urinalysis.cache;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.datacenter.statistics.EntitySource;
import com.sellarel.cloud.datacenter.statistics.StatisticsSource;
import com.sellarel.cloud.measure.BaseMeasureDataController;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the Urinalysis data controller for the attached account and as a statistics and entity
 * source. The group and child lists below are private and change only through the deprecated add
 * and clear methods.
 */
public class UrinalysisCache extends BaseMeasureDataController<Urinalysis, RangeValue> implements StatisticsSource, EntitySource<Urinalysis> {

    /**
     * Sentinel -1. deleteUrinalysis and readFirstMeasureTime return it when isValid() fails, and
     * convertToInt returns it for null or non-numeric text.
     */
    private static final int INVILIDE = -1;

    /**
     * Filled one item at a time by addGroupDataItem and handed out by reference through
     * getGroupData.
     */
    private List<MeasureStatistical> groupData = new ArrayList<>();

    /**
     * Each entry is one whole child list added by addChildDataItem; the inner lists are stored as
     * given, not copied here.
     */
    private List<List<Urinalysis>> childData = new ArrayList<>();

    /**
     * Running tallies shared by setHandleData, which increments them, and getData, which reads
     * them and then zeroes them. They live on the instance, so tallies from several
     * readStatistical rows add up until getData runs.
     */
    int onecount = 0;
    int twocount = 0;
    int threecount = 0;
    int fourcount = 0;
    int fivecount = 0;
    int sixcount = 0;

    /**
     * Returns null for every year and month without touching the database.
     */
    public Urinalysis readYearMonthMin(int year, int month) {
        return null;
    }

    @Deprecated
    @Override
    public void clearGroupData() {
        groupData.clear();
    }

    @Deprecated
    @Override
    public void clearChildData() {
        childData.clear();
    }

    @Deprecated
    @Override
    public void addGroupDataItem(MeasureStatistical item) {
        groupData.add(item);
    }

    @Deprecated
    @Override
    public void addChildDataItem(List<Urinalysis> children) {
        childData.add(children);
    }

    @Deprecated
    @Override
    public List<MeasureStatistical> getGroupData() {
        // Returns the live list, so a later clearGroupData or addGroupDataItem on this instance
        // changes what the caller holds.
        return groupData;
    }

    @Deprecated
    @Override
    public List<List<Urinalysis>> getChildData() {
        // Returns the live outer list, shared with the caller in the same way as getGroupData.
        return childData;
    }

    /**
     * Builds one map per month of the given year, with keys month, all_count and exception_count,
     * ordered with the latest month first. Returns null when isValid() fails or the query throws
     * SQLException.
     */
    public List<HashMap<String, String>> readStatListByYear(int year) {

        if (!isValid()) {
            return null;
        }

        List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
        int uid = getAccountAttached().getId();
        String[] months;

        // For the current year the array holds DateUtils.getCurrentMonth() + 1 entries, so only
        // that many leading months get a row. Any other year gets all 12 months.
        if (year == DateUtils.getCurrentYear()) {
            months = new String[DateUtils.getCurrentMonth() + 1];
        } else {
            months = new String[12];
        }

        String sql = "SELECT D.MONTH,IFNULL(C.MEASURECOUNT,0) AS MEASURECOUNT,IFNULL(C.ABNORMALCOUNT,0) AS ABNORMALCOUNT FROM (";

        // Zero-pads each month to two characters: i = 0 gives "01", i = 8 gives "09" and i = 9
        // gives "10". The first month opens derived table D with the alias MONTH, and each later
        // one is appended with UNION ALL, producing e.g. SELECT '01' AS MONTH UNION ALL SELECT
        // '02'.
        for (int i = 0; i < months.length; i++) {
            if (i < 9) {
                months[i] = "0" + (i + 1);
            } else {
                months[i] = String.valueOf(i + 1);
            }

            if (i == 0) {
                sql += "SELECT '" + months[i] + "' AS MONTH ";
            } else {
                sql += " UNION ALL SELECT '" + months[i] + "'";
            }
        }

        // A counts the account's rows per month of the year, and B counts only those whose
        // abnormal is 2. Both take the month from characters 5–6 and the year from characters 1–4
        // of measureTimeHelp, so that column must begin yyyyMM. D is left-joined to both, and
        // IFNULL turns months with no rows into counts of 0 rather than dropping them.
        sql += ") AS D LEFT OUTER JOIN "
                + "(SELECT A.MEASURECOUNT, A.MONTH, IFNULL(B.ABNORMALCOUNT,0) AS ABNORMALCOUNT FROM  "
                + " (SELECT COUNT(MONTH) AS MEASURECOUNT,  "
                + " MONTH FROM  ("
                + "  SELECT substr(measureTimeHelp , 5, 2 )  AS MONTH "
                + " FROM  Urinalysis "
                + " WHERE master_account_id = %d AND actionFlag<> %d "
                + " AND isTestCreateData = 0 AND "
                + " substr(measureTimeHelp,1,4) = '%d' )"
                + " GROUP BY MONTH "
                + ")  AS A LEFT OUTER JOIN "
                + " (SELECT COUNT(MONTH) AS ABNORMALCOUNT, MONTH FROM ("
                + "  SELECT substr(measureTimeHelp , 5, 2 )  AS MONTH , abnormal "
                + " FROM  Urinalysis  "
                + " WHERE master_account_id = %d AND actionFlag<> %d AND isTestCreateData = 0 AND "
                + "  substr(measureTimeHelp,1,4) = '%d')"
                + " WHERE abnormal  IN(%d)"
                + " GROUP BY MONTH)  AS B ON A.MONTH = B.MONTH "
                + ")AS C ON D.MONTH = C.MONTH ORDER BY D.MONTH DESC";
        // The arguments fill the %d slots strictly in order: uid, 1201 and year for subquery A,
        // then uid, 1201 and year for subquery B, then 2 for the abnormal IN list.
        String sqlChecked = String.format(sql, uid, 1201,
                year, uid, 1201, year, 2);
        try {
            // queryRaw without DataType hints returns every column as a String, in the order
            // month, MEASURECOUNT, ABNORMALCOUNT.
            List<String[]> result2 = DatabaseHelper.getInstance().getDao(Urinalysis.class).queryRaw(sqlChecked).getResults();
            for (int i = 0; i < result2.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                String month = result2.get(i)[0];
                String all_count = result2.get(i)[1];
                String exception_count = result2.get(i)[2];
                map.put("month", month);
                map.put("all_count", all_count);
                map.put("exception_count", exception_count);
                result.add(map);
            }
            return result;
        } catch (SQLException e) {
            // A failed query falls through to the final return null, so callers get null rather
            // than an empty list.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 读取某月的限制数据< 一天读取一条 >
     */
    public List<Urinalysis> readMonthlyLimitData(Integer year, Integer month) {
        // The inner query sorts the month's rows ascending by measureTimeHelp and tags each row
        // with its first eight characters as day. The outer GROUP BY day then collapses each day's
        // rows to one result row. Returns null when isValid() fails, the result list is null or
        // SQLException is thrown.
        if (!isValid()) {
            return null;
        }
        String monthStr;
        int uid = getAccountAttached().getId();
        // Pads single-digit months so the value matches the two-character substring in SQL: 3
        // becomes "03", while 11 stays "11".
        monthStr = month < 10 ? "0" + month : month + "";

        List<Urinalysis> result = new ArrayList<Urinalysis>();
        try {
            String sql = String
                    .format("select value1,value2,value3,measureUID, abnormal,readme from "
                                    + "  ( SELECT  substr(measureTimeHelp , 1, 8 ) as day,*  from Urinalysis where substr(measureTimeHelp,1,4) = '%d' AND substr(measureTimeHelp , 5, 2 ) = '%s' AND master_account_id=%d  AND isTestCreateData = 0 AND actionFlag <> %d order by measureTimeHelp asc) group by day;",
                            year, monthStr, uid, 1201);
            List<String[]> list = DatabaseHelper.getInstance().getDao(Urinalysis.class)
                    .queryRaw(sql).getResults();
            if (list != null) {
                for (int i = 0, len = list.size(); i < len; i++) {
                    Urinalysis urinalysis = new Urinalysis();
                    // Columns 0–2 (value1 to value3) are fetched but not copied. Each result
                    // record carries only measureUID, abnormal and readme from columns 3, 4 and 5.
                    urinalysis.setMeasureUID(String.valueOf(list.get(i)[3] + ""));
                    // A NULL abnormal column becomes the text "null" through + "", and
                    // Integer.valueOf then throws NumberFormatException, which the SQLException
                    // handler does not catch.
                    urinalysis.setAbnormal(Integer.valueOf(list.get(i)[4] + ""));
                    urinalysis.setReadme(list.get(i)[5]);
                    result.add(urinalysis);
                }
                return result;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 读取某月的全部数据
     */
    public List<Urinalysis> readMonthlyAllData(Integer year, Integer month) {
        // Returns every qualifying row of the given year and month, newest measureTime first. The
        // year and month are matched against substrings of measureTimeHelp in a derived table.
        // Unlike its siblings, this method returns an empty list, not null, when the query throws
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

        int uid = getAccountAttached().getId();

        List<Urinalysis> result = new ArrayList<Urinalysis>();

        try {
            List<Object[]> list = DatabaseHelper
                    .getInstance()
                    .getDao(Urinalysis.class)
                    .queryRaw(
                            String.format(
                                    "SELECT valueJson,measureUID, abnormal,recordID,id "
                                            + " FROM ( SELECT substr(measureTimeHelp , 5, 2 ) AS month,substr(measureTimeHelp,1,4) AS year ,* FROM Urinalysis WHERE master_account_id = %d "
                                            + " AND isTestCreateData = 0"
                                            + " AND actionFlag <> %d"
                                            + ") AS total WHERE  year ='%d' AND month  = '%s' ORDER BY measureTime DESC;",
                                    uid, 1201, year, monthStr),
                            new DataType[]{DataType.BYTE_ARRAY,
                                    DataType.STRING, DataType.INTEGER,
                                    DataType.INTEGER, DataType.INTEGER})
                    .getResults();
            if (list != null) {
                for (int i = 0, len = list.size(); i < len; i++) {
                    Object[] objs = list.get(i);
                    Urinalysis urinalysis = new Urinalysis();
                    urinalysis.setValue((byte[]) objs[0]);
                    urinalysis.setMeasureUID((String) objs[1]);
                    urinalysis.setAbnormal((Integer) objs[2]);
                    // recordID may be NULL in the table, so setRecordID is only called for
                    // non-null values and the new record otherwise keeps its default.
                    if(objs[3]!= null) urinalysis.setRecordID((Integer) objs[3]);
                    urinalysis.setId((Integer) objs[4]);
                    result.add(urinalysis);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Counts the month's rows per distinct abnormal value, giving maps with keys count and
     * abnormal. Callers passing Integer objects bind to this overload, while int arguments bind to
     * the int, int version below, which has the same query and output.
     */
    public List<HashMap<String, String>> readStatListByMonth(Integer year,
                                                             Integer month) {
        if (!isValid()) {
            return null;
        }

        String monthStr;
        if (month < 10) {
            monthStr = "0" + month;
        } else {
            monthStr = month + "";
        }

        List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

        try {
            List<String[]> list = DatabaseHelper
                    .getInstance()
                    .getDao(Urinalysis.class)
                    .queryRaw(
                            String.format(
                                    "SELECT abnormal, count(abnormal) "
                                            + " FROM Urinalysis WHERE SUBSTR( measureTimeHelp,1,4 ) = '%d'"
                                            + " AND SUBSTR( measureTimeHelp,5,2 ) = '%s' AND master_account_id=%d  "
                                            + " AND isTestCreateData = 0" + " and actionFlag <> %d GROUP BY abnormal;",
                                    year, monthStr, getAccountAttached().getId(), 1201))
                    .getResults();
            if (list != null) {
                int len = list.size();
                for (int i = 0; i < len; i++) {
                    String[] item = list.get(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Counts below ten are zero-padded to two characters: "7" becomes "07", while
                    // "12" is kept as is.
                    if (Integer.valueOf(item[1]) < 10) {
                        map.put("count", "0" + item[1]);
                    } else {
                        map.put("count", item[1]);
                    }
                    map.put("abnormal", item[0]);
                    result.add(map);
                }
                return result;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Finds the month's record with the largest value1 in two queries. The first query gets
     * MAX(value1) for the account and month, and the second fetches every account row with exactly
     * that value1. The loop then picks one measureUID. Only measureUID is set on the returned
     * record.
     */
    public Urinalysis readYearMonthMaxPressure(Integer year, Integer month) {
        if (!isValid()) {
            return null;
        }

        String monthStr;
        if (month < 10) {
            monthStr = "0" + month;
        } else {
            monthStr = month + "";
        }

        int uid = getAccountAttached().getId();
        try {
            Dao<Urinalysis, ?> dao = DatabaseHelper.getInstance().getDao(
                    Urinalysis.class);
            List<String[]> list = dao
                    .queryRaw(
                            String.format(
									"SELECT MAX(value1) AS value1 FROM ( SELECT SUBSTR(measureTimeHelp , 5, 2 ) AS MONTH , "
											+ " SUBSTR(measureTimeHelp , 1, 4 ) AS YEAR , "
											+ " measureTime, value1,value2,value3 ,measureUID  "
											+ " FROM Urinalysis "
											+ " WHERE master_account_id = %d "
											+ " AND isTestCreateData = 0" + " AND actionFlag <> %d "
											+ " ORDER BY value2 AND value3 DESC " + " )  WHERE YEAR ='%d' AND MONTH ='%s'",
									uid, 1201, year, monthStr)
                    )
                    .getResults();
            // MAX over no matching rows still yields one row holding NULL, so the null check on
            // column 0 is what detects an empty month.
            if(list == null || list.size() <= 0 || list.get(0)[0] == null){
                return null;
            }

			//获取对应年月 value1 的最大值
			float maxsao2 = Float.valueOf(list.get(0)[0]);
			// This query does not restrict year or month, so rows from other months that share the
			// maximum value1 are returned too and must be filtered in the loop below.
			list = dao
					.queryRaw(
							String.format(
									"SELECT value1,value2,value3 ,measureTime,measureUID,SUBSTR(measureUID , 0, 5 ) AS YEAR ,SUBSTR(measureTimeHelp , 5, 2 ) AS MONTH FROM Urinalysis WHERE value1 = %s " +
											" AND isTestCreateData = 0 AND master_account_id = ? AND actionFlag <> ? " +
                                    " ORDER BY value2 DESC",maxsao2+""), String.valueOf(uid), "1201")
					.getResults();
            if(list == null || list.size() <= 0){
                return null;
            }

            long lastestTime = -1;
            float max = -1;
            String measureUid = null;
            Urinalysis urinalysis = new Urinalysis();

            for (int i = 0; i < list.size(); i++) {
                String[] item = list.get(i);
                if(item[0]== null) continue;
                // sao2 is taken from column 1, which is value2, not from value1, and mtime from
                // column 3, measureTime.
                float sao2 = Float.valueOf(item[1]);
                int time = Integer.valueOf(item[2]);
                long mtime = Long.valueOf(item[3]);
                String muid = item[4];
                // year_ is read from the leading characters of measureUID rather than of
                // measureTimeHelp. If those characters are not digits, Integer.valueOf throws
                // NumberFormatException, which escapes the SQLException handler.
                int year_ = Integer.valueOf(item[5]);
                String month_ = item[6];

                // Drops rows outside the requested year and month, which the second query let
                // through.
                if (year_ != year || !TextUtils.equals(monthStr, month_)) {
                    continue;
                }
                // The running max follows value2, but measureUid only moves when the row is also
                // newer than every earlier accepted row. With rows (value2 5, time 100, A) then
                // (value2 7, time 90, B), max ends at 7 but measureUid stays A.
                if (sao2 >= max) {
                    max = sao2;
                    if (mtime > lastestTime) {
                        lastestTime = mtime;
                        measureUid = muid;
                    }
                }
            }// end for
            // If no row matches, measureUid stays null and a Urinalysis with a null measureUID is
            // returned, not null.
            urinalysis.setMeasureUID(measureUid);
            return urinalysis;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Counts the account's qualifying rows whose measureTimeHelp year and month match. Returns -1
     * when isValid() fails, and 0 when the query throws or returns no row.
     */
    public int readMonthMeasureCounts(int year, int month) {
        if (!isValid()) {
            return -1;
        }
        String monthStr;
        if (month < 10) {
            monthStr = "0" + month;
        } else {
            monthStr = month + "";
        }
        String sql = String
                .format("SELECT count(*)  FROM  ( SELECT substr(measureTimeHelp , 5, 2 ) AS month,substr(measureTimeHelp,1,4) AS year ,*  "
                                + " FROM Urinalysis WHERE master_account_id = %d) AS TOTAL "
                                + "  WHERE  year ='%d' AND month  = '%s'   "
                                + "AND isTestCreateData = 0 AND actionFlag <> %d ORDER BY measureTimeHelp DESC;",
                        getAccountAttached().getId(), year, monthStr, 1201);

        try {
            List<String[]> list = DatabaseHelper.getInstance().getDao(Urinalysis.class)
                    .queryRaw(sql).getResults();
            if (list != null && list.size() > 0) {
                // count(*) yields exactly one row, so column 0 of the first row holds the total as
                // text.
                return Integer.valueOf(list.get(0)[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Counts the account's qualifying rows inside an optional open interval. Returns -1 when
     * isValid() fails and 0 on SQLException.
     */
    public int readMonthMeasureCounts(Long startTime, Long endTime) {
        if (!isValid()) {
            return -1;
        }
        int uid = getAccountAttached().getId();
        String _startTime = " ";
        String _endTime = " ";

        if (startTime == null) {
            _startTime = " ";
        } else {
            // Millisecond bounds are divided by 1000 before comparison, so measuretime is compared
            // in seconds. A startTime of 1,500,999 ms becomes " and measuretime>1500" after
            // integer division, and the bound is strict.
            _startTime = " and measuretime>" + startTime / 1000;
        }

        // A null bound leaves a blank string, so that side of the interval is unbounded and the
        // formatted SQL stays valid.
        if (endTime == null) {
            _endTime = " ";
        } else {
            _endTime = " and measuretime<" + endTime / 1000;
        }

        String sql = String.format("SELECT count(*)  FROM  ( SELECT *  FROM Urinalysis WHERE master_account_id = %d) AS TOTAL  " +
                " WHERE  isTestCreateData = 0 AND actionFlag <> %d  %s %s ORDER BY measureTimeHelp DESC;", uid, 1201, _startTime, _endTime);
        try {
            List<String[]> list = DatabaseHelper.getInstance().getDao(Urinalysis.class)
                    .queryRaw(sql).getResults();
            if (list != null && list.size() > 0) {
                return Integer.valueOf(list.get(0)[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;

    }

    /**
     * 根据指定年月查询异常测量记录数
     */
    public int readMonthMeasureExceptionCounts(int year, int month) {
        // Counts the month's rows whose abnormal is anything other than 1. This differs from
        // readStatListByYear, which counts only abnormal 2. Returns 0, not -1, when isValid()
        // fails.
        if (!isValid()) {
            return 0;
        }
        String monthStr;
        if (month < 10) {
            monthStr = "0" + month;
        } else {
            monthStr = month + "";
        }
        String sql = String
                .format("SELECT count(*)  FROM  ( SELECT substr(measureTimeHelp , 5, 2 ) AS month,substr(measureTimeHelp,1,4) AS year ,*  "
                                + " FROM Urinalysis WHERE master_account_id = %d) AS TOTAL "
                                + "  WHERE  year ='%d' AND month  = '%s'"
                                + "AND abnormal NOT IN(%d)  AND actionFlag <> %d  AND isTestCreateData = 0 ORDER BY measureTimeHelp DESC;",
                        getAccountAttached().getId(), year, monthStr, 1, 1201);
        try {
            List<String[]> list = DatabaseHelper.getInstance().getDao(Urinalysis.class)
                    .queryRaw(sql).getResults();
            if (list != null && list.size() > 0) {
                return Integer.valueOf(list.get(0)[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 根据指定时间段查询异常测量记录数
     */
    public int readMonthMeasureExceptionCounts(Long startTime, Long endTime) {

        // Time-range form of the exception count. It uses the same strict millisecond-to-second
        // bounds as readMonthMeasureCounts(Long, Long) and the same abnormal NOT IN (1) rule as
        // the year-and-month form.
        if (!isValid()) {
            return 0;
        }

        int uid = getAccountAttached().getId();
        String _startTime = " ";
        String _endTime = " ";

        if (startTime == null) {
            _startTime = " ";
        } else {
            _startTime = " and measuretime>" + startTime / 1000;
        }

        if (endTime == null) {
            _endTime = " ";
        } else {
            _endTime = " and measuretime<" + endTime / 1000;
        }

        // The arguments fill uid, then 1 for the NOT IN list, then 1201, then the two optional
        // bound fragments, which may be blank.
        String sql = String.format("SELECT count(*)  FROM  ( SELECT *  FROM Urinalysis WHERE master_account_id = %d) AS TOTAL  " +
                " WHERE  abnormal NOT IN(%d)  AND actionFlag <> %d  AND isTestCreateData = 0  %s  %s  ORDER BY measureTimeHelp DESC;", uid, 1, 1201, _startTime, _endTime);
        try {
            List<String[]> list = DatabaseHelper.getInstance().getDao(Urinalysis.class)
                    .queryRaw(sql).getResults();
            if (list != null && list.size() > 0) {
                return Integer.valueOf(list.get(0)[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;

    }

    /**
     * 删除尿常规测量数据
     */
    @Deprecated
    public int deleteUrinalysis(String UID) {
        // Deletes every row whose measureUID equals UID, with no account filter. Returns the
        // number of rows removed, INVILIDE when isValid() fails and 0 on SQLException.
        if (!isValid()) {
            return INVILIDE;
        }
        try {
            Dao<Urinalysis, Integer> dao = DatabaseHelper.getInstance().getDao(Urinalysis.class);
            DeleteBuilder<Urinalysis, Integer> deleteBuilder = dao.deleteBuilder();
            Where<Urinalysis, Integer> where = deleteBuilder.where();
            where.eq("measureUID", UID);
            PreparedDelete<Urinalysis> delete = deleteBuilder.prepare();
            return dao.delete(delete);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Takes the account id from AccountProxy's current account rather than getAccountAttached().
     * Returns the earliest stored measureTime, -1 when isValid() fails, and null when there are no
     * rows or the query throws.
     */
    public Long readFirstMeasureTime() {
        if (!isValid()) {
            return (long) INVILIDE;
        }
        String sql = String
                .format("SELECT measureTime FROM Urinalysis WHERE master_account_id = %d "
                                + " AND actionFlag <> %d "
                                + " AND isTestCreateData = 0 "
                                + " ORDER BY measuretime ASC LIMIT 1;",
                        AccountProxy.getInstance().getCurrentAccount().getId(), 1201);
        try {
            List<String[]> list = DatabaseHelper.getInstance().getDao(Urinalysis.class)
                    .queryRaw(sql).getResults();
            if (list != null && list.size() > 0) {
                // Returns measureTime in its stored unit; the range readers elsewhere compare this
                // column against milliseconds divided by 1000.
                return Long.valueOf(list.get(0)[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Serialises each record as a JSON object keyed measureuid, source, readme, x, y, z, state
     * (from abnormal), uptime and values. Returns null for a null or empty list or on
     * JSONException. getGeguaSourcePacked builds the same shape but without uptime.
     */
    @Override
    public String packAdd(List<Urinalysis> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        JSONArray array = new JSONArray();
        try {
            for (Urinalysis urinalysis : list) {
                JSONObject object = new JSONObject();
                object.put("measureuid", urinalysis.getMeasureUID());
                object.put("source", urinalysis.getSource());
                object.put("readme", urinalysis.getReadme());
                object.put("x", urinalysis.getX());
                object.put("y", urinalysis.getY());
                object.put("z", urinalysis.getZ());
                object.put("state", urinalysis.getAbnormal());
                object.put("uptime", urinalysis.getUptime());
                object.put("values", urinalysis.getValueJSONArray());
                array.put(object);
            }
            return array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<Urinalysis> getSource(Integer... actionFlags) {
        // Locks on the class object, so concurrent calls from every instance, and any other code
        // synchronising on UrinalysisCache.class, run one at a time.
        synchronized (UrinalysisCache.class) {
            if (!isValid()) {
                return null;
            }
            try {
                Dao<Urinalysis, Integer> dao = DatabaseHelper.getInstance().getDao(Urinalysis.class);
                QueryBuilder<Urinalysis, Integer> queryBuilder = dao.queryBuilder();
                queryBuilder.orderBy("measureTime", false);
                Where<Urinalysis, Integer> where = queryBuilder.where();
                where.eq("master_account_id", getAccountAttached().getId());
                where.and();
                where.eq("stateFlag", 1);
                where.and();
                where.in("actionFlag", (Object[]) actionFlags);
                where.and();
                where.eq("isTestCreateData", false);
                return dao.query(queryBuilder.prepare());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Fetches the contact person's rows through getGeguaSource, logs their count and packs them
     * into the same JSON shape as packAdd minus uptime. Returns null when there are no rows or on
     * JSONException. Because the size check runs before logging, person is only read for the log
     * when rows exist.
     */
    public static String getGeguaSourcePacked(int dataCreateId, ContactPerson person, int actionFlag) {
        List<Urinalysis> list = getGeguaSource(dataCreateId, person, actionFlag);
        if (list == null || list.size() <= 0) {
            return null;
        }
        FrameworkLog.logInfo(UrinalysisCache.class.getSimpleName(),
                "[代测数据同步][" + dataCreateId + "]替<" + person.getContactPersonID()
                        + ">代测的数据条目为：" + list.size() + "条");
        JSONArray array = new JSONArray();
        try {
            for (Urinalysis urinalysis : list) {
                JSONObject object = new JSONObject();
                object.put("measureuid", urinalysis.getMeasureUID());
                object.put("source", urinalysis.getSource());
                object.put("readme", urinalysis.getReadme());
                object.put("x", urinalysis.getX());
                object.put("y", urinalysis.getY());
                object.put("z", urinalysis.getZ());
                object.put("state", urinalysis.getAbnormal());
                object.put("values", urinalysis.getValueJSONArray());
                array.put(object);
            }
            return array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Selects test-flagged rows belonging to person's account and contact id, created under
     * dataCreateId, with stateFlag 1 and the given actionFlag, newest first. A null person, or one
     * whose belong account is null, throws NullPointerException, which is not caught here.
     */
    public static List<Urinalysis> getGeguaSource(int dataCreateId, ContactPerson person, int actionFlag) {
        try {
            Dao<Urinalysis, Integer> dao = DatabaseHelper.getInstance().getDao(Urinalysis.class);
            QueryBuilder<Urinalysis, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("measureTime", false);
            Where<Urinalysis, Integer> where = queryBuilder.where();
            where.eq("master_account_id", person.getBelongAccount().getId());
            where.and();
            where.eq("master_contact_person_id", person.getId());
            where.and();
            where.eq("dataCreateID", dataCreateId);
            where.and();
            where.eq("stateFlag", 1);
            where.and();
            where.eq("actionFlag", actionFlag);
            where.and();
            where.eq("isTestCreateData", true);
            return dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Processes measureUIDs and recordIDs as parallel arrays: recordIDs[i] is written to the row
     * found for measureUIDs[i]. recordIDs must therefore be at least as long as measureUIDs, or
     * ArrayIndexOutOfBoundsException escapes.
     */
    public static boolean markGeguaRecordUploadComplete(String[] measureUIDs, int[] recordIDs) {
        if (measureUIDs == null || measureUIDs.length == 0) {
            return false;
        }
        boolean marked = false;
        for (int i = 0; i < measureUIDs.length; i++) {
            try {
                Dao<Urinalysis, Integer> dao = DatabaseHelper.getInstance().getDao(Urinalysis.class);
                QueryBuilder<Urinalysis, Integer> queryBuilder = dao.queryBuilder();
                Where<Urinalysis, Integer> where = queryBuilder.where();
                where.eq("measureUID", measureUIDs[i]);
                where.and();
                where.eq("isTestCreateData", true);
                where.and();
                where.ne("actionFlag", 1201);
                // Finds the first test-flagged row with this measureUID whose actionFlag is not
                // 1201. If none matches, nothing changes for this index.
                Urinalysis urinalysis = dao.queryForFirst(queryBuilder.prepare());
                if (urinalysis != null) {
                    // 联系人已不存在时直接删除本地记录
                    if (urinalysis.getBelongContactPerson() == null) {
                        dao.delete(urinalysis);
                    } else {
                        // Writes the server record id and sets actionFlag 1000 and stateFlag 2.
                        // The getSource-style queries require stateFlag 1, so a marked row no
                        // longer matches them.
                        urinalysis.setRecordID(recordIDs[i]);
                        urinalysis.setActionFlag(1000);
                        urinalysis.setStateFlag(2);
                        dao.createOrUpdate(urinalysis);
                    }
                }
                // Set once any iteration finishes without SQLException, even if no row was found.
                // The method returns true when at least one index got that far and false only when
                // every iteration threw or the array was empty.
                marked = true;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return marked;
    }

    /**
     * Removes every test-flagged row for the given account and contact person in one DELETE;
     * failures are only printed.
     */
    public static void delGeguaRecordComplete(int accountId, int contactPersonId) {
        try {
            Dao<Urinalysis, Integer> dao = DatabaseHelper.getInstance().getDao(Urinalysis.class);
            DeleteBuilder<Urinalysis, Integer> deleteBuilder = dao.deleteBuilder();
            Where<Urinalysis, Integer> where = deleteBuilder.where();
            where.eq("isTestCreateData", true);
            where.and();
            where.eq("master_account_id", accountId);
            where.and();
            where.eq("master_contact_person_id", contactPersonId);
            deleteBuilder.setWhere(where);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static lookup by primary key that ignores the account and skips rows with actionFlag 1201.
     * Returns null when nothing matches or on SQLException.
     */
    public static Urinalysis queryForId(long id) {
        try {
            Dao<Urinalysis, Integer> dao = DatabaseHelper.getInstance().getDao(Urinalysis.class);
            QueryBuilder<Urinalysis, Integer> queryBuilder = dao.queryBuilder();
            Where<Urinalysis, Integer> where = queryBuilder.where();
            where.eq("id", id);
            where.and();
            where.ne("actionFlag", 1201);
            return dao.queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps a PeriodRange to a millisecond window ending now, with null treated as ALL. Day-based
     * ranges delegate to retrieveRecords(int), and month and year ranges use Calendar.add.
     */
    public List<Urinalysis> retrieveRecords(PeriodRange scope) {
        Long startTime = null, endTime = null;
        if (scope == null) {
            scope = PeriodRange.ALL;
        }
        switch (scope) {
            case ALL: {
                return retrieveRecords(null, null);
            }
            case RECENT_7: {
                return retrieveRecords(7);
            }
            case RECENT_30: {
                return retrieveRecords(30);
            }
            case RECENT_A_MONTH: {
                // Calendar.add clamps to the last valid day when the earlier month is shorter, so
                // one month back from the 31st lands on that month's final day.
                Calendar c = Calendar.getInstance();
                endTime = c.getTimeInMillis();
                c.add(Calendar.MONTH, -1);
                startTime = c.getTimeInMillis();
                return retrieveRecords(startTime, endTime);
            }
            case RECENT_3_MONTH: {
                Calendar c = Calendar.getInstance();
                endTime = c.getTimeInMillis();
                c.add(Calendar.MONTH, -3);
                startTime = c.getTimeInMillis();
                return retrieveRecords(startTime, endTime);
            }
            case RECENT_A_YEAR: {
                Calendar c = Calendar.getInstance();
                endTime = c.getTimeInMillis();
                c.add(Calendar.YEAR, -1);
                startTime = c.getTimeInMillis();
                return retrieveRecords(startTime, endTime);
            }
            default:
                break;
        }
        // Only reached for an enum constant not handled above.
        return null;
    }

    /**
     * Rolls back nearlyDays calendar days from now; DAY_OF_MONTH arithmetic carries into earlier
     * months and years, so 40 days works. The window is passed in milliseconds.
     */
    public List<Urinalysis> retrieveRecords(int nearlyDays) {
        Calendar c = Calendar.getInstance();
        long endTime = c.getTimeInMillis();
        c.add(Calendar.DAY_OF_MONTH, -nearlyDays);
        long startTime = c.getTimeInMillis();
        return retrieveRecords(startTime, endTime);
    }

    /**
     * Returns the account's non-test rows with actionFlag not 1201 inside an inclusive window,
     * with no ORDER BY. Null bounds leave that side open. Returns null when isValid() fails or on
     * SQLException.
     */
    public List<Urinalysis> retrieveRecords(Long from, Long to) {
        if (!isValid()) {
            return null;
        }
        try {
            Dao<Urinalysis, Integer> dao = DatabaseHelper.getInstance().getDao(Urinalysis.class);
            QueryBuilder<Urinalysis, Integer> queryBuilder = dao.queryBuilder();
            Where<Urinalysis, Integer> where = queryBuilder.where();
            where.eq("master_account_id", getAccountAttached().getId());
            where.and().ne("actionFlag", 1201);
            where.and().eq("isTestCreateData", false);
            if (to != null) {
                where.and().le("measureTime", to / 1000);
            }
            if (from != null) {
                where.and().ge("measureTime", from / 1000);
            }
            return dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps each abnormal value to its row count over an optional strict time window given in
     * milliseconds. Returns null when isValid() fails, when queryRaw returns null or on
     * SQLException.
     */
    public SparseIntArray retrieveMeasureStatus(Long from, Long to) {
        if (!isValid()) {
            return null;
        }
        SparseIntArray map = new SparseIntArray();
        try {
            String sql = String.format(
                    "SELECT abnormal, count(abnormal)  FROM Urinalysis WHERE  master_account_id=%d   AND isTestCreateData = 0 and actionFlag <> 1201 %s %s GROUP BY abnormal;",
                    getAccountAttached().getId(), from == null ? ""
                            : (" and measureTime>" + from / 1000), to == null ? "" : (" and measureTime<" + to / 1000));
            GenericRawResults<String[]> results = DatabaseHelper.getInstance().getDao(Urinalysis.class).queryRaw(sql);
            if (results == null) {
                return null;
            }
            List<String[]> list = results.getResults();
            int size = list == null ? 0 : list.size();
            String[] arrs;

            for (int i = 0; i < size; i++) {
                arrs = list.get(i);
                // convertToInt turns a NULL or non-numeric group key into -1, so rows with a NULL
                // abnormal are counted under key -1. Two such groups would overwrite each other's
                // entry.
                map.put(convertToInt(arrs[0]), convertToInt(arrs[1]));
            }
            return map;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts a PeriodRange to a window ending now, in the same way as
     * retrieveRecords(PeriodRange), and counts abnormal values within it. Null scope means ALL.
     */
    public SparseIntArray retrieveMeasureStatus(PeriodRange scope) {
        if (scope == null) {
            scope = PeriodRange.ALL;
        }
        switch (scope) {
            case ALL: {
                return retrieveMeasureStatus(null, null);
            }
            case RECENT_7: {
                return retrieveMeasureStatus(7);
            }
            case RECENT_30: {
                return retrieveMeasureStatus(30);
            }
            case RECENT_A_MONTH: {
                Calendar c = Calendar.getInstance();
                long endTime = c.getTimeInMillis();
                c.add(Calendar.MONTH, -1);
                long startTime = c.getTimeInMillis();
                return retrieveMeasureStatus(startTime, endTime);
            }
            case RECENT_3_MONTH: {
                Calendar c = Calendar.getInstance();
                long endTime = c.getTimeInMillis();
                c.add(Calendar.MONTH, -3);
                long startTime = c.getTimeInMillis();
                return retrieveMeasureStatus(startTime, endTime);
            }
            case RECENT_A_YEAR: {
                Calendar c = Calendar.getInstance();
                long endTime = c.getTimeInMillis();
                c.add(Calendar.YEAR, -1);
                long startTime = c.getTimeInMillis();
                return retrieveMeasureStatus(startTime, endTime);
            }
            default:
                break;
        }
        return null;
    }

    /**
     * Same day-based window as retrieveRecords(int), passed on to the millisecond overload.
     */
    public SparseIntArray retrieveMeasureStatus(int nearlyDays) {
        Calendar c = Calendar.getInstance();
        long endTime = c.getTimeInMillis();
        c.add(Calendar.DAY_OF_MONTH, -nearlyDays);
        long startTime = c.getTimeInMillis();
        return retrieveMeasureStatus(startTime, endTime);
    }

    /**
     * Its constant names are spliced verbatim as the SQL aggregate function name in
     * retrieveRecord, so MAX and MIN must stay valid SQLite function names.
     */
    public enum ExtremeKind {
        MAX, MIN
    }

    public enum PeriodRange {
        ALL, RECENT_7, RECENT_30, RECENT_A_MONTH, RECENT_3_MONTH, RECENT_A_YEAR
    }

    /**
     * Two-phase extreme lookup over an optional strict window in milliseconds. The first query
     * finds MAX or MIN of value1 for the account, and the second fetches the rows with that value1
     * in the same window. The loop then picks one measureUID, and only measureUID is set on the
     * returned record. A null which is treated as MAX.
     */
    public Urinalysis retrieveRecord(Long from, Long to, ExtremeKind which) {
        if (!isValid()) {
            return null;
        }
        if (which == null) {
            which = ExtremeKind.MAX;
        }
        int uid = getAccountAttached().getId();
        String strFrom = from == null ? " " : " and measuretime>" + from / 1000;
        String strTo = to == null ? " " : " and measuretime<" + to / 1000;
        try {
            Dao<Urinalysis, ?> dao = DatabaseHelper.getInstance().getDao(Urinalysis.class);
            List<String[]> list = dao.queryRaw(
                    String.format("SELECT %s(value1) AS value1 FROM ( SELECT  measureTime, value1,value2,value3 ,measureUID  "
                                    + " FROM Urinalysis "
                                    + " WHERE master_account_id = %d "
                                    + " AND isTestCreateData = 0" + " AND actionFlag <> %d %s %s "
                                    + " ORDER BY value2 AND value3 DESC) ",
                            which.toString(), uid, 1201, strFrom, strTo
                    )
            ).getResults();
            // An aggregate over no rows returns a single NULL, which is how an empty window is
            // detected.
            if (list == null || list.size() <= 0 || list.get(0)[0] == null) {
                return null;
            }

            float value = Float.valueOf(list.get(0)[0]);
            list = dao.queryRaw(
                    String.format("SELECT value1,value2,value3 ,measureTime,measureUID FROM Urinalysis WHERE value1 = %s " +
                            " AND isTestCreateData = 0 AND master_account_id = ? AND actionFlag <> ? %s %s " +
                            " ORDER BY value2 DESC", value + "", strFrom, strTo
                    ), String.valueOf(uid), "1201"
            ).getResults();

            if (list == null || list.size() <= 0) {
                return null;
            }

            long lastestTime = -1;
            // The starting target lets the first row through: any value2 of at least -1 passes for
            // MAX, and any value2 up to Float.MAX_VALUE passes for MIN.
            float tagret = which == ExtremeKind.MAX ? -1f : Float.MAX_VALUE;
            String measureUid = null;
            Urinalysis urinalysis = new Urinalysis();

            for (int i = 0; i < list.size(); i++) {
                String[] item = list.get(i);
                if (item[0] == null) {
                    continue;
                }
                float sao2 = Float.valueOf(item[1]);
                int time = Integer.valueOf(item[2]);
                long mtime = Long.valueOf(item[3]);
                String muid = item[4];
                switch (which) {
                    case MAX:
                        // As in readYearMonthMaxPressure, measureUid only changes when the row
                        // both meets the running target on value2 and has a later measureTime than
                        // any earlier accepted row.
                        if (sao2 >= tagret) {
                            tagret = sao2;
                            if (mtime > lastestTime) {
                                lastestTime = mtime;
                                measureUid = muid;
                            }
                        }
                        break;
                    case MIN:
                        if (sao2 <= tagret) {
                            tagret = sao2;
                            if (mtime > lastestTime) {
                                lastestTime = mtime;
                                measureUid = muid;
                            }
                        }
                        break;
                    default:
                        FrameworkLog.logDebug(getClass().getSimpleName(), "-->不支持的类型");
                        break;
                }
            }
            urinalysis.setMeasureUID(measureUid);
            return urinalysis;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询对应时间段内的数据
     *
     * @param endTime   结束时间
     * @param cycleTime 时间段长度
     */
    public List<Urinalysis> readStatistical2Urina(long endTime, long cycleTime, int item) {
        // Returns records whose only populated field is the valueJson bytes, for rows with
        // measureTime between endTime - cycleTime and endTime inclusive. No division by 1000 is
        // applied, so the arguments must be in the column's own unit. For example, endTime 1000
        // and cycleTime 300 select 700 to 1000. Returns an empty list on SQLException.
        if (!isValid()) {
            return null;
        }
        long startTime = endTime - cycleTime;
        List<Urinalysis> diastolicList = new ArrayList<Urinalysis>();
        try {
            Urinalysis urinalysis;
            Dao<Urinalysis, Integer> dao = DatabaseHelper.getInstance().getDao(Urinalysis.class);
            int uid = getAccountAttached().getId();
            List<Object[]> result = dao.queryRaw(String.format("SELECT valueJson  FROM Urinalysis WHERE measureTime between %d and %d AND master_account_id=%d   AND isTestCreateData = 0 and actionFlag <> %d ;",
                    startTime, endTime, uid, 1201), new DataType[]{DataType.BYTE_ARRAY}).getResults();
            if (result != null) {
                for (int i = 0, len = result.size(); i < len; i++) {
                    urinalysis = new Urinalysis();
                    Object[] data = result.get(i);
                    byte[] json = (byte[]) data[0];
                    urinalysis.setValue(json);
                    diastolicList.add(urinalysis);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return diastolicList;
    }

    /**
     * Accepts only an optional minus sign followed by digits: "12" gives 12 and "-3" gives -3,
     * while "1.5", "" and null give -1. Digit strings beyond int range still throw
     * NumberFormatException from Integer.valueOf.
     */
    private int convertToInt(String value) {
        if (value == null) {
            return INVILIDE;
        }
        Pattern pattern = Pattern.compile("^-?\\d+$");// 正则表达式
        Matcher matcher = pattern.matcher(value);
        if (!matcher.matches()) {
            return INVILIDE;
        } else {
            return Integer.valueOf(value);
        }
    }


    /**
     * Loads each row's valueJson inside the inclusive window endTime - cycleTime to endTime into
     * one reused Urinalysis. It passes the value at position item of its show-item list to
     * setHandleData, then returns getData(), which also resets the counters. Returns null when
     * isValid() fails, the result is null or on SQLException.
     */
    @Override
    public List<HashMap<String, String>> readStatistical(long endTime, long cycleTime,int item) {
        if (!isValid()) {
            return null;
        }
        long startTime = endTime - cycleTime;

        try {
            Dao<Urinalysis, Integer> dao = DatabaseHelper.getInstance().getDao(Urinalysis.class);
            int uid = getAccountAttached().getId();
            List<Object[]> result = dao.queryRaw(String.format("SELECT valueJson  FROM Urinalysis WHERE measureTime between %d and %d AND master_account_id=%d   AND isTestCreateData = 0 and actionFlag <> %d ;",
                    startTime, endTime, uid, 1201), new DataType[]{DataType.BYTE_ARRAY}).getResults();
            Urinalysis urinalysis = new Urinalysis();
            if (result != null) {
                for (int i = 0, len = result.size(); i < len; i++) {
                    Object[] data = result.get(i);
                    byte[] json = (byte[]) data[0];
                    urinalysis.setValue(json);
                    if (urinalysis.getShowItemList() != null) {
                        urinalysis.getShowItemList().clear();
                    }
                    // If this line throws an unchecked exception, getData is never reached and the
                    // counters keep their partial tallies until the next getData call.
                    setHandleData(urinalysis.getShowItemList().get(item).value+"",item);
                }
                return getData();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Buckets one parsed value into the shared counters according to which item it belongs to.
     * Item numbers outside 0–8 change nothing. For items 0–7, Integer.valueOf throws
     * NumberFormatException on text such as "1.5" or "".
     */
    public void setHandleData(String value,int item){

            // Items 0–2 map values 0 to 5 onto counters one to six, and any other value also goes
            // to sixcount.
            if (item == 0 || item == 1 || item == 2) {
                switch (Integer.valueOf(value)) {
                    case 0:
                        onecount++;
                        break;
                    case 1:
                        twocount++;
                        break;
                    case 2:
                        threecount++;
                        break;
                    case 3:
                        fourcount++;
                        break;
                    case 4:
                        fivecount++;
                        break;
                    case 5:
                        sixcount++;
                        break;
                    default:
                        sixcount++;
                        break;
                }

            }

            // Items 4 and 5 map values 0 to 4 onto counters one to five and send everything else
            // to fivecount. Item 4 with value "9" therefore increments fivecount.
            if (item == 4 || item == 5) {
                switch (Integer.valueOf(value)) {
                    case 0:
                        onecount++;
                        break;
                    case 1:
                        twocount++;
                        break;
                    case 2:
                        threecount++;
                        break;
                    case 3:
                        fourcount++;
                        break;
                    case 4:
                        fivecount++;
                        break;
                    default:
                        fivecount++;
                        break;
                }
            }

            // Items 6 and 7 use four buckets: values 0 to 3 map to one to four, and anything else
            // goes to fourcount.
            if (item == 6 || item == 7) {
                switch (Integer.valueOf(value)) {
                    case 0:
                        onecount++;
                        break;
                    case 1:
                        twocount++;
                        break;
                    case 2:
                        threecount++;
                        break;
                    case 3:
                        fourcount++;
                        break;
                    default:
                        fourcount++;
                        break;
                }
            }

        // Item 3 uses three buckets: 0 goes to onecount, 6 or 7 to threecount, and every other
        // value, including negatives, to twocount.
        if (item == 3) {
            switch (Integer.valueOf(value)) {
                case 0:
                    onecount++;
                    break;
                case 6:
                    threecount++;
                    break;
                case 7:
                    threecount++;
                    break;
                default:
                    twocount++;

            }

        }

        // Item 8 always increments twocount without parsing value, so any string, even a
        // non-numeric one, is accepted.
        if (item == 8) {

            twocount++;

        }

    }


    /**
     * Emits one map per non-zero counter, in order, with abnormal "1" to "6" naming the counter.
     * For example, onecount 3 and threecount 1 give [{count 3, abnormal 1}, {count 1, abnormal
     * 3}], and all-zero counters give an empty list.
     */
    public List<HashMap<String, String>> getData() {

        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        if (onecount > 0) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("count", onecount + "");
            map.put("abnormal", "1");
            list.add(map);
        }
        if (twocount > 0) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("count", twocount + "");
            map.put("abnormal", "2");
            list.add(map);
        }
        if (threecount > 0) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("count", threecount + "");
            map.put("abnormal", "3");
            list.add(map);
        }
        if (fourcount > 0) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("count", fourcount + "");
            map.put("abnormal", "4");
            list.add(map);
        }
        if (fivecount > 0) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("count", fivecount + "");
            map.put("abnormal", "5");
            list.add(map);
        }
        if (sixcount > 0) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("count", sixcount + "");
            map.put("abnormal", "6");
            list.add(map);
        }
        // Zeroing after the maps are built lets the next readStatistical start fresh. Without it,
        // tallies would carry across windows.
        onecount = 0;
        twocount = 0;
        threecount = 0;
        fourcount = 0;
        fivecount = 0;
        sixcount = 0;
        return list;
    }

    /**
     * Same query and count padding as the Integer overload above; calls with primitive int
     * arguments resolve to this one.
     */
    public List<HashMap<String, String>> readStatListByMonth(int year, int month) {
        if (!isValid()) {
            return null;
        }

        String monthStr = month < 10 ? "0" + month : month + "";

        List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

        try {
            Dao<Urinalysis, Integer> dao = DatabaseHelper.getInstance().getDao(Urinalysis.class);
            int uid = getAccountAttached().getId();
            List<String[]> list = dao.queryRaw(
                    String.format(
                            "SELECT abnormal, count(abnormal) "
                                    + " FROM Urinalysis WHERE SUBSTR( measureTimeHelp,1,4 ) = '%d'"
                                    + " AND SUBSTR( measureTimeHelp,5,2 ) = '%s' AND master_account_id=%d  "
                                    + " AND isTestCreateData = 0" + " and actionFlag <> %d GROUP BY abnormal;",
                            year, monthStr, uid, 1201))
                    .getResults();
            if (list != null) {
                int len = list.size();
                for (int i = 0; i < len; i++) {
                    String[] item = list.get(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    if (Integer.valueOf(item[1]) < 10) {
                        map.put("count", "0" + item[1]);
                    } else {
                        map.put("count", item[1]);
                    }
                    map.put("abnormal", item[0]);
                    result.add(map);
                }
                return result;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Finds the record with the greatest value1 among the account's rows with measureTime between
     * endTime - cycleTime and endTime inclusive, using no unit conversion. It then keeps one
     * measureUID through the same value2 and newest-time loop as readYearMonthMaxPressure, without
     * the month filter.
     */
    @Override
    public Urinalysis queryMax(long endTime, long cycleTime) {
        long startTime = endTime - cycleTime;
        if (!isValid()) {
            return null;
        }

        int uid = getAccountAttached().getId();

        try {
            Dao<Urinalysis, ?> dao = DatabaseHelper.getInstance().getDao(Urinalysis.class);
            List<String[]> list = dao
                    .queryRaw(
                    String.format(
                            "SELECT MAX(value1) AS value1 FROM ( SELECT SUBSTR(measureTimeHelp , 5, 2 ) AS MONTH , "
                                    + " SUBSTR(measureTimeHelp , 1, 4 ) AS YEAR , "
                                    + " measureTime, value1,value2,value3 ,measureUID  "
                                    + " FROM Urinalysis "
                                    + " WHERE master_account_id = %d "
                                    + " AND isTestCreateData = 0" + " AND actionFlag <> %d "
                                    + " ORDER BY value2 AND value3 DESC " + " ) "
                                    + "WHERE measureTime between %d and %d ",
                            uid, 1201, startTime, endTime
                    )
            )
                    .getResults();
            if (list == null || list.size() <= 0) {
                return null;
            }
            // MAX over an empty window yields NULL, so this returns null before parsing.
            if(list.get(0)[0] == null ) return null;
            //获取时间段内 value1 的最大值
            String[] _item = list.get(0);
            // An empty string aggregate is read as 0 so Float.valueOf does not throw.
            String _value = TextUtils.isEmpty(_item[0])? "0" :_item[0];
            float maxsao2 = Float.valueOf(_value);
            // The ? placeholders are bound in order to uid, 1201, startTime and endTime, all as
            // strings, while the maximum itself is spliced into the SQL text.
            list = dao
                    .queryRaw(
                    String.format(
                            "SELECT value1,value2,value3 ,measureTime,measureUID,SUBSTR(measureUID , 0, 5 ) AS YEAR ,SUBSTR(measureTimeHelp , 5, 2 ) AS MONTH FROM Urinalysis WHERE value1 = %s " +
                                    " AND isTestCreateData = 0 AND master_account_id = ? AND actionFlag <> ? AND measureTime between ? and ? " +
                                    " ORDER BY value2 DESC",maxsao2+""), String.valueOf(uid), "1201",
                            String.valueOf(startTime), String.valueOf(endTime))
                    .getResults();
            if(list == null || list.size() <= 0){
                return null;
            }

            long lastestTime = -1;
            float max = -1;
            String measureUid = null;
            Urinalysis urinalysis = new Urinalysis();

            for (int i = 0; i < list.size(); i++) {
                String[] item = list.get(i);
                if(item[0]== null) continue;
                float sao2 = Float.valueOf(item[1]);
                int time = Integer.valueOf(item[2]);
                long mtime = Long.valueOf(item[3]);
                String muid = item[4];

                if(sao2 >= max) {
                    max = sao2;
                    if (mtime > lastestTime) {
                        lastestTime = mtime;
                        measureUid = muid;
                    }
                }
            }// end for
            urinalysis.setMeasureUID(measureUid);
            return urinalysis;

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Mirror of queryMax using MIN(value1) in the first query. In the selection loop, a row must
     * have value2 at or below the running minimum, and measureUid moves only to a newer
     * measureTime.
     */
    @Override
    public Urinalysis queryMin(long endTime, long cycleTime) {
        long startTime = endTime - cycleTime;
        if (!isValid()) {
            return null;
        }

        int uid = getAccountAttached().getId();

        try {
            Dao<Urinalysis, ?> dao = DatabaseHelper.getInstance().getDao(Urinalysis.class);
            List<String[]> list = dao
                    .queryRaw(
                    String.format(
                            "SELECT MIN(value1) AS value1 FROM ( SELECT SUBSTR(measureTimeHelp , 5, 2 ) AS MONTH , "
                                    + " SUBSTR(measureTimeHelp , 1, 4 ) AS YEAR , "
                                    + " measureTime, value1,value2,value3 ,measureUID  "
                                    + " FROM Urinalysis "
                                    + " WHERE master_account_id = %d "
                                    + " AND isTestCreateData = 0" + " AND actionFlag <> %d "
                                    + " ORDER BY value2 AND value3 DESC " + " ) "
                                    + "WHERE measureTime between %d and %d ",
                            uid, 1201, startTime, endTime
                    )
            )
                    .getResults();
            if (list == null || list.size() <= 0) {
                return null;
            }
            if(list.get(0)[0] == null ){
                return null;
            }
            //获取时间段内 value1 的最小值
            String[] _item = list.get(0);
            String n = TextUtils.isEmpty(_item[0])? "0" : _item[0];
            float maxsao2 = Float.valueOf(n);
            list = dao
                    .queryRaw(
                    String.format(
                            "SELECT value1,value2,value3 ,measureTime,measureUID,SUBSTR(measureUID , 0, 5 ) AS YEAR ,SUBSTR(measureTimeHelp , 5, 2 ) AS MONTH FROM Urinalysis WHERE value1 = %s " +
                                    " AND isTestCreateData = 0 AND master_account_id = ? AND actionFlag <> ? AND measureTime between ? and ? " +
                                    " ORDER BY value2 DESC",maxsao2+""), String.valueOf(uid), "1201",
                            String.valueOf(startTime), String.valueOf(endTime))
                    .getResults();
            if(list == null || list.size() <= 0){
                return null;
            }

            long lastestTime = -1;
            // Starting from Integer.MAX_VALUE as a float lets the first row with any realistic
            // value2 pass the <= test.
            float min = Integer.MAX_VALUE;
            String measureUid = null;
            Urinalysis urinalysis = new Urinalysis();

            for (int i = 0; i < list.size(); i++) {
                String[] item = list.get(i);
                if(item[0]== null) continue;
                float sao2 = Float.valueOf(item[1]);
                int time = Integer.valueOf(item[2]);
                long mtime = Long.valueOf(item[3]);
                String muid = item[4];

                if(sao2 <= min) {
                    min = sao2;
                    if (mtime > lastestTime) {
                        lastestTime = mtime;
                        measureUid = muid;
                    }
                }
            }// end for
            urinalysis.setMeasureUID(measureUid);
            return urinalysis;

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 数据迁移：读取全部缓存数据
     *
     * @return 所有的 Urinalysis 缓存数据
     */
    public static List<Urinalysis> prepareUpgradeData() {

        // Loads every Urinalysis row, for all accounts and including test data, so it can be
        // written back by runUpgradeDataTransfer. Returns null on SQLException.
        List<Urinalysis> data = null;
        try {
            data = DatabaseHelper.getInstance().getDao(Urinalysis.class).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Only the first element's type is checked. A later element that is not a Urinalysis throws
     * ClassCastException, and a SQLException stops the loop, leaving the remaining rows unwritten.
     */
    public static void runUpgradeDataTransfer(Object[] list, Integer oldVersion, Integer newVersion) {
        if (list == null || list.length <= 0) {
            return;
        }

        if (list[0] instanceof Urinalysis) {
            try {
                Dao<Urinalysis, Integer> dao = DatabaseHelper.getInstance().getDao(Urinalysis.class);
                for (Object obj : list) {
                    // createOrUpdate inserts rows whose id is absent and updates existing ones, so
                    // rerunning the transfer with the same list does not duplicate rows.
                    dao.createOrUpdate((Urinalysis) obj);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回最近一条数据
     */
    @Override
    public String nearVal() {
        // Uses AccountProxy's current account and skips isValid(). It returns null when there is
        // no row and on any exception, including a measureUID shorter than eight characters or
        // fewer than three show items.
        int id = AccountProxy.getInstance().getCurrentAccount().getId();
        String sql = String
                .format("SELECT valueJson,measureUID FROM Urinalysis WHERE master_account_id = %d "
                                + " AND actionFlag <> %d "
                                + " AND isTestCreateData = 0 "
                                + " ORDER BY measureTimeHelp DESC LIMIT 1;",
                        id, 1201);

        List<Object[]> list;
        try {
            Dao<Urinalysis, Integer> dao = DatabaseHelper.getInstance().getDao(Urinalysis.class);
            // The type hints return valueJson as bytes for setValue and measureUID as a String for
            // the substring steps below.
            list = dao.queryRaw(sql, new DataType[]{DataType.BYTE_ARRAY, DataType.STRING}).getResults();
            if (list != null && list.size() > 0) {
                Object data[] = list.get(0);
                byte[] _value = (byte[]) data[0];
                String item = (String) data[1];
                Urinalysis url = new Urinalysis();
                url.setValue(_value);
                // Characters 2–3, 4–5 and 6–7 of measureUID are shown as year, month and day. A
                // UID starting "abcdefgh" yields the suffix "cd-ef-gh".
                String year = item.substring(2, 4);
                String month = item.substring(4, 6);
                String day = item.substring(6, 8);
                String text = "";
                // Joins the first three show items as "cname:display" followed by two spaces, then
                // appends the date suffix after two more spaces.
                for (int i = 0; i < 3; i++) {
                    Urinalysis.FactorItem factorItem =  url.getShowItemList().get(i);
                    text += factorItem.cname +":"+ factorItem.display +"  ";
                }
                text += "  "+year+"-"+month+"-"+day;

                return text;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
