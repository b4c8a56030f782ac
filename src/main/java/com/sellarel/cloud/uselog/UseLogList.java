package com.sellarel.cloud.uselog;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The use logs of an account in memory, newest first, with a header row before each day's logs.
 * The rows are written by the record tables' insert triggers (DatabaseHelper); each log read
 * carries its record as its entity.
 */
public class UseLogList extends DataCache<UseLog> {

    private static final String TAG = "UseLogList";

    private int accountId;

    /** The record type to keep, or 0 for all types. */
    private int type;

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The use log that points at the record dataId of this type, or null.
     */
    public static UseLog query(int accountId, int dataId, int type) {
        try {
            Dao<UseLog, Integer> dao = DatabaseHelper.getInstance().getDao(UseLog.class);
            return dao.queryBuilder().where().eq("master_account_id", accountId).and().eq(UseLog.NAME_FIELD_TYPE, type)
                    .and().eq(UseLog.NAME_FIELD_DATA, String.valueOf(dataId)).queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, "query", e);
            return null;
        }
    }

    /**
     * Deletes the log from the database and from this list; a null log is skipped.
     */
    public void delete(UseLog log) {
        if (log == null) {
            return;
        }
        try {
            DatabaseHelper.getInstance().getDao(UseLog.class).delete(log);
        } catch (SQLException e) {
            Log.e(TAG, "delete", e);
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            if (log.getId().equals(items.get(i).getId())) {
                items.remove(i);
            }
        }
    }

    public List<UseLog> snapshot() {
        return new ArrayList<>(items);
    }

    /**
     * Reads the logs from the database, newest first: older than the query's max and newer than
     * its min (times in seconds, either may be null), at most its limit. Logs whose record is gone
     * are left out.
     */
    public List<UseLog> read(DataQuery query) {
        List<UseLog> result = new ArrayList<>();
        try {
            Dao<UseLog, Integer> dao = DatabaseHelper.getInstance().getDao(UseLog.class);
            QueryBuilder<UseLog, Integer> builder = dao.queryBuilder();
            Where<UseLog, Integer> where = builder.where().eq("master_account_id", accountId);
            if (type != 0) {
                where.and().eq(UseLog.NAME_FIELD_TYPE, type);
            }
            if (query.getMax() != null) {
                where.and().lt(UseLog.NAME_FIELD_TIME, query.getMax());
            }
            if (query.getMin() != null) {
                where.and().gt(UseLog.NAME_FIELD_TIME, query.getMin());
            }
            builder.orderBy(UseLog.NAME_FIELD_TIME, false).limit((long) query.getLimit());
            for (UseLog log : builder.query()) {
                Class<?> recordClass = DatabaseHelper.getRecordClass(log.getType());
                if (recordClass == null) {
                    continue;
                }
                @SuppressWarnings("unchecked")
                Dao<?, Integer> recordDao = (Dao<?, Integer>) DatabaseHelper.getInstance().getDao(recordClass);
                Object record = recordDao.queryForId(Integer.valueOf(log.getData()));
                if (record != null) {
                    log.setEntity(record);
                    result.add(log);
                }
            }
        } catch (SQLException | NumberFormatException e) {
            Log.e(TAG, "read", e);
        }
        return result;
    }

    /**
     * Adds logs older than those held, with a header before each new day.
     */
    public void append(List<UseLog> logs) {
        for (UseLog log : logs) {
            UseLog last = items.isEmpty() ? null : items.get(items.size() - 1);
            if (last == null || !sameDay(last.getTime(), log.getTime())) {
                items.add(UseLog.createHeader(log.getTime()));
            }
            items.add(log);
        }
    }

    /**
     * Adds logs newer than those held (newest first), with the headers that they need.
     */
    public void prepend(List<UseLog> logs) {
        List<UseLog> held = new ArrayList<>();
        for (UseLog log : items) {
            if (log.getType() != UseLog.TYPE_HEADER) {
                held.add(log);
            }
        }
        items.clear();
        append(logs);
        append(held);
    }

    /** The time of the oldest log held, or null. */
    public Long oldestTime() {
        return items.isEmpty() ? null : items.get(items.size() - 1).getTime();
    }

    /** The time of the newest log held, or null. */
    public Long newestTime() {
        return items.size() < 2 ? null : items.get(1).getTime();
    }

    private static boolean sameDay(long first, long second) {
        return DateUtils.format(first * 1000, "yyyyMMdd").equals(DateUtils.format(second * 1000, "yyyyMMdd"));
    }
}
