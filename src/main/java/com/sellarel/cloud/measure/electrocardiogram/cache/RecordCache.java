/*
 * Reads and writes Record rows for the account attached at construction, plus invalidated
 * EcgSegment items, through ORMLite DAOs. Instance reads first check isValid() and filter by
 * master_account_id, while the static helpers act on any row. Most statistics queries skip
 * actionFlag 1201, dcgType 26 and test-created rows. Every flush variant writes only items whose
 * isInvalidate() is true, and every Record flush runs under the RecordCache.class lock that the
 * static synchronized writers also hold. packAdd and convert2JSON turn records into JSON array
 * strings, and errors are printed and surface as null, false or empty results.
 */
package com.sellarel.cloud.measure.electrocardiogram.cache;

import android.util.Base64;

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
import com.sellarel.framework.util.CheckListHelper;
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
 * 处理有关Record数据
 */
public class RecordCache extends BaseMeasureDataController<Record, RangeValue> implements StatisticsSource {

    public RecordCache() {
        // The current account is captured once here; every instance query below filters by
        // getAccountAttached().getId().
        setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
    }

    /**
     * Static lookup by the id column for any account; returns the first match, or null when none
     * exists or the query fails.
     */
    public static Record queryForId(long id) {
        Dao<Record, String> dao;
        try {
            dao = DatabaseHelper.getHelper().getDao(Record.class);
            QueryBuilder<Record, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("id", id); //$NON-NLS-1$
            return dao.queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the first record of the attached account with this measure UID whose actionFlag is
     * not 1201; null when the cache is invalid, nothing matches or the query fails.
     */
    public Record read(String measureUID) {
        if (!isValid())
            return null;
        try {
            Dao<Record, String> dao = DatabaseHelper.getHelper().getDao(Record.class);
            QueryBuilder<Record, String> queryBuilder = dao.queryBuilder();
            Where<Record, String> where = queryBuilder.where();
            where.eq("measureUID", measureUID).and() //$NON-NLS-1$
                    .ne("actionFlag", 1201) //$NON-NLS-1$
                    .and()
                    .eq("master_account_id", getAccountAttached().getId()); //$NON-NLS-1$
            List<Record> records = dao.query(queryBuilder.prepare());
            if (records != null && records.size() > 0) {
                return records.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<Record> read() {
        // Returns all records of the attached account in database order, or null when invalid or
        // on error.
        if (!isValid())
            return null;
        try {
            Dao<Record, String> dao = DatabaseHelper.getHelper().getDao(Record.class);
            QueryBuilder<Record, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("master_account_id", getAccountAttached().getId()); //$NON-NLS-1$
            return dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 读取Record的上传数据，按测量时间倒序
     *
     * @return
     */
    public List<Record> readUploadData() {
        // Has no isValid() check and no account filter, so it returns records of every account,
        // newest measureTime first.
        try {
            Dao<Record, String> dao = DatabaseHelper.getHelper().getDao(Record.class);
            QueryBuilder<Record, String> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("measureTime", false); //$NON-NLS-1$
            return dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 按measureUID读取当前账号的Record
     *
     * @param measureUID
     * @return
     */
    public Record readByMeasureUID(String measureUID) {
        if (!isValid())
            return null;
        // Unlike read(String), this lookup does not exclude actionFlag 1201, and the instance lock
        // serializes concurrent lookups on the same cache.
        synchronized (this) {
            try {
                Dao<Record, String> dao = DatabaseHelper.getHelper().getDao(Record.class);
                QueryBuilder<Record, String> queryBuilder = dao.queryBuilder();
                Where<Record, String> where = queryBuilder.where();
                where.eq("measureUID", measureUID) //$NON-NLS-1$
                        .and()
                        .eq("master_account_id", getAccountAttached().getId()); //$NON-NLS-1$
                List<Record> records = dao.query(queryBuilder.prepare());
                if (records != null && records.size() != 0) {
                    return records.get(0);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 删除Record数据
     *
     * @param record
     * @return
     */
    public static boolean removeRecord(Record record) {
        // delete matches by the record's id; true is returned even when no row was deleted,
        // because the affected-row count is ignored.
        try {
            DatabaseHelper.getHelper().getDao(Record.class).delete(record);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * 保存或更新Record数据
     *
     * @param record
     * @return
     */
    public synchronized static boolean persist(Record record) {
        // As a static synchronized method this locks RecordCache.class, the same monitor the flush
        // methods use, so a persist cannot interleave with a flush.
        try {
            DatabaseHelper.getHelper().getDao(Record.class).createOrUpdate(record);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;

    }


    /**
     * 更新缓存数据表
     *
     * @param data 目标
     * @return 是否成功
     */
    public synchronized static boolean updateRecord(Record data) {
        // Performs the same createOrUpdate under the same class lock as persist.
        try {
            DatabaseHelper.getHelper().getDao(Record.class).createOrUpdate(data);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setProxyPerson(ContactPerson proxyPerson) {
        super.setProxyPerson(proxyPerson);
    }

    /**
     * 转换到json 数组对象
     *
     * @param source
     * @return
     */
    public String convert2JSON(List<Record> source) {
        // Null and empty input both give null; a JSONException anywhere also discards the whole
        // array and returns null.
        if (source == null)
            return null;
        if (source.size() == 0)
            return null;
        JSONArray jsonArray = new JSONArray();
        try {
            for (Record item : source) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("measureuid", item.getMeasureUID()); //$NON-NLS-1$
                jsonObject.put("source", item.getSource()); //$NON-NLS-1$
                jsonObject.put("readme", item.getReadme()); //$NON-NLS-1$
                jsonObject.put("x", item.getX()); //$NON-NLS-1$
                jsonObject.put("y", item.getY()); //$NON-NLS-1$
                jsonArray.put(jsonObject);
            }
            return jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void flush(Record item) {
        // Takes the class lock so this flush is serialized with the other flushes and the static
        // writers.
        synchronized (RecordCache.class) {
            super.flush(item);
        }
    }

    public void flush(EcgSegment item) {
        CheckListHelper.checkNotNull(item, "item");
        try {
            Dao<EcgSegment, String> dao = DatabaseHelper.getHelper().getDao(EcgSegment.class);
            // Only a segment marked invalidated is written; this flush is not under the class
            // lock.
            if (item.isInvalidate())
                dao.createOrUpdate(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void flush() {
        synchronized (RecordCache.class) {
            // snapshot() is called twice; the loop iterates the second call's list, not the one
            // checked here.
            CheckListHelper.checkNotNull(snapshot(), "snapshot");
            try {
                Dao<Record, String> dao = DatabaseHelper.getHelper()
                        .getDao(parameterizedClazz);
                List<Record> ss = snapshot();
                for (Record i : ss) {
                    if (i.isInvalidate()) {
                        dao.createOrUpdate(i);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void flush(List<Record> list) {
        synchronized (RecordCache.class) {
            CheckListHelper.checkNotNull(list, "list");
            try {
                Dao<Record, String> dao = DatabaseHelper.getHelper().getDao(parameterizedClazz);
                // The cast requires an ArrayList (another List type throws ClassCastException);
                // iterating the shallow clone keeps later changes to the caller's list out of this
                // loop.
                List<Record> temp = (List<Record>) ((ArrayList<Record>) list).clone();
                for (Record item : temp) {
                    if (item.isInvalidate()) {
                        dao.createOrUpdate(item);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public List<Record> getSource(Integer... arg) {
        // Returns up to 10 newest records of the attached account with stateFlag 1, not
        // test-created, whose actionFlag is one of arg.
        if (!isValid())
            return null;
        try {
            Dao<Record, String> dao = DatabaseHelper.getHelper().getDao(Record.class);
            QueryBuilder<Record, String> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("measureTime", false); //$NON-NLS-1$
            Where<Record, String> where = queryBuilder.where();
            where.eq("master_account_id", getAccountAttached().getId()).and().eq("stateFlag", 1) //$NON-NLS-1$ //$NON-NLS-2$
                    .and().in("actionFlag", arg) //$NON-NLS-1$
                    .and().eq("isTestCreateData", false); //$NON-NLS-1$
            queryBuilder.limit(10L);
            return dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;

    }

    @Override
    public String packAdd(List<Record> source) {
        if (source == null)
            return null;
        if (source.size() == 0)
            return null;
        JSONArray jsonArray = new JSONArray();
        try {
            for (Record record : source) {
                String measureUID = record.getMeasureUID();
                byte[] eventList = record.getEventList();
                byte[] heartRateThumbnail = record.getHeartRateThumbnail();
                // Missing arrays become empty so Base64 encodes them to empty strings; flag 0 is
                // Base64.DEFAULT, which inserts line breaks into longer output.
                eventList = eventList == null ? new byte[0] : eventList;
                heartRateThumbnail = heartRateThumbnail == null ? new byte[0] : heartRateThumbnail;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("measureuid", measureUID);
                    // 有时长时只提交时长，否则提交Base64编码的心率缩略图(value1)与事件列表(value2)
                    if (record.getDuration() > 0) {
                        jsonObject.put("value_duration", record.getDuration());
                    } else {
                        String encodeV1 = Base64.encodeToString(heartRateThumbnail, 0);
                        String encodeV2 = Base64.encodeToString(eventList, 0);
                        jsonObject.put("value1", encodeV1);
                        jsonObject.put("value2", encodeV2);
                    }
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonArray.toString();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * 获取第一条心电的日期
     *
     * @return
     */
    public Long readFristMeasureTime() {
        // Returns 0L when the cache is invalid but null when there is no record or on error. The
        // first column is parsed with Long.valueOf, whose NumberFormatException is not caught
        // here.
        if (!isValid())
            return 0L;
        // The account id and the excluded actionFlag 1201 are formatted into the SQL, and the
        // earliest measuretime comes first.
        String sql = String.format("SELECT measuretime FROM record WHERE master_account_id = %d AND actionFlag<> %d "
                + " AND isTestCreateData = 0 " + "ORDER BY measuretime ASC LIMIT 1;", getAccountAttached()
                .getId(), 1201);
        try {
            GenericRawResults<String[]> results = DatabaseHelper.getHelper()
                    .getDao(Record.class)
                    .queryRaw(sql);
            List<String[]> list = results.getResults();
            if (null == list || list.size() <= 0)
                return null;
            String[] score = list.get(0);
            String date = score[0];
            return Long.valueOf(date);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询是否存在fulldataFlag小于1的心电记录
     *
     * @return
     */
    public boolean needUpload() {

        // Returns true when any record of the account other than dcgType 26 has fulldataFlag below
        // 1; matching rows are all fetched although only their existence is used.
        if (!isValid())
            return false;
        String sql = String.format(
                "SELECT measuretime FROM record WHERE master_account_id = %d and dcgType<>26 and fulldataFlag<1",
                getAccountAttached().getId());
        try {
            GenericRawResults<String[]> results = DatabaseHelper.getHelper()
                    .getDao(Record.class)
                    .queryRaw(sql);
            List<String[]> list = results.getResults();
            if (list != null && list.size() > 0) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 读取指定年月的全部心电记录
     *
     * @param year
     * @param month
     * @return
     */
    @Override
    public List<Record> readMonthlyAllData(Integer year, Integer month) {
        // Returns null only when invalid; a SQL error yields the empty or partly filled result
        // list.
        if (!isValid())
            return null;

        // Pads the month to two digits, e.g. 3 becomes "03", to match substr(measureTimeHelp,5,2),
        // while characters 1–4 are compared with the year.
        String monthString = month < 10 ? "0" + month : "" + month;
        int masterId = getAccountAttached().getId();
        List<Record> result = new ArrayList<Record>();
        // These ten types must stay in the order of the selected columns; queryRaw converts each
        // column with them, and the score[i] casts below depend on that.
        DataType[] key = new DataType[]{DataType.INTEGER, DataType.STRING, DataType.LONG, DataType.INTEGER, DataType.BYTE_ARRAY, DataType.BYTE_ARRAY,
                DataType.INTEGER, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER};
        // The inner query adds year and month text columns taken from measureTimeHelp, e.g. year
        // 2023 and month "03" match rows whose measureTimeHelp starts with "202303"; rows come
        // newest first.
        String sql = String.format("SELECT recordID,measureUID, duration,dcgType,heartRateThumbnail,eventList,id,fulldataFlag, segEventTimes,segFeelTimes FROM " + "( SELECT substr(measureTimeHelp , 5, 2 ) AS month" + ",substr(measureTimeHelp,1,4) AS year ,* " + "FROM " + "record " + "WHERE " + "master_account_id='%d' " + "AND dcgType<>26 " + "AND isTestCreateData = 0 " + "AND actionFlag<> %d) "
                + "AS total " + "WHERE " + " year ='%d' " + "AND month  = '%s' " + "ORDER BY measureTimeHelp DESC;", masterId, 1201, year, monthString);

        try {

            GenericRawResults<Object[]> results = DatabaseHelper.getHelper().getDao(Record.class).queryRaw(sql, key);
            List<Object[]> list = results.getResults();
            if (null != list) {
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    Object[] score = list.get(i);
                    Record md = new Record();
                    md.setRecordID((int) score[0]);
                    md.setMeasureUID((String) score[1]);
                    md.setDuration((long) score[2]);
                    md.setDcgType((Integer) score[3]);
                    md.setHeartThumbnail((byte[]) score[4]);
                    md.setEventList((byte[]) score[5]);
                    md.setId((int) score[6]);
                    md.setFulldataFlag((Integer) score[7]);
                    md.setSegmentEventTimes((Integer) score[8]);
                    md.setSegmentFeelTimes((Integer) score[9]);
                    result.add(md);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 按月统计指定年份的测量次数与异常次数
     *
     * @param year
     * @return
     */
    @Override
    public List<HashMap<String, String>> readStatListByYear(int year) {
        // Returns null when invalid or on a SQL error, otherwise one map per month with the keys
        // month, all_count and exception_count.
        if (!isValid())
            return null;

        List<HashMap<String, String>> resultSet = new ArrayList<HashMap<String, String>>();

        int masterId = getAccountAttached().getId();
        String[] newArray;
        int currentYear = DateUtils.getCurrentYear();
        // For the current year the month list has DateUtils.getCurrentMonth() + 1 entries; for any
        // other year it has 12.
        if (year == currentYear) {
            newArray = new String[DateUtils.getCurrentMonth() + 1];
        } else {
            newArray = new String[12];
        }
        String stat = "SELECT D.MONTH,IFNULL(C.MEASURECOUNT,0) AS MEASURECOUNT,IFNULL(C.ABNORMALCOUNT,0) AS ABNORMALCOUNT FROM (";
        // Builds derived table D of two-digit month strings, e.g. three entries give SELECT '01'
        // AS MONTH UNION ALL SELECT '02' UNION ALL SELECT '03'; only the first select names the
        // column, and the union takes it from there.
        for (int i = 0; i < newArray.length; i++) {
            if (i < 9) {
                newArray[i] = "0" + (i + 1);
            } else {
                newArray[i] = String.valueOf(i + 1);
            }
            if (i == 0) {
                stat = stat + "SELECT " + '\'' + newArray[i] + '\'' + " AS MONTH ";
            } else {
                stat = stat + " UNION ALL SELECT " + '\'' + newArray[i] + '\'';
            }
        }

        // A counts the year's records per month and B counts those with abnormal <> 0. The left
        // joins give 0 for months without abnormal records (A to B) and for months without any
        // record (D to C), sorted from the highest month down.
        stat = stat + ") AS D LEFT OUTER JOIN (SELECT A.MEASURECOUNT, A.MONTH, IFNULL(B.ABNORMALCOUNT,0) AS ABNORMALCOUNT FROM "
                + "  (SELECT COUNT(MONTH) AS MEASURECOUNT,   MONTH FROM  (  SELECT substr(measureTimeHelp , 5, 2 )  AS MONTH  FROM  "
                + "record  WHERE master_account_id = %d AND actionFlag<> %d " + " AND dcgType<>26 AND isTestCreateData = 0 AND  substr(measureTimeHelp,1,4) = '%d' ) "
                + " GROUP BY MONTH )  AS A LEFT OUTER JOIN  "
                + "(SELECT COUNT(MONTH) AS ABNORMALCOUNT, MONTH FROM (  SELECT substr(measureTimeHelp , 5, 2 )  AS MONTH , abnormal  FROM  "
                + "record   WHERE master_account_id = %d AND actionFlag<> %d " + " AND dcgType<>26 AND isTestCreateData = 0 AND abnormal <> 0 AND  substr(measureTimeHelp,1,4) = '%d') GROUP BY MONTH)  AS B ON A.MONTH = B.MONTH " + ")AS C ON D.MONTH = C.MONTH ORDER BY D.MONTH DESC";
        // The six arguments fill the placeholders in order: account, 1201 and year for subquery A,
        // then the same three for B.
        String sql = String.format(stat, masterId, 1201, year, masterId, 1201, year);

        try {
            GenericRawResults<String[]> results = DatabaseHelper.getHelper().getDao(Record.class).queryRaw(sql);
            List<String[]> stepDataList = results.getResults();

            for (int i = 0; i < stepDataList.size(); i++) {
                HashMap<String, String> result = new HashMap<String, String>();
                String[] score = stepDataList.get(i);
                result.put("month", score[0]);
                result.put("all_count", score[1]);
                result.put("exception_count", score[2]);
                resultSet.add(result);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        return resultSet;
    }

    /**
     * Loads every record of every account; returns null on error.
     */
    public static List<Record> prepareUpgradeData() {
        List<Record> result = null;
        try {
            result = DatabaseHelper.getHelper().getDao(Record.class).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only data[0] is type-checked, so a later non-Record element throws ClassCastException. A SQL
     * failure stops the loop, and rows already written stay.
     */
    public static void runUpgradeDataTransfer(Object[] data, Integer from, Integer to) {
        if (data != null && data.length > 0) {
            Object object = data[0];
            if (object instanceof Record) {
                try {
                    Dao<Record, String> records = DatabaseHelper.getHelper()
                            .getDao(Record.class);
                    for (Object d : data) {
                        records.createOrUpdate((Record) d);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 最近一条心电记录的心律失常事件次数及日期描述
     *
     * @return
     */
    @Override
    public String nearVal() {
        // Describes the newest qualifying record as "N次心律失常事件  MM-DD-YY"; returns null when
        // invalid, when there is no record or on any exception.
        if (!isValid())
            return null;
        String sql = String.format("SELECT eventList,avgHeartRate,measureUID, fulldataFlag, segEventTimes,segFeelTimes FROM Record WHERE master_account_id = %d "
                + " AND actionFlag <> %d " + " AND dcgType<>26 AND isTestCreateData = 0 " + " ORDER BY measureTimeHelp DESC LIMIT 1;", getAccountAttached()
                .getId(), 1201);
        String resultSet = null;
        try {
            // These six types must match the selected column order for the casts below.
            DataType[] key = new DataType[]{DataType.BYTE_ARRAY, DataType.SHORT, DataType.STRING, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER};
            GenericRawResults<Object[]> results = DatabaseHelper.getHelper().getDao(Record.class).queryRaw(sql, key);
            List<Object[]> list = results.getResults();
            if (list == null || list.size() <= 0)
                return null;
            Object[] score = list.get(0);
            byte[] eventList = (byte[]) score[0];
            short avgHeartRate = (short) score[1];
            String measureUID = (String) score[2];
            int fullFlag = (int) score[3];
            int segEventTimes = (int) score[4];
            int segFeelTimes = (int) score[5];
            // Month, day and year are cut from fixed positions of measureUID, e.g. "AB031524…"
            // gives "03", "15" and "24"; a UID shorter than 8 characters throws, which the catch
            // turns into a null result.
            String month = measureUID.substring(2, 4);
            String day = measureUID.substring(4, 6);
            String year = measureUID.substring(6, 8);

            // When fulldataFlag > 0, the count comes from a temporary Record holding the fetched
            // eventList with dcgType 6; otherwise the stored segment event and feel counters are
            // summed.
            Record record = new Record();
            record.setDcgType(6);
            record.setEventList(eventList);
            int eventColumn;
            if (fullFlag > 0) {
                int events = record.getEventTimes();
                int feels = record.getFeelTimes();
                eventColumn = events + feels;
            } else {
                eventColumn = segEventTimes + segFeelTimes;
            }
            // E.g. 2 events plus 1 feel with the UID above give "3次心律失常事件  03-15-24".
            resultSet = eventColumn + "次心律失常事件" + "  " + month + "-" + day + "-" + year;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultSet;
    }

    @Override
    public List<Record> read(DataQuery<RangeValue> range) {
        // Range queries are not served here; this overload always returns null.
        return null;
    }

}
