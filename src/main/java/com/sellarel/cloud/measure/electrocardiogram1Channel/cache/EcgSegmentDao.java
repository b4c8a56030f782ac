/*
 * Reads and writes EcgSegment rows through ORMLite, taking the DAO from DatabaseHelper on every
 * call. Both queries sort by measureTime descending and return null instead of a list when a
 * SQLException occurs, so callers must check for null as well as for an empty list.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.cache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class EcgSegmentDao {
    @SuppressWarnings("unchecked")
    public List<EcgSegment> queryByMeasureUid(String uid) {
        List<EcgSegment> result;
        try {
            final Dao<EcgSegment, Integer> dao = DatabaseHelper.getHelper().getDao(EcgSegment.class);

            // 按照测量时间从近到远
            final QueryBuilder<EcgSegment, Integer> builder = dao.queryBuilder();
            // false selects descending order, so the most recent measurement comes first.
            builder.orderBy("measureTime", false);

            Where<EcgSegment, Integer> where = builder.where();
            where.eq("measureUID", uid);

            PreparedQuery<EcgSegment> query = builder.prepare();
            result = dao.query(query);
        } catch (SQLException e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    public void saveSegment(EcgSegment segment) {
        try {
            final Dao<EcgSegment, Integer> dao = DatabaseHelper.getHelper().getDao(EcgSegment.class);
            // createOrUpdate inserts the segment or updates the row with the same id; a failure is
            // only printed, so callers are not told.
            dao.createOrUpdate(segment);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current account's segments with stateFlag 1 that are not test data; null when
     * there is no current account or the query fails.
     */
    public List<EcgSegment> queryActiveSegments() {

        Account current = AccountProxy.getInstance().getCurrentAccount();
        if (current == null)
            return null;
        List<EcgSegment> result;
        try {
            final Dao<EcgSegment, Integer> dao = DatabaseHelper.getHelper().getDao(EcgSegment.class);

            // 按照测量时间从近到远
            final QueryBuilder<EcgSegment, Integer> builder = dao.queryBuilder();
            builder.orderBy("measureTime", false);

            // The two and() calls join the three eq conditions, so a row must match all of them.
            Where<EcgSegment, Integer> where = builder.where();
            where.eq("master_account_id", current.getId());
            where.and();
            where.eq("stateFlag", 1);
            where.and();
            where.eq("isTestCreateData", false);

            PreparedQuery<EcgSegment> query = builder.prepare();
            result = dao.query(query);
        } catch (SQLException e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }
}
