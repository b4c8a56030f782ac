/*
 * Reads, looks up, builds and saves EcgSegment rows through the ORMLite DAO that DatabaseHelper
 * supplies. The two raw-SQL readers map each result row into a new EcgSegment by column position.
 * findSegment uses the query builder instead. createSegment only builds an unsaved object;
 * saveSegment is the step that writes it with createOrUpdate. The account-scoped methods
 * (readActiveSegments, clearEcg) read the current account from AccountProxy, and clearEcg nulls
 * only the stored ecg column. SQL failures are printed and swallowed, so callers see an empty
 * list, null or -1 instead of an exception.
 */
package com.sellarel.cloud.measure.electrocardiogram.cache;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.db.DatabaseHelper;
import com.sellarel.mcloud.util.MeasureUidUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EcgSegmentCache {

    /**
     * Returns every segment of one ECG measurement, or an empty list on a SQL error, never null.
     * The item[0]..item[5] indices below follow the column order of this select, so the select and
     * the mapping must change together.
     */
    public List<EcgSegment> readSegments(String ecgMeasureUID) {
        List<EcgSegment> list = new ArrayList<EcgSegment>();
        Log.i("EcgSegmentCache", "zeg read EcgSegment+");
        try {
            Dao<EcgSegment, String> ecgSegmentDao = DatabaseHelper.getHelper().getDao(EcgSegment.class);

            String sql = "select ecgMeasureUID, segmentId,eventType, feelType, measureUID, stateFlag from EcgSegment where ecgMeasureUID = ?";

            // The measurement uid is bound to the ? placeholder rather than formatted into the SQL
            // text.
            GenericRawResults<String[]> rawResult = ecgSegmentDao.queryRaw(sql, ecgMeasureUID);
            List<String[]> resultList = rawResult.getResults();
            if (resultList != null) {
                for (int i = 0; i < resultList.size(); i++) {
                    EcgSegment segment = new EcgSegment();

                    String[] item = resultList.get(i);
                    segment.setEcgMeasureUID(item[0]);
                    // The numeric columns come back as strings and are parsed here; a NULL or
                    // non-numeric value makes valueOf throw NumberFormatException, which the
                    // SQLException handler does not catch.
                    segment.setSegmentId(Short.valueOf(item[1]));
                    segment.setEventType(Integer.valueOf(item[2]));
                    segment.setFeelType(Integer.valueOf(item[3]));
                    segment.setMeasureUID(item[4]);
                    segment.setStateFlag(Integer.valueOf(item[5]));
                    list.add(segment);
                }
                // Returning here means the closing log line runs only when the result list is null
                // or a SQLException occurred.
                return list;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Log.i("EcgSegmentCache", "zeg read EcgSegment-");
        return list;
    }


    /**
     * 组合了ecg测量Id和分段Id，找到唯一
     *
     * @param measureUID ecg测量Id
     * @param segmentId  分段Id
     * @return
     */
    public EcgSegment findSegment(String measureUID, int segmentId) {
        Dao<EcgSegment, String> dao;
        try {
            // Returns the newest match for the measurement uid and segment id pair, or null when
            // nothing matches or the query fails.
            dao = DatabaseHelper.getHelper().getDao(EcgSegment.class);
            QueryBuilder<EcgSegment, String> queryBuilder = dao
                    .queryBuilder();
            // Sorting by measureTime descending makes records.get(0) the latest row if the pair
            // was ever stored more than once.
            queryBuilder.orderBy("measureTime", false);
            @SuppressWarnings("unchecked")
            Where<EcgSegment, String> where = queryBuilder.where();
            where.and(where.eq("ecgMeasureUID", measureUID),
                    where.eq("segmentId", segmentId));
            List<EcgSegment> records = dao.query(queryBuilder.prepare());
            if (records != null && records.size() != 0) {
                return records.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();

        }
        return null;
    }


    /**
     * Builds an unsaved segment whose own measure UID is the start time shifted by 30 s per
     * segment, e.g. time 1,000,000 ms and segmentId 2 give createMeasureUID(1,060,000); segmentId
     * * 30 * 1000 is int arithmetic and overflows above segmentId 71582.
     */
    public EcgSegment createSegment(String measureUID, long time, int segmentId) {
        EcgSegment segment = new EcgSegment();
        segment.setEcgMeasureUID(measureUID);
        segment.setSegmentId(segmentId);
        // 每个分段相隔30秒
        segment.setMeasureUID(MeasureUidUtil.createMeasureUID(time + segmentId * 30 * 1000));
        return segment;
    }

    /**
     * createOrUpdate inserts the segment or updates the row with the same id; a failure is only
     * printed, so callers cannot tell it did not persist.
     */
    public void saveSegment(EcgSegment segment) {
        try {
            Dao<EcgSegment, String> ecgSegmentDao = DatabaseHelper.getHelper().getDao(EcgSegment.class);
            ecgSegmentDao.createOrUpdate(segment);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<EcgSegment> readActiveSegments() {

        // Without a logged-in account this returns null, unlike the empty list returned on a SQL
        // error.
        Account account = AccountProxy.getInstance().getCurrentAccount();
        if (account == null)
            return null;

        List<EcgSegment> list = new ArrayList<EcgSegment>();
        Log.i("EcgSegmentCache", "zeg read EcgSegment+");
        try {

            Dao<EcgSegment, String> ecgSegmentDao = DatabaseHelper.getHelper().getDao(EcgSegment.class);

            // Selects at most 100 segments of the current account with stateFlag 1, newest
            // measureTimeHelp first; the account id is formatted in with %d and compared as a
            // quoted literal.
            String sql = String.format("select ecgMeasureUID, segmentId,eventType, feelType, measureUID, stateFlag from EcgSegment where master_account_id ='%d' and stateFlag=1 order by measureTimeHelp DESC limit 100", account.getId());

            GenericRawResults<String[]> rawResult = ecgSegmentDao.queryRaw(sql);
            List<String[]> resultList = rawResult.getResults();
            if (resultList != null) {
                for (int i = 0; i < resultList.size(); i++) {
                    EcgSegment segment = new EcgSegment();

                    String[] item = resultList.get(i);
                    segment.setEcgMeasureUID(item[0]);
                    segment.setSegmentId(Short.valueOf(item[1]));
                    segment.setEventType(Integer.valueOf(item[2]));
                    segment.setFeelType(Integer.valueOf(item[3]));
                    segment.setMeasureUID(item[4]);
                    segment.setStateFlag(Integer.valueOf(item[5]));
                    list.add(segment);
                }
                return list;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Log.i("EcgSegmentCache", "zeg read EcgSegment-");
        return list;
    }

    /**
     * 清除该ecg完整波形数据的ecg字段数据，保留事件标注信息
     *
     * @param ecgMeasureUID ecg测量uid
     * @return
     */
    public int clearEcg(String ecgMeasureUID) {
        // Returns -1 when there is no account or the update fails, otherwise the number of rows
        // executeRaw changed. Only stateFlag 2 rows of this account and measurement lose their ecg
        // column; the event annotation columns stay.
        Account account = AccountProxy.getInstance().getCurrentAccount();
        if (account == null)
            return -1;

        int updateResult;
        try {
            Dao<EcgSegment, String> ecgSegmentDao = DatabaseHelper.getHelper().getDao(EcgSegment.class);
            String sql = String.format("update EcgSegment SET ecg=null where master_account_id ='%d' and stateFlag=2 and ecgMeasureUID = ? ", account.getId());
            updateResult = ecgSegmentDao.executeRaw(sql, ecgMeasureUID);
            return updateResult;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return -1;
    }

}
