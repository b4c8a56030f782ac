/*
 * Applies server sync results for measurement rows to the database through getCache() and then to
 * per-key in-memory lists. syncDownload, syncUpload and syncDelete each return a SparseArray keyed
 * by row id, and syncInMemory later uses that map to replace the listed entries, or remove them
 * where the value is null. The sync methods, setDownSerial and syncInMemory do nothing when no
 * module is set. Downloads pass through prepareMeasure, which sets the abnormal state, marks the
 * row synced, reuses a stored id and writes it; uploads pass through mergeWithExisting. Subclasses
 * are told of a finished memory sync through onSyncComplete.
 */
package com.sellarel.cloud.base.controller;

import android.os.Looper;
import android.util.SparseArray;

import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;
import com.sellarel.mcloud.dao.BaseIdDao;
import com.sellarel.mcloud.cache.DataStore;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.Rule;
import com.sellarel.mcloud.rule.RuleManager;

import java.util.HashMap;
import java.util.List;

/**
 * 按键(K)分组的测量数据缓存控制器：将同步结果写入数据库与内存列表。
 */

public abstract class AbstractBaseIdUseTaskMapCacheController<K, T extends BaseIdDatabaseObject<K>, C extends BaseIdDao<K, T>>
        extends BaseIdCacheController<K, T, C> implements DataStore<T> {

    /**
     * Gates every sync step: with no module set, the sync methods return empty maps and no down
     * serial is saved.
     */
    protected ModuleController<?> module;

    protected HashMap<String, T> objectCache = new HashMap<String, T>();

    protected HashMap<String, String> keyMap = new HashMap<String, String>();

    protected final boolean hasModule() {
        return this.module != null;
    }

    /**
     * 给予当前类一个的控制者。
     */
    public void setModule(ModuleController<?> baseModuleController) {
        this.module = baseModuleController;
    }

    @Override
    public long getDownSerial() {
        // The serial is read from the cache but saved through the module, so a new value shows
        // here only once the module has stored it where the cache reads it.
        long downSerial = getCache().getDownSeries();
        FrameworkLog.logInfo("AbstractBaseIdUseTaskMapCacheController", "读取(downSerial):" + downSerial);
        return downSerial;
    }

    @Override
    public synchronized void setDownSerial(int downSerial) {
        if (!hasModule()) {
            return;
        }
        module.saveDownSerial(downSerial);
        FrameworkLog.logInfo("AbstractBaseIdUseTaskMapCacheController", "保存(downSerial)：" + downSerial);
    }

    @Override
    public SparseArray<T> syncDownload(List<T> list, int downSeries) {
        FrameworkLog.logWarn("AbstractBaseIdUseTaskMapCacheController", "+++++++++syncDownloadBackground:" + downSeries
                + "处理download:(计划)" + list.size() + "条" + "++++++");
        // Returned empty rather than null when there is no module, so callers can always iterate
        // the result.
        SparseArray<T> map = new SparseArray<T>();

        if (!hasModule()) {
            return map;
        }


        for (int i = 0; i < list.size(); i++) {
            T t = list.get(i);
            t.invalidate();
            if (t instanceof BaseMeasureData) {
                // prepareMeasure writes the row, and the stored copy is then fetched so the map
                // carries the database id, not the incoming one.
                prepareMeasure(t);
                t = getCache().queryForMeasure(t);
            }
            // A null row or null id goes under key -1; several such rows overwrite each other and
            // only the last remains.
            map.put((t == null || t.getId() == null) ? -1 : t.getId(), t);
        }
        FrameworkLog.logWarn("AbstractBaseIdUseTaskMapCacheController", "-------------syncDownloadBackground---------");
        return map;
    }

    private String describeSyncState(Integer oldId, Integer newId) {
        // Callers pass the same id twice, so a null id logs "<create:null>" and id 7 logs
        // "<update:7>".
        return (oldId == null) ? "<create:" + newId + ">" : "<update:" + oldId + ">";
    }


    @Override
    public SparseArray<T> syncUpload(List<T> list, int uploadSeries) {
        FrameworkLog.logWarn("AbstractBaseIdUseTaskMapCacheController", "+++++++++++++syncUploadBackground" + "处理Upload:" +
                "" + "(计划)" + list.size() + "条" + "++++++++++");

        SparseArray<T> map = new SparseArray<T>();

        if (!hasModule()) {
            return map;
        }

        for (int i = 0; i < list.size(); i++) {
            T t = list.get(i);
            // Items that are not BaseMeasureData are neither written nor returned.
            if (t instanceof BaseMeasureData) {
                T rs = mergeWithExisting(t);
                rs.invalidate();
                getCache().flush(rs);
                FrameworkLog.logInfo("AbstractBaseIdUseTaskMapCacheController", "处理Upload:" + describeSyncState(rs.getId(), rs.getId()));
                map.put(rs.getId(), rs);
            }
        }
        FrameworkLog.logWarn("AbstractBaseIdUseTaskMapCacheController", "----------syncUploadBackground-------------------");
        return map;
    }


    @Override
    public SparseArray<T> syncDelete(List<String> recordIdList, int deleteSeries) {
        FrameworkLog.logWarn("AbstractBaseIdUseTaskMapCacheController", "++++++++syncDeleteBackground处理delete:(计划)" + recordIdList.size() + "条" + "++++++++");

        SparseArray<T> map = new SparseArray<T>();

        if (!hasModule()) {
            return map;
        }

        for (int i = 0; i < recordIdList.size(); i++) {
            String recordId = recordIdList.get(i);
            // Rows are found by record id; ids with no stored row are skipped and leave no entry
            // in the map.
            T t = getCache().queryForMeasureRID(recordId);
            if (t != null) {
                // The null value marks a deletion for syncInMemory; the id is recorded before the
                // row is deleted.
                map.put(t.getId(), null);
                t.invalidate();
                int res = getCache().delete(t);
                FrameworkLog.logInfo("AbstractBaseIdUseTaskMapCacheController", "处理delete:[id:" + t.getId() + ",recordId"
                        + recordId + "] res:" + res);
            }
        }
        FrameworkLog.logWarn("AbstractBaseIdUseTaskMapCacheController", "------syncDeleteBackground--------");
        return map;
    }

    protected T mergeWithExisting(T t) {

        if (t instanceof BaseMeasureData) {
            // When a stored match exists it is returned with its record and measure UIDs replaced
            // from the incoming item and its state and action flags marked as synced.
            T rs = getCache().queryForMeasure(t);
            // Without a stored match the incoming item itself is returned, and syncUpload writes
            // it as given.
            if (rs == null)
                return t;
            BaseMeasureData oldMeasureData = (BaseMeasureData) rs;
            BaseMeasureData newMeasureData = (BaseMeasureData) t;
            oldMeasureData.setRecordID(newMeasureData.getRecordID());
            oldMeasureData.setMeasureUID(newMeasureData.getMeasureUID());
            // These are the same flag values that prepareMeasure sets on downloaded rows.
            oldMeasureData.setStateFlag(2);
            oldMeasureData.setActionFlag(1000);
            return rs;
        }

        return t;
    }

    protected T prepareMeasure(T t) {
        if (t instanceof BaseMeasureData) {

            BaseMeasureData newMeasureData = (BaseMeasureData) t;
            Integer aInt = newMeasureData.getAbnormal();
            // Only a missing or zero abnormal value is recomputed: abnormal 3 is kept, while null
            // becomes the matching rule's state, or 0 when no rule matches.
            if (aInt == null || aInt == 0) {
                Rule rule = RuleManager.getInstance().findMatchingRule(newMeasureData);
                newMeasureData.setAbnormal((rule == null) ? 0 : rule.getState());
            }
            newMeasureData.setStateFlag(2);
            newMeasureData.setActionFlag(1000);
            // When a row with the same measure UID is stored, its id is copied so that the flush
            // targets that row.
            T oldMeasure = getCache().queryForMeasureUID(newMeasureData.getMeasureUID());

            if (oldMeasure != null) {
                newMeasureData.setId(oldMeasure.getId());
            }

            newMeasureData.invalidate();
            getCache().flush(newMeasureData);
        }
        return t;
    }

    /**
     * 将同步结果按id替换到对应键的内存列表中。
     */
    @Override
    public synchronized void syncInMemory(String tag, SparseArray<T> map, int serial) {
        FrameworkLog.logError("AbstractBaseIdUseTaskMapCacheController", "+++++++++syncCallInPostExecute++++++++++++");
        if (!hasModule()) {
            return;
        }
        // The cache is prepared even when the map turns out to be empty.
        ensureCache();

        if (map == null || map.size() <= 0) {
            return;
        }

        FrameworkLog.logWarn("AbstractBaseIdUseTaskMapCacheController", "处理内存同步：" + map.size() + "条");

        // Holds the key of the first entry found in memory, or failing that, the key of the first
        // non-null incoming value; it stays null if neither exists and is passed that way to
        // onSyncComplete.
        K userKey = null;
        for (int i = 0; i < map.size(); i++) {
            int key = map.keyAt(i);
            T value = map.valueAt(i);
            T oldValue = getCache().findInMemory(key);
            if (oldValue != null) {
                if (userKey == null)
                    userKey = oldValue.obtainKey();

                // The index is searched in and written into the list of the old value's own key.
                // A null value removes the entry.
                int index = getCache().getList(oldValue.obtainKey()).indexOf(oldValue);
                // indexOf gives -1 when the old value is not in its key's list, and the entry is
                // then left untouched.
                if (index >= 0 && index < getCache().getSize(oldValue.obtainKey())) {
                    if (value == null)
                        getCache().getList(oldValue.obtainKey()).remove(index);
                    else
                        getCache().getList(oldValue.obtainKey()).set(index, value);
                    FrameworkLog.logInfo("AbstractBaseIdUseTaskMapCacheController", "处理内存同步：更新id：" + oldValue.getId());
                }
            } else {
                // Ids not held in memory are only logged; incoming rows are not added to any list.
                FrameworkLog.logInfo("AbstractBaseIdUseTaskMapCacheController", "处理内存同步：忽略：" + key);
                if (userKey == null && value != null)
                    userKey = value.obtainKey();
            }
        }

        // 各类中根据需求覆写自定义操作。
        onSyncComplete(userKey, tag, serial);

        // Observers are told only on the main thread; from another thread the lists change
        // silently.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            notifyDataChanged();
        } else {
            FrameworkLog.logDebug("AbstractBaseIdUseTaskMapCacheController", "Error,当前不在主线程，慎重更新，避免操作UI");
        }

        FrameworkLog.logError("AbstractBaseIdUseTaskMapCacheController", "- - - - - - - syncCallInPostExecute- - - - - - -");
    }

    /**
     * 通知到业务层，同步完成。
     */
    protected abstract void onSyncComplete(K userId, String tag, int serial);

}
