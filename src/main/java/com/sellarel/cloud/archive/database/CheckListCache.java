/*
 * Reads and packs the account's check records through the ORMLite DAO for CheckListFactor. Every
 * query is limited to the attached account's id and to rows not flagged as test data. getSource
 * selects rows by actionFlag and stateFlag 1 for packing, and the other queries drop actionFlag
 * 1002 and 1201 rows. packAdd and getSourcePacked turn rows into a JSON array or a comma list of
 * record ids. A type of "CUSTOM" means every value_type outside CheckFactorManager's custom-type
 * list, and most queries return null when no account is attached or the query fails.
 */
package com.sellarel.cloud.archive.database;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.archive.factor.CheckFactorManager;
import com.sellarel.cloud.measure.KeyedMeasureDataController;
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckListCache extends KeyedMeasureDataController<String, CheckListFactor, RangeValue> {

    @Override
    public Object packAdd(List added) {
        return toJson(added);
    }

    @Override
    public String packDelete(List<CheckListFactor> factors) {
        if (factors == null || factors.size() == 0) {
            return null;
        }
        // ids stays null until the first non-null record id, so a list whose ids are all null also
        // gives null; ids [5, null, 9] give "5,9".
        String ids = null;
        boolean isFirst = true;

        for (CheckListFactor factor : factors) {
            Integer recordId = factor.getRecordID();
            // recordId可能为空
            if (recordId == null) {
                continue;
            }
            // isFirst flips only on a non-null id, so [null, 7] gives "7" with no leading comma.
            if (isFirst) {
                ids = "" + recordId;
                isFirst = false;
                // continue skips the append below, so the first id is not written twice.
                continue;
            } else {
                ids += ",";
            }
            ids += recordId;
        }
        return ids;
    }

    /**
     * Serializes each record as one JSON object with snake_case keys, with getValueJson under
     * "values" and getAbnormal under "state". It returns null for null or empty input and when any
     * put fails, so one failure drops the whole batch.
     */
    public String toJson(List<CheckListFactor> factors) {
        if (factors == null || factors.size() == 0) {
            return null;
        }
        JSONArray datas = new JSONArray(); // 准备用于上传的数据
        JSONObject vitem;
        try {
            // Records are written in list order, so each array index matches the input index.
            for (CheckListFactor vippitem : factors) {
                vitem = new JSONObject();
                vitem.put("measureuid", vippitem.getMeasureUID());
                vitem.put("source", vippitem.getSource());
                vitem.put("readme", vippitem.getReadme());
                vitem.put("value_origin", vippitem.getValueOrigin());
                vitem.put("value_date", vippitem.getValueDate());
                vitem.put("value_type", vippitem.getValueType());
                vitem.put("upload_file", vippitem.getUploadFile());
                vitem.put("value_file", vippitem.getUploadFile());
                vitem.put("item_label", vippitem.getItemLabel());
                vitem.put("values", vippitem.getValueJson());
                vitem.put("state", vippitem.getAbnormal());
                vitem.put("x", vippitem.getX());
                vitem.put("y", vippitem.getY());
                vitem.put("z", vippitem.getZ());
                datas.put(vitem);
            }
            return datas.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<CheckListFactor> getSource(Integer... unique) {
        // With no attached account this gives null, not an empty list, and getSourcePacked passes
        // that on to toJson or packDelete, which return null for it.
        if (getAccountAttached() == null) {
            return null;
        }
        try {
            Dao<CheckListFactor, Integer> dao = DatabaseHelper.getInstance().getDao(CheckListFactor.class);
            QueryBuilder<CheckListFactor, Integer> queryBuilder = dao.queryBuilder();
            // Ordered by measureTime rather than value_date as in the read queries, so packed
            // batches follow measurement time, newest first.
            queryBuilder.orderBy("measureTime", false);
            Where<CheckListFactor, Integer> where = queryBuilder.where();
            where.eq("master_account_id", getAccountAttached().getId());
            where.and();
            where.eq("stateFlag", 1);
            where.and();
            where.in("actionFlag", unique);
            where.and();
            where.eq("isTestCreateData", false);
            PreparedQuery<CheckListFactor> preparedQuery = queryBuilder.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            // A SQLException is printed and turned into null, the same result as having no
            // account.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getSourcePacked(int actionFlag) {
        // Rows with flag 1001 are packed as a JSON array and rows with flag 1201 as a comma list
        // of record ids; any other flag gives null.
        switch (actionFlag) {
            case 1001:
                return toJson(getSource(actionFlag));
            case 1201:
                return packDelete(getSource(actionFlag));
            default:
                return null;
        }
    }


    /**
     * 根据范围查找,按最新到最旧的时间排列的检查指标项。
     * <p>
     * type如果为一般类型，则为正常样式，否则为自定义类型，则采用not in 排除所有正常样式
     */
    @Override
    public List<CheckListFactor> read(String type, DataQuery<RangeValue> range) {
        // A missing range or a negative limit returns null before the database is touched.
        if (range == null || range.getLimit() < 0) {
            return null;
        }
        if (getAccountAttached() == null) {
            return null;
        }
        try {
            Dao<CheckListFactor, Integer> dao = DatabaseHelper.getInstance().getDao(CheckListFactor.class);
            QueryBuilder<CheckListFactor, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("value_date", false);
            queryBuilder.limit(Long.valueOf(range.getLimit()));
            // The range's upper bound goes first and its lower bound second into between, each
            // formatted as a 14-digit yyyyMMddHHmmss string, the same pattern latestTime parses
            // value_date with; the limit caps the rows returned, newest first.
            Where<CheckListFactor, Integer> where = queryBuilder.where();
            //账号id相同
            where.eq("master_account_id", getAccountAttached().getId());
            where.and();
            //日期范围
            where.between("value_date", DateUtils.formatMillis(RangeValue.upperBoundOf(range), "yyyyMMddHHmmss"), DateUtils.formatMillis(RangeValue.lowerBoundOf(range), "yyyyMMddHHmmss"));
            where.and();
            //不是假数据
            where.eq("isTestCreateData", false);
            where.and();
            where.ne("actionFlag", 1002);
            where.and();
            where.ne("actionFlag", 1201);
            where.and();
            //不同条件的类型不一样
            if (TextUtils.equals(type, "CUSTOM")) {
                where.notIn("value_type", getExcludedTypes());
            } else {
                where.eq("value_type", type);
            }
            PreparedQuery<CheckListFactor> preparedQuery = queryBuilder.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A page of the reports of every type in the range, newest first.
     */
    @Override
    public List<CheckListFactor> read(DataQuery<RangeValue> selections) {
        // Same guard as the typed read: a missing range or a negative limit gives null.
        if (selections == null || selections.getLimit() < 0) {
            return null;
        }
        // Passes no type, so every value_type is included; the range's upper bound becomes start
        // and its lower bound becomes end.
        return queryRange(null, RangeValue.upperBoundOf(selections), RangeValue.lowerBoundOf(selections), selections.getLimit());
    }

    /**
     * 查找最接近的下一个时间的指标，并根据requireSame标识，只查找相同的类型，
     * 或者指定类型的范围中的指标项
     * 如果type为一般类型，则为正常样式，否则为自定义类型，则采用not in 排除所有正常样式
     *
     * @return 返回指标项，空则搜索结束
     */
    public CheckListFactor findNext(String type, CheckListFactor now, boolean requireSame) {
        // getAccountAttached() must be non-null here; unlike the range queries there is no check.
        try {
            Dao<CheckListFactor, Integer> dao = DatabaseHelper.getInstance().getDao(CheckListFactor.class);
            QueryBuilder<CheckListFactor, Integer> queryBuilder = dao.queryBuilder();
            //找到接近的最小值
            queryBuilder.limit(Long.valueOf(1));
            // Strictly later than now's value_date, so records with the exact same timestamp are
            // skipped; without requireSame the next record of any type is returned.
            Where<CheckListFactor, Integer> where = queryBuilder.where();
            where.eq("master_account_id", getAccountAttached().getId());
            where.and();
            where.gt("value_date", now.getValueDate());
            where.and();
            where.eq("isTestCreateData", false);
            where.and();
            where.ne("actionFlag", 1002);
            where.and();
            where.ne("actionFlag", 1201);

            // A type filter is added only with requireSame, and a "CUSTOM" type then keeps every
            // value_type outside the excluded list.
            if (requireSame) {
                where.and();
                if (TextUtils.equals(type, "CUSTOM")) {
                    where.notIn("value_type", getExcludedTypes());
                } else {
                    where.eq("value_type", type);
                }
            }
            // Ascending order with limit 1 selects the nearest later record rather than the latest
            // one.
            queryBuilder.orderBy("value_date", true);
            List<CheckListFactor> list = dao.query(queryBuilder.prepare());
            if (list != null && list.size() >= 1) {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 查找最接近的上一个时间的指标，并根据requireSame标识，只查找相同的类型，
     * 或者指定类型的范围中的指标项
     *
     * @return 返回空或者指标项。空则搜索结束
     */
    public CheckListFactor findPrevious(String type, CheckListFactor now, boolean requireSame) {
        try {
            Dao<CheckListFactor, Integer> dao = DatabaseHelper.getInstance().getDao(CheckListFactor.class);
            QueryBuilder<CheckListFactor, Integer> queryBuilder = dao.queryBuilder();
            //根据计量日期降序，即最新的放在第一个，找到其中一个
            queryBuilder.orderBy("value_date", false);
            queryBuilder.limit(Long.valueOf(1));
            // Strictly earlier than now's value_date, and descending order with limit 1 picks the
            // nearest earlier record; getAccountAttached() must be non-null here too.
            Where<CheckListFactor, Integer> where = queryBuilder.where();
            where.eq("master_account_id", getAccountAttached().getId());
            where.and();
            where.lt("value_date", now.getValueDate());
            where.and();
            where.eq("isTestCreateData", false);
            where.and();
            where.ne("actionFlag", 1002);
            where.and();
            where.ne("actionFlag", 1201);
            if (requireSame) {
                where.and();
                if (TextUtils.equals(type, "CUSTOM")) {
                    where.notIn("value_type", getExcludedTypes());
                } else {
                    where.eq("value_type", type);
                }
            }
            queryBuilder.orderBy("value_date", false);
            List<CheckListFactor> list = dao.query(queryBuilder.prepare());
            if (list != null && list.size() >= 1) {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询指定范围的数据，type为空的情况下，不对type进行过滤
     */
    public List<CheckListFactor> queryRange(String type, long start, long end, long limit) {
        // Null when no account is attached; an account with no matching rows gets an empty list
        // from the DAO instead.
        if (getAccountAttached() == null) {
            return null;
        }
        try {
            Dao<CheckListFactor, Integer> dao = DatabaseHelper.getInstance().getDao(CheckListFactor.class);
            QueryBuilder<CheckListFactor, Integer> queryBuilder = dao.queryBuilder();
            //最新的在前面
            queryBuilder.orderBy("value_date", false);
            // The limit counts rows, so each call returns at most that many of the newest rows in
            // the range.
            queryBuilder.limit(limit);
            Where<CheckListFactor, Integer> where = queryBuilder.where();
            where.eq("master_account_id", getAccountAttached().getId());
            where.and();
            where.between("value_date", DateUtils.formatMillis(start, "yyyyMMddHHmmss"), DateUtils.formatMillis(end, "yyyyMMddHHmmss"));
            where.and();
            where.eq("isTestCreateData", false);
            where.and();
            where.ne("actionFlag", 1002);
            where.and();
            where.ne("actionFlag", 1201);
            if (!TextUtils.isEmpty(type)) {
                where.and();
                if (TextUtils.equals(type, "CUSTOM")) {
                    where.notIn("value_type", getExcludedTypes());
                } else {
                    where.eq("value_type", type);
                }
            }
            List<CheckListFactor> list = dao.query(queryBuilder.prepare());
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查找指定类型最新一条数据的时间（毫秒），没有则返回空。
     */
    public Long latestTime(String type) {
        // Null both when no account is attached and when no record matches, so callers cannot tell
        // the two apart.
        if (getAccountAttached() == null) {
            return null;
        }
        try {
            Dao<CheckListFactor, Integer> dao = DatabaseHelper.getInstance().getDao(CheckListFactor.class);
            QueryBuilder<CheckListFactor, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("value_date", false);
            // Newest first with limit 1 gives the single latest record, and no date range is
            // applied.
            queryBuilder.limit(Long.valueOf(1));
            Where<CheckListFactor, Integer> builder_time_forTime = queryBuilder.where();
            builder_time_forTime.eq("master_account_id", getAccountAttached().getId());
            builder_time_forTime.and();
            builder_time_forTime.eq("isTestCreateData", false);
            builder_time_forTime.and();
            builder_time_forTime.ne("actionFlag", 1002);
            builder_time_forTime.and();
            builder_time_forTime.ne("actionFlag", 1201);
            // An empty type leaves value_type unfiltered, so the latest record of any type is
            // returned.
            if (!TextUtils.isEmpty(type)) {
                builder_time_forTime.and();
                if (TextUtils.equals(type, "CUSTOM")) {
                    builder_time_forTime.notIn("value_type", getExcludedTypes());
                } else {
                    builder_time_forTime.eq("value_type", type);
                }
            }
            List<CheckListFactor> list = dao.query(queryBuilder.prepare());
            if (list != null && list.size() > 0) {
                CheckListFactor factor = list.get(0);
                String date = factor.getValueDate();
                // value_date is parsed with the same 14-digit pattern the range queries format
                // with, and returned as epoch milliseconds.
                return DateUtils.parseDate(date, "yyyyMMddHHmmss").getTime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns one row per distinct item_label among records whose value_type is outside the
     * excluded list, for the attached account only.
     */
    public List<CheckListFactor> queryLabelGroups() {
        if (getAccountAttached() == null) {
            return null;
        }
        try {
            Dao<CheckListFactor, Integer> dao = DatabaseHelper.getInstance().getDao(CheckListFactor.class);
            QueryBuilder<CheckListFactor, Integer> queryBuilder = dao.queryBuilder();
            //最新的数据放在第一个
            queryBuilder.orderBy("value_date", false);
            //按item_label分组
            queryBuilder.groupBy("item_label");
            Where<CheckListFactor, Integer> where = queryBuilder.where();
            where.eq("master_account_id", getAccountAttached().getId());
            where.and();
            where.eq("isTestCreateData", false);
            where.and();
            where.ne("actionFlag", 1002);
            where.and();
            where.ne("actionFlag", 1201);
            where.and();
            where.notIn("value_type", getExcludedTypes());
            PreparedQuery<CheckListFactor> preparedQuery = queryBuilder.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 按标签逐个查询，返回每个有记录的标签的记录列表。
     */
    public List<List<CheckListFactor>> queryGroupedByLabels(List<String> labels) {
        // Runs one queryByLabel per label, in order. Labels that give null or no rows are dropped,
        // so group indexes stop matching label indexes once any label is dropped; labels must not
        // be null.
        List<List<CheckListFactor>> groups = new ArrayList<>();
        for (String label : labels) {
            List<CheckListFactor> findings = queryByLabel(label);
            if (findings != null && !findings.isEmpty()) {
                groups.add(findings);
            }
        }
        return groups;
    }

    /**
     * Returns all records of the account with exactly this item_label and a value_type outside the
     * excluded list, newest first, with no row limit.
     */
    public List<CheckListFactor> queryByLabel(String label) {
        if (getAccountAttached() == null) {
            return null;
        }
        try {
            Dao<CheckListFactor, Integer> dao = DatabaseHelper.getInstance().getDao(CheckListFactor.class);
            QueryBuilder<CheckListFactor, Integer> queryBuilder = dao.queryBuilder();
            //最新的数据放在第一个
            queryBuilder.orderBy("value_date", false);
            Where<CheckListFactor, Integer> where = queryBuilder.where();
            where.eq("master_account_id", getAccountAttached().getId());
            where.and();
            where.eq("isTestCreateData", false);
            where.and();
            where.ne("actionFlag", 1002);
            where.and();
            where.ne("actionFlag", 1201);
            where.and();
            where.notIn("value_type", getExcludedTypes());
            where.and();
            where.eq("item_label", label);
            PreparedQuery<CheckListFactor> preparedQuery = queryBuilder.prepare();
            return dao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns CheckFactorManager's custom-type list, the same list NearCheckDateAdapter uses to
     * choose type names; "CUSTOM" queries keep only value_types outside it.
     */
    public List<String> getExcludedTypes() {
        return CheckFactorManager.getInstance().getCustomTypes();
    }

}
