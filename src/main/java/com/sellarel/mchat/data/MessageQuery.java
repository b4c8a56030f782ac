/*
 * ORMLite access to stored MMessage rows: queryMessages reads one page of an account's history
 * with a service, and save writes one message. Paging runs backwards by id. Each query returns at
 * most 20 rows with messageID below the given cursor, newest first.
 */
package com.sellarel.mchat.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.dao.BaseAccountDao;
import com.sellarel.mcloud.data.bean.dbtable.MMessage;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class MessageQuery extends BaseAccountDao<MMessage> {
    private static final String TAG = "a";

    /**
     * Returns null when isValid() fails or the query throws, otherwise a list that may be empty.
     * Example: cursor Integer.MAX_VALUE yields the 20 highest ids, and cursor 120 yields up to 20
     * ids below 120, in descending order.
     */
    public List<MMessage> queryMessages(Account account, int serviceId, int lastMessageId) {
        if (!isValid()) {
            return null;
        }
        try {
            Dao<MMessage, Object> messageDao = DatabaseHelper.getInstance().getDao(MMessage.class);

            QueryBuilder<MMessage, Object> queryBuilder = messageDao.queryBuilder();

            // The string column names must match MMessage's stored columns; all three conditions
            // must hold.
            Where<MMessage, Object> where = queryBuilder.where();
            where.and(where.eq("master_account_id", account.getId()),
                    where.eq("serviceId", serviceId),
                    where.lt("messageID", lastMessageId)
            );
            queryBuilder.orderBy("messageID", false);

            queryBuilder.limit(20L);

            PreparedQuery<MMessage> preparedQuery = queryBuilder.prepare();
            return messageDao.query(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * createOrUpdate inserts when no row has this message's id and updates it otherwise. A
     * SQLException is printed and swallowed, so callers get no failure signal.
     */
    public static void save(MMessage message) {
        try {
            Dao<MMessage, Object> dao = DatabaseHelper.getInstance().getDao(MMessage.class);
            dao.createOrUpdate(message);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<MMessage> read() {
        return null;
    }
}
