/*
 * Reads hemodialysis records for the attached account from the local ORMLite database and feeds
 * them to measure-data and statistics code. getSource and packAdd form an upload path: select rows
 * by the given action flags, then serialize them to a JSON array string. queryHemodialysesLast
 * pages through records, and nearVal summarizes the newest record as text. read builds one entry
 * per day by finding distinct days with raw SQL, then taking the newest row of each day through
 * readOneDayData. Every query filters on master_account_id from getAccountAttached(), and all but
 * getSource skip rows whose actionFlag is 1201.
 */
package com.sellarel.cloud.measure.hemodialysis.cache;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.datacenter.statistics.StatisticsSource;
import com.sellarel.cloud.measure.BaseMeasureDataController;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.Hemodialysis;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HemodialysisCache extends BaseMeasureDataController<Hemodialysis, RangeValue> implements StatisticsSource {


    @Override
    public List<Hemodialysis> getSource(Integer... flag) {
        // Returns null rather than an empty list when isValid fails; an SQLException also leaves
        // posts null.
        if (!isValid()) {
            return null;
        }

        List<Hemodialysis> posts = null;
        try {
            Dao dao = DatabaseHelper.getInstance().getDao(Hemodialysis.class);

            QueryBuilder builder = dao.queryBuilder();

            // false means descending, so the newest measureTime comes first.
            builder.orderBy("measureTime", false);

            // Rows must belong to the account, have stateFlag 1, have an actionFlag equal to one
            // of the flag arguments, and not be test-created.
            Where where = builder.where();
            where.eq("master_account_id", getAccountAttached().getId());
            where.and();
            where.eq("stateFlag", 1);
            where.and();
            where.in("actionFlag", flag);

            // 先排除测试数据
            where.and();
            where.eq("isTestCreateData", false);

            posts = dao.query(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return posts;

    }

    @Override
    public String packAdd(List<Hemodialysis> posts) {

        // A null or empty input yields null, so callers get no payload when there is nothing to
        // send.
        if (posts == null || posts.size() == 0) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        try {
            for (Hemodialysis hemodialysis : posts) {
                JSONObject jsonObject = new JSONObject();
                // org.json's put removes a key whose value is null, so absent fields are left out
                // of that record's object rather than sent as null.
                jsonObject.put("measureuid", hemodialysis.getMeasureUID());
                jsonObject.put("source", hemodialysis.getSource());
                jsonObject.put("readme", hemodialysis.getReadme());
                jsonObject.put("x", hemodialysis.getX());
                jsonObject.put("y", hemodialysis.getY());
                jsonObject.put("value1", hemodialysis.getValue1());
                jsonObject.put("value2", hemodialysis.getValue2());
                jsonObject.put("value3", hemodialysis.getValue3());
                jsonObject.put("value_weight", hemodialysis.getValue_weight());
                jsonObject.put("value_duration", hemodialysis.getValue_duration());
                jsonObject.put("value_bp1", hemodialysis.getValue_bp1());
                jsonObject.put("value_bp2", hemodialysis.getValue_bp2());
                jsonArray.put(jsonObject);
            }
            return jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 按测量时间倒序分页加载透析数据，出错时返回空列表
     */
    public List<Hemodialysis> queryHemodialysesLast(long itemCount, long offset) {

        // The empty list is the fallback returned when the query throws, which gives this method
        // its "empty on error" result.
        List<Hemodialysis> posts = new ArrayList<>();
        List<Hemodialysis> doctorPosts = null;
        try {
            Dao dao = DatabaseHelper.getInstance().getDao(Hemodialysis.class);

            QueryBuilder builder = dao.queryBuilder();

            Where where = builder.where();
            where.eq("master_account_id", getAccountAttached().getId());
            where.and();
            where.notIn("actionFlag", Integer.valueOf(1201));

            // measureTimeHelp is fixed-width yyyyMMddHHmmss, so ordering the strings descending
            // equals newest-first by time.
            builder.orderBy("measureTimeHelp", false);
            // With itemCount 20 and offset 40, the query returns rows 41 to 60 of the newest-first
            // order.
            builder.limit(itemCount);
            builder.offset(offset);

            doctorPosts = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            doctorPosts = posts;
        }

        return doctorPosts;
    }

    @Override
    public String nearVal() {
        Hemodialysis doctorPost = null;
        try {
            Dao dao = DatabaseHelper.getInstance().getDao(Hemodialysis.class);

            QueryBuilder builder = dao.queryBuilder();

            Where where = builder.where();
            where.eq("master_account_id", getAccountAttached().getId());
            where.and();
            where.notIn("actionFlag", Integer.valueOf(1201));

            builder.orderBy("measureTimeHelp", false);

            // queryForFirst gives null when the account has no matching rows, and the method then
            // returns null.
            doctorPost = (Hemodialysis) builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (doctorPost != null) {
            StringBuilder builder = new StringBuilder();
            // With value1 600 the text is "600ml/min " followed by the date in yy-MM-dd form.
            builder.append(String.valueOf(doctorPost.getValue1()));
            builder.append("ml/min ");

            String time= null;
            try {
                time= new SimpleDateFormat("yy-MM-dd").format(new SimpleDateFormat("yyyyMMddHHmmss").parse(doctorPost.getMeasureTimeHelp()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            builder.append(time);

            return builder.toString();
        } else {
            return null;
        }
    }


    public List<Hemodialysis> read(long start_time, long end_time) {
        if (!isValid()) {
            return null;
        }

        // Subtracting the remainder of 86,400,000 truncates to the start of the day since the
        // epoch, and dividing by 1000 gives seconds: 90,000,000 ms minus 3,600,000 is 86,400,000,
        // which becomes 86,400.
        long start = start_time - start_time % (1000 * 60 * 60 * 24);
        long end = end_time - end_time % (1000 * 60 * 60 * 24);
        start = start / 1000;
        end = end / 1000;

        int day_diff = 0;
        if ((start - end) < 0) {
            day_diff = -1;
        } else if ((start - end) == 0) {
            day_diff = 0;
        } else {
            day_diff = 1;
        }

        String sql = "";
        List<Hemodialysis> posts = new ArrayList<>();
        // Groups rows by the first 8 characters of measureTimeHelp to get distinct yyyyMMdd day
        // strings, with measureTime up to end in seconds, newest first, and at most 33 days.
        sql = "" + "select  substr(measureTimeHelp,1,8) ymd from "
                + "Hemodialysis" + " " + "where isTestCreateData=0  "
                + "and master_account_id = " + getAccountAttached().getId()
                + " and actionFlag <> "
                + 1201
                + " "
                + " and measureTime between 0 and " + end + " "
                + "group by ymd "
                + "order by measureTime desc "
                + "limit 33;";

        GenericRawResults<String[]> timespan_list = null;
        try {
            timespan_list = DatabaseHelper.getInstance().getDao(parameterizedClazz)
                    .queryRaw(sql);
        } catch (SQLException e) {

            e.printStackTrace();
            return null;
        }

        // 每一天只取当天最新的一条数据
        if (timespan_list != null) {
            // Each day string is passed to readOneDayData, and the first row of the result, the
            // newest of that day, becomes the day's entry.
            for (String[] string : timespan_list) {
                if (string != null && !TextUtils.isEmpty(string[0])) {
                    final String y_m_d = string[0];
                    final List<Hemodialysis> day = readOneDayData(y_m_d);
                    final Hemodialysis data = day.get(0);
                    if (null != data) {
                        posts.add(data);
                    }
                }

            }
        }

        return posts;

    }

    /**
     * 加载某一天的数据，按测量时间倒序排列。measureTimeHelp 为 yyyyMMddHHmmss 的样式，
     * 同一天的数据的 yyyyMMdd 的时段相同，因此通过 substr 截取前 8 位来过滤
     *
     * @param y_m_d 某天的日期（yyyyMMdd）
     * @return 返回某天的透析数据列表
     */

    public List<Hemodialysis> readOneDayData(String y_m_d) {

        // The inner select computes ymd and ymdhms so the day can be matched against the bound
        // parameter and rows ordered newest-first. The outer column order fixes the results
        // indexes read below: 0 is value1 and 8 is recordID.
        StringBuilder builder = new StringBuilder("select value1,value2,value3,value_weight,value_bp1,value_bp2,measureUID,id,recordID "
                + " from ( " + "select " + "value1,value2,value3,value_weight,value_bp1,value_bp2,recordID,measureUID,"
                + "substr(measureTimeHelp , 1, 8 ) as ymd " + ",substr(measureTimeHelp , 1, 14) as ymdhms " + ",id "
                + " from "
                + "Hemodialysis" + " " + " where isTestCreateData=0  "
                + "and master_account_id = "
                + getAccountAttached().getId() + " and actionFlag <> "
                + 1201 + " ");
        builder.append(" and ymd = ? ) as wt ");
        builder.append(" order by wt.ymdhms desc;");

        List<Hemodialysis> list = new ArrayList<>();
        try {
            // y_m_d is passed as a bound argument for the ? placeholder instead of being
            // concatenated into the SQL.
            GenericRawResults<String[]> rawResults = DatabaseHelper.getInstance().getDao(Hemodialysis.class).queryRaw(builder.toString(), y_m_d);
            for (String[] results : rawResults) {
                // Only these nine columns are filled; other fields such as measureTimeHelp and
                // readme keep the defaults of a new Hemodialysis.
                Hemodialysis data = new Hemodialysis();
                data.setValue1(convertInt(results[0]));
                data.setValue2(convertFloat(results[1]));
                data.setValue3(convertInt(results[2]));
                data.setValue_weight(convertFloat(results[3]));
                data.setValue_bp1(convertInt(results[4]));
                data.setValue_bp2(convertInt(results[5]));
                data.setMeasureUID(results[6]);
                data.setId(convertInt(results[7]));
                data.setRecordID(convertInt(results[8]));

                list.add(data);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }


        return list;
    }

    /**
     * Any parse failure, including a null column, yields 0, so "abc" and a stored 0 both come back
     * as 0.
     */
    private int convertInt(String results) {
        int result = 0;
        try {
            result = Integer.valueOf(results);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Same fallback as convertInt for decimals: "72.5" gives 72.5 and an unparsable or null value
     * gives 0.
     */
    private float convertFloat(String results) {
        float result = 0;
        try {
            result = Float.valueOf(results);
        } catch (Exception e) {
        }
        return result;
    }
}
