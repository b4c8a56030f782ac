/*
 * Reads and writes fetal heart measurement rows in the FetalHeart table through the shared
 * DatabaseHelper DAO, and packs rows into strings for upload. Several readers first take the
 * attached account from the base controller and return null when there is none. The account-bound
 * queries filter by master_account_id and isTestCreateData, and most of them also drop rows whose
 * actionFlag is 1201 or 1002. The monthly and yearly raw SQL readers split measureTimeHelp by
 * position, taking characters 1-4 as the year and 5-6 as the month. getSourcePacked chooses
 * between packAdd and packDelete_2 by action flag, and feeds either one with rows from getSource.
 */
package com.sellarel.cloud.measure.fetalheart.cache;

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
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.db.DatabaseHelper;
import com.sellarel.mcloud.util.MeasureUidUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetalHeartCache extends BaseMeasureDataController<FetalHeart, RangeValue> implements StatisticsSource {

    /**
     * Deletion packing is the comma list of record IDs built by packDelete_2.
     */
    @Override
    public String packDelete(List<FetalHeart> obj) {
        return packDelete_2(obj);
    }

    // 按时间区间查询历史数据。
    @Override
    public List<FetalHeart> read(DataQuery<RangeValue> range) {
        // A null range or a negative limit yields null rather than an empty list, so callers must
        // check for null.
        if (range == null || range.getLimit() < 0)
            return null;

        if (getAccountAttached() == null)
            return null;

        List<FetalHeart> mlist = null;
        Dao<FetalHeart, Integer> dao;
        try {
            dao = DatabaseHelper.getInstance().getDao(FetalHeart.class);
            QueryBuilder<FetalHeart, Integer> queryBuilder = dao.queryBuilder();
            // Newest first, so the limit keeps the most recent rows within the range.
            queryBuilder.orderBy("measureTime", false);
            queryBuilder.limit(Long.valueOf(range.getLimit()));
            // Conditions are chained with explicit and() calls: the row must belong to the
            // attached account, fall between the two bounds, not be test data, and have an
            // actionFlag other than 1002 and 1201.
            Where<FetalHeart, Integer> where = queryBuilder.where();
            where.eq("master_account_id", getAccountAttached().getId());
            where.and();
            where.between("measureTime", RangeValue.upperBoundOf(range), RangeValue.lowerBoundOf(range));
            where.and();
            where.eq("isTestCreateData", false);
            where.and();
            where.ne("actionFlag", 1002);
            where.and();
            where.ne("actionFlag", 1201);
            PreparedQuery<FetalHeart> query = queryBuilder.prepare();
            mlist = dao.query(query);

        } catch (SQLException e) {
            // On SQLException mlist is still null, so a failure returns null just like the guard
            // cases.
            e.printStackTrace();
        }
        return mlist;
    }

    /**
     * 读取某年的胎心数据的统计数据
     */
    public List<HashMap<String, String>> readStatListByYear(int year) {

        // The list is created before the account check, yet the method still returns null when no
        // account is attached.
        List<HashMap<String, String>> mlist = new ArrayList<>();
        if (getAccountAttached() == null)
            return null;

        int master_accountId = getAccountAttached().getId();

        // 确定统计的月份,若是当前要从一月份到当前月份,否则是12个月全部月份
        String[] months = null;

        // For the current year the array holds getCurrentMonth() + 1 entries; for any other year
        // it holds twelve.
        if (year == DateUtils.getCurrentYear()) {
            months = new String[DateUtils.getCurrentMonth() + 1];
        } else {
            months = new String[12];
        }

        // 方法的实现主要靠 SQL 语句
        String sqlHelper = "SELECT D.MONTH,IFNULL(C.MEASURECOUNT,0) AS MEASURECOUNT,IFNULL(C.ABNORMALCOUNT,0) AS ABNORMALCOUNT " + "FROM (";
        // 构造所有月份的表
        StringBuilder sqlCustomHelper = new StringBuilder(sqlHelper);

        // Each pass fills the zero-padded label and also adds one row to the month table: i = 0
        // gives '01' as SELECT '01' AS MONTH, and i = 9 gives '10', appended as UNION ALL SELECT
        // '10'.
        for (int i = 0; i < months.length; i++) {
            if (i < 9) {
                months[i] = "0" + (i + 1);
            } else {
                months[i] = String.valueOf(i + 1);
            }
            if (i == 0) {
                sqlCustomHelper.append("SELECT '" + months[i] + "' AS MONTH ");
            } else {
                sqlCustomHelper.append(" UNION ALL SELECT '" + months[i] + "'");
            }
        }
        // D lists every wanted month, and C holds the per-month measure counts from A joined with
        // the per-month counts from B. The outer LEFT JOIN with IFNULL makes a month without rows
        // report 0 instead of vanishing, and the latest month comes out first.
        sqlCustomHelper.append(") AS D LEFT OUTER JOIN")//
                .append(" (SELECT A.MEASURECOUNT, A.MONTH, IFNULL(B.ABNORMALCOUNT,0) AS ABNORMALCOUNT")//
                .append(" FROM   (SELECT COUNT(MONTH) AS MEASURECOUNT,")//
                .append("   MONTH")//
                .append(" FROM  (  SELECT substr(measureTimeHelp , 5, 2 )  AS MONTH ")//
                .append(" FROM  FetalHeart ")//
                .append(" WHERE master_account_id = %d AND actionFlag <> %d AND actionFlag <> %d ")//
                .append(" AND isTestCreateData = 0 ")//
                .append(" AND substr(measureTimeHelp,1,4) = '%d' ")//
                .append(" ) ")//
                .append(" GROUP BY MONTH )") //
                .append("  AS A LEFT OUTER JOIN ")//
                .append(" (SELECT COUNT(MONTH) AS ABNORMALCOUNT, MONTH FROM (")//
                .append("  SELECT substr(measureTimeHelp , 5, 2 )  AS MONTH , abnormal ")//
                .append(" FROM  FetalHeart  ")//
                .append(" WHERE master_account_id = %d AND  substr(measureTimeHelp,1,4) = '%d')")//
                .append(" GROUP BY MONTH) ")//
                .append(" AS B ON A.MONTH = B.MONTH ")//
                .append(")AS C ON D.MONTH = C.MONTH ORDER BY D.MONTH DESC");


        // The six placeholders are filled in order: account ID, the two excluded action flags and
        // the year, then account ID and year again for subquery B.
        String sign = String.format(sqlCustomHelper.toString(), master_accountId, 1201, 1002, year, master_accountId, year);
        try {
            GenericRawResults<String[]> result = DatabaseHelper.getInstance().getDao(FetalHeart.class).queryRaw(sign);
            List<String[]> list = result.getResults();
            // Only the month label and the measure count are copied; column 2, the abnormal count,
            // is not put in the map.
            for (int i = 0; i < list.size(); i++) {
                HashMap<String, String> map = new HashMap<>();
                String[] item = list.get(i);
                map.put("month", item[0]);
                map.put("all_count", item[1]);
                mlist.add(map);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // A failure returns null rather than the partly filled list.
            return null;
        }
        return mlist;
    }

    /**
     * 通过给定的年，月。读取该年月下所有的胎心数据，不分节点。
     */
    public List<FetalHeart> readMonthlyAllData(Integer _year, Integer _month) {

        // Pads single-digit months so the string matches the two characters cut from
        // measureTimeHelp; for example, 3 becomes 03.
        String month = _month < 10 ? ("0" + _month) : ("" + _month);

        if (getAccountAttached() == null)
            return null;
        FetalHeart fetalHeart;

        int master_accountId = getAccountAttached().getId();
        List<FetalHeart> datas = new ArrayList<FetalHeart>();
        // The inner query derives year and month columns from measureTimeHelp for the account's
        // non-test rows, and the outer query picks the requested year and month, newest first.
        String builder = "SELECT id,data,measuretime,readme,recordID,measureUID,measure_duration,avgFetal "//
                + " FROM ( SELECT substr(measureTimeHelp , 5, 2 ) AS month,substr(measureTimeHelp,1,4) AS year ,* "//
                + "FROM fetalheart WHERE master_account_id='%d'  AND isTestCreateData = 0 AND actionFlag<> %d AND actionFlag <> %d) AS total"//
                + " WHERE " //
                + " year ='%d' AND month  = '%s' ORDER BY measureTimeHelp DESC;";

        String sql = String.format(builder, master_accountId, 1201, 1002, _year, month);
        try {
            // The DataType array gives one type per selected column in the same order (id INTEGER,
            // data BYTE_ARRAY, measuretime LONG and so on), so the casts below depend on that
            // order.
            GenericRawResults<Object[]> rawResults = DatabaseHelper.getInstance().getDao(FetalHeart.class).queryRaw(sql, new DataType[]{DataType.INTEGER, DataType.BYTE_ARRAY, DataType.LONG, DataType.STRING, DataType.INTEGER, DataType.STRING, DataType.INTEGER, DataType.INTEGER});

            List<Object[]> list = rawResults.getResults();
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Object[] data = list.get(i);
                    // Rows without an id are skipped.
                    if (data[0] == null)
                        continue;
                    fetalHeart = new FetalHeart();
                    fetalHeart.setId((Integer) data[0]);
                    // The raw data column goes through setBytes, the same path nearVal uses to
                    // rebuild a record from its bytes.
                    fetalHeart.setBytes((byte[]) data[1]);
                    fetalHeart.setMeasureTime((Long) data[2]);
                    fetalHeart.setReadme((String) data[3]);
                    fetalHeart.setRecordID((Integer) data[4]);
                    fetalHeart.setMeasureUID((String) data[5]);
                    fetalHeart.setMeasureDuration((Integer) data[6]);
                    fetalHeart.setAvgFetal((Integer) data[7]);
                    datas.add(fetalHeart);
                }
            }
        } catch (SQLException e) {
            // On SQLException the method returns whatever was collected, so only a missing account
            // gives null.
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * 读取某年某月的数据数目
     */
    public int readMonthMeasureCounts(int _year, int _month) {

        // Zero-padded the same way as in readMonthlyAllData, so month 9 is matched as 09.
        String month = _month < 10 ? ("0" + _month) : String.valueOf(_month);

        String builder = "SELECT count(*) "//
                + " FROM  ( SELECT substr(measureTimeHelp , 5, 2 ) AS month,substr(measureTimeHelp,1,4) AS year ,* "//
                + "  FROM FetalHeart WHERE master_account_id = %d "//
                + " AND isTestCreateData = 0 AND actionFlag <> %d AND actionFlag <> %d"//
                + " ) AS TOTAL"//
                + "   WHERE " //
                + " year ='%d' AND month  = '%s' ORDER BY measureTimeHelp DESC;";

        String sql = String.format(builder, getAccountAttached().getId(), 1201, 1002, _year, month);
        try {
            GenericRawResults<String[]> rawResults = DatabaseHelper.getInstance().getDao(FetalHeart.class).queryRaw(sql);
            List<String[]> list = rawResults.getResults();
            if (list == null)
                return 0;
            // count(*) returns a single row whose one column is the count as text, which is parsed
            // here; no rows or an SQLException give 0.
            if (list.size() > 0) {
                return Integer.valueOf(list.get(0)[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the earliest measuretime among the account's counted rows, or null when there is no
     * account, no row or a query error.
     */
    public Long readFirstMeasureTime() {
        if (getAccountAttached() == null)
            return null;

        int master_accountId = getAccountAttached().getId();
        String builder = "SELECT measuretime"//
                + " FROM fetalheart WHERE master_account_id = %d AND actionFlag<> %d AND actionFlag <> %d  AND isTestCreateData = 0 "
                + " ORDER BY measuretime ASC LIMIT 1;";

        String sql = String.format(builder, master_accountId, 1201, 1002);
        try {
            GenericRawResults<String[]> rawResults = DatabaseHelper.getInstance().getDao(FetalHeart.class).queryRaw(sql);
            List<String[]> list = rawResults.getResults();
            if (list == null)
                return null;
            if (list.size() > 0)
                return Long.valueOf(list.get(0)[0]);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one JSON object per row for upload and returns the array as text; a null or empty
     * list, or a JSONException on any row, gives null.
     */
    @Override
    public String packAdd(List<FetalHeart> obj) {
        if (obj == null || obj.size() == 0) {
            return null;
        }
        JSONArray jsonArr = new JSONArray();
        try {
            for (FetalHeart fetalHeartData : obj) {
                // rows read from the table hold the samples as bytes only
                fetalHeartData.setForceParse(true);
                JSONObject json = new JSONObject();
                json.put("measureuid", fetalHeartData.getMeasureUID());
                json.put("source", fetalHeartData.getSource());
                json.put("readme", fetalHeartData.getReadme());
                json.put("x", fetalHeartData.getX());
                json.put("y", fetalHeartData.getY());
                json.put("z", fetalHeartData.getZ());
                json.put("value1_avg", fetalHeartData.getAvgFetal());
                json.put("value_duration", fetalHeartData.getMeasureDuration());
                // FetalHeart packs the sample times and rates, and the result is compressed and
                // Base64-encoded with flags 0, Android's default, which wraps the output into
                // lines. The value1 key is omitted when compression yields nothing.
                byte[] byteData = MeasureUidUtil.compress(FetalHeart.packFetalList(fetalHeartData
                        .getHrTimeArray(), fetalHeartData.getHrArray()));
                if (byteData != null && byteData.length > 0) {
                    json.put("value1", new String(Base64.encode(byteData, 0)));
                }
                jsonArr.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonArr.toString();
    }

    /**
     * Selects the account's non-test rows with stateFlag 1 whose actionFlag is among the given
     * flags, newest first; returns null when no account is attached or on SQLException.
     */
    @Override
    public List<FetalHeart> getSource(Integer... actionFlag) {
        if (getAccountAttached() == null)
            return null;
        List<FetalHeart> mlist = null;
        Dao<FetalHeart, Integer> dao;
        try {
            dao = DatabaseHelper.getInstance().getDao(FetalHeart.class);
            QueryBuilder<FetalHeart, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("measureTime", false);
            Where<FetalHeart, Integer> where = queryBuilder.where();
            where.eq("master_account_id", getAccountAttached().getId());
            where.and();
            where.eq("stateFlag", 1);
            where.and();
            where.in("actionFlag", (Object[]) actionFlag);
            where.and();
            where.eq("isTestCreateData", false);
            PreparedQuery<FetalHeart> query = queryBuilder.prepare();
            mlist = dao.query(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return mlist;
    }

    /**
     * Flag 1201 sends the rows through packDelete_2 and flag 1001 through packAdd; any other flag
     * returns null without querying.
     */
    @Override
    public String getSourcePacked(int actionFlag) {
        switch (actionFlag) {
            case 1201:
                return packDelete_2(getSource(actionFlag));
            case 1001:
                return packAdd(getSource(actionFlag));
            default:
                return null;
        }
    }

    /**
     * Joins the record IDs of the rows with commas and skips rows whose record ID is null, so IDs
     * 5, null, 7 give 5,7. Returns null for a null or empty list, and also when every record ID is
     * null, because value is only set by the first non-null ID.
     */
    public String packDelete_2(List<FetalHeart> obj) {
        if (obj == null || obj.size() == 0) {
            return null;
        }
        boolean isFirst = true;
        String value = null;
        for (FetalHeart fetalHeartData : obj) {
            Integer id = fetalHeartData.getRecordID();
            if (id == null) {
                continue;
            }
            if (isFirst) {
                isFirst = false;
                value = new String("") + id;
                continue;
            }

            value += ",";
            value += id;
        }
        return value;
    }

    /**
     * <p>通过主键直接获查询数据</p>
     */
    public static FetalHeart queryForId(long fetalHeartId) {
        // Looks up by primary key with no account filter and ignores rows flagged 1201; returns
        // null when nothing matches or the query fails.
        FetalHeart fetalHeartData = null;
        try {
            Dao<FetalHeart, Integer> dao = DatabaseHelper.getInstance().getDao(FetalHeart.class);
            QueryBuilder<FetalHeart, Integer> queryBuilder = dao.queryBuilder();
            Where<FetalHeart, Integer> where = queryBuilder.where();
            where.eq("id", fetalHeartId);
            where.and();
            where.ne("actionFlag", 1201);
            fetalHeartData = dao.queryForFirst(queryBuilder.prepare());
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return fetalHeartData;
    }

    /**
     * Loads every row in the table across all accounts, logs the count at error level under the
     * fhr_debug tag, and returns null if the query fails.
     */
    public static List<FetalHeart> prepareUpgradeData() {
        List<FetalHeart> data = null;
        try {
            Dao<FetalHeart, Integer> dao = DatabaseHelper.getInstance().getDao(FetalHeart.class);
            data = dao.queryForAll();
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        if (data != null && data.size() > 0) {
            Log.e("fhr_debug", "prepareUpgradeData:" + data.size());
        } else {
            Log.e("fhr_debug", "prepareUpgradeData:" + 0);
        }
        return data;
    }

    /**
     * Writes each element with createOrUpdate, but only when the array is non-empty and its first
     * element is a FetalHeart. An SQLException ends the loop, and rows already written stay
     * written.
     */
    public static void runUpgradeDataTransfer(Object[] datas, Integer groupId, Integer deviceId) {
        if (datas != null && datas.length > 0 && datas[0] instanceof FetalHeart) {
            try {
                Dao<FetalHeart, Integer> dao = DatabaseHelper.getInstance().getDao(FetalHeart.class);
                for (Object item : datas) {
                    dao.createOrUpdate((FetalHeart) item);
                }
            } catch (SQLException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * 获取最新一条数据的心率区间及测量日期
     */
    @Override
    public String nearVal() {
        String val = null;
        String builder = "SELECT data,measureUID FROM FetalHeart " +//
                "WHERE master_account_id = %d " +//
                " AND actionFlag <> %d " +//
                " AND isTestCreateData = 0 " +//
                " ORDER BY measureTimeHelp DESC LIMIT 1;";

        // Takes the current account from AccountProxy instead of getAccountAttached, and excludes
        // only actionFlag 1201, unlike the other readers.
        String sql = String.format(builder, AccountProxy.getInstance().getCurrentAccount().getId(), 1201);

        try {
            Dao<FetalHeart, Integer> dao = DatabaseHelper.getInstance().getDao(FetalHeart.class);

            GenericRawResults<Object[]> results = dao.queryRaw(sql, new DataType[]{DataType.BYTE_ARRAY, DataType.STRING});
            List<Object[]> lists = results.getResults();
            if (lists != null && lists.size() > 0) {
                Object[] objs = lists.get(0);
                byte[] bytes = (byte[]) objs[0];
                String measureUID = (String) objs[1];
                FetalHeart fetalHeart = new FetalHeart();
                // The minimum and maximum rates below come from these decoded bytes.
                fetalHeart.setBytes(bytes);

                // Characters 2-3, 4-5 and 6-7 of measureUID are used as a two-digit year, month
                // and day, giving text of the form min~maxbpm followed by yy-MM-dd.
                String year = measureUID.substring(2, 4);
                String month = measureUID.substring(4, 6);
                String day = measureUID.substring(6, 8);

                val = fetalHeart.getRateMin() + "~" + fetalHeart.getRateMax() + "bpm    " + year + "-" + month + "-" + day;
            }
        } catch (Exception e) {
            // Any exception is swallowed and null is returned, including one from a measureUID
            // shorter than eight characters.
            e.printStackTrace();
        }

        return val;
    }

}
