package com.sellarel.mcloud.cache;

import com.sellarel.mcloud.data.bean.dbtable.CacheData;
import com.sellarel.mcloud.db.DatabaseHelper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The cache table (CacheData rows of an account, by type and sub type), read and written on the
 * caller's thread. Failures are logged and give false or an empty list.
 */
public final class CacheDataDao {

    private CacheDataDao() {
    }

    static Dao<CacheData, Integer> dao() throws SQLException {
        return DatabaseHelper.getHelper().getDao(CacheData.class);
    }

    /**
     * The rows of the account of this type (and sub type and value1, where not null), oldest
     * first.
     */
    public static List<CacheData> query(int syncId, String type, String subType, String value1) {
        try {
            QueryBuilder<CacheData, Integer> builder = dao().queryBuilder();
            Where<CacheData, Integer> where = builder.where().eq(CacheData.NAME_FIELD_SYNC_ID, syncId)
                    .and().eq(CacheData.NAME_FIELD_TYPE, type);
            if (subType != null) {
                where.and().eq(CacheData.NAME_FIELD_SUB_TYPE, subType);
            }
            if (value1 != null) {
                where.and().eq(CacheData.NAME_FIELD_VALUE1, value1);
            }
            builder.orderBy(CacheData.NAME_FIELD_ID, true);
            return builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static List<CacheData> queryList(int syncId, String type) {
        return query(syncId, type, null, null);
    }

    /**
     * The latest row of the account of this type (and sub type, where not null), or null.
     */
    public static CacheData find(int syncId, String type, String subType) {
        List<CacheData> rows = query(syncId, type, subType, null);
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    /**
     * Adds a row, or replaces the row of the same id.
     */
    public static boolean save(CacheData cacheData) {
        try {
            dao().createOrUpdate(cacheData);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean insert(CacheData cacheData) {
        try {
            return dao().create(cacheData) == 1;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adds a row of this type holding the bytes.
     */
    public static boolean write(int syncId, String type, byte[] json) {
        return insert(new CacheData(syncId, type, null, null, json));
    }

    public static boolean save(int syncId, String type, byte[] json) {
        return write(syncId, type, json);
    }

    public static boolean saveBytes(int syncId, String type, byte[] json) {
        return write(syncId, type, json);
    }

    /**
     * Removes the rows of the account of this type (and sub type, where not null).
     */
    public static boolean delete(int syncId, String type, String subType) {
        try {
            DeleteBuilder<CacheData, Integer> builder = dao().deleteBuilder();
            Where<CacheData, Integer> where = builder.where().eq(CacheData.NAME_FIELD_SYNC_ID, syncId)
                    .and().eq(CacheData.NAME_FIELD_TYPE, type);
            if (subType != null) {
                where.and().eq(CacheData.NAME_FIELD_SUB_TYPE, subType);
            }
            builder.delete();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean delete(int syncId, String type) {
        return delete(syncId, type, null);
    }
}
