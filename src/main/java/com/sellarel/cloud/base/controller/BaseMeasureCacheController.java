/*
 * Syncs measurement rows between the server, the account's database and a single in-memory list,
 * and starts list refreshes. refresh builds a ListRequestTask from refreshParams and runs it only
 * when canExecute finds the previous one done. syncDownload, syncUpload and syncDelete write to
 * the database and return a SparseArray keyed by row id; syncInMemory then applies that map,
 * removing ids whose value is null and replacing the rest in place. Stored rows are matched by
 * measure UID for downloads and uploads and by record id for deletes. loadFromLocal, saveItem and
 * deleteItem touch the cache directly and notify observers each time.
 */
package com.sellarel.cloud.base.controller;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.sellarel.framework.task.BaseTask;
import com.sellarel.cloud.base.task.ListRequestTask;

import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;
import com.sellarel.framework.task.ProgressHandler;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.mcloud.dao.BaseAccountDao;
import com.sellarel.mcloud.cache.DataStore;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Rule;
import com.sellarel.mcloud.rule.RuleManager;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 测量数据缓存控制器：将下载、上传、删除的记录同步到数据库与内存列表。
 */

public abstract class BaseMeasureCacheController<T extends BaseIdDatabaseObject, C extends BaseAccountDao<T>>
        extends BaseCacheController<T, C> implements DataStore<T> {

    /**
     * Without it the sync methods return empty maps, and setDownSerial and syncInMemory return at
     * once.
     */
    protected ModuleController<?> module;

    protected HashMap<String, T> objectCache = new HashMap<String, T>();

    protected HashMap<String, String> keyMap = new HashMap<String, String>();

    /** The refresh request now running, if any. */
    protected ListRequestTask refreshTask;

    /** Runs the controller's other requests one after another. */
    protected Executor executor = AsyncTask.SERIAL_EXECUTOR;

    protected final boolean hasModule() {
        return this.module != null;
    }

    /** Whether a new request may start: the last one is over. */
    protected boolean canExecute(AsyncTask<?, ?, ?> task) {
        // A cancelled task counts as over, so a refresh may start while a cancelled one still
        // runs; a pending or running task blocks.
        return task == null || task.isCancelled() || task.getStatus() == AsyncTask.Status.FINISHED;
    }

    /** Fills the cache with the account's stored rows. */
    protected boolean loadFromLocal() {
        C cache = getCache();
        // A missing or invalid cache leaves memory untouched, sends no notification and returns
        // false.
        if (cache == null || !cache.isValid()) {
            return false;
        }
        // Stored rows are read before memory is cleared; a null read leaves memory empty yet still
        // notifies and returns true.
        List<T> rows = cache.read();
        cache.clear();
        if (rows != null) {
            cache.addAll(rows);
        }
        notifyDataChanged();
        return true;
    }

    /** Writes the row and tells the observers. */
    protected void saveItem(T item) {
        getCache().flush(item);
        notifyDataChanged();
    }

    /** Deletes the row (stored and held) and tells the observers. */
    protected void deleteItem(T item) {
        getCache().delete(item);
        notifyDataChanged();
    }

    /** Forgets the rows held in memory. */
    public void clearData() {
        clearModel();
    }

    /** Empties the rows held in memory. */
    protected void clearCache() {
        clearModel();
    }

    /** The parameters of the request that refresh sends: no anchor and no kind. */
    protected Object[] refreshParams() {
        return new Object[] {null, null};
    }

    /** Brings the rows up to date from the server unless a refresh is running; false then. */
    public synchronized boolean refresh(ProgressHandler pd, PullToRefreshBase pv, TaskListener listener) {
        // The method is synchronized, so two callers cannot both pass this check and start two
        // refreshes.
        if (!canExecute(refreshTask)) {
            return false;
        }
        // createRequestTask must return a ListRequestTask or null; on null, refreshTask stays null
        // and the next call may try again.
        refreshTask = (ListRequestTask) createRequestTask(refreshParams());
        if (refreshTask == null) {
            return false;
        }
        refreshTask.setProgressHandler(pd);
        refreshTask.setRefreshView(pv);
        refreshTask.setTaskListener(listener);
        ((BaseTask) refreshTask).execute();
        return true;
    }

    /**
     * 给予当前类一个的控制者。
     */
    public void setModule(ModuleController<?> baseModuleController) {
        this.module = baseModuleController;
    }

    @Override
    public long getDownSerial() {
        // Read from the cache, while setDownSerial saves through the module.
        long downSerial = getCache().getDownSeries();
        FrameworkLog.logInfo(getClass().getSimpleName(), "读取(downSerial):" + downSerial);
        return downSerial;
    }

    @Override
    public synchronized void setDownSerial(int downSerial) {
        if (!hasModule()) {
            return;
        }
        module.saveDownSerial(downSerial);
        FrameworkLog.logInfo(getClass().getSimpleName(), "保存(downSerial)：" + downSerial);
    }

    @Override
    public SparseArray<T> syncDownload(List<T> list, int downSeries) {
        SparseArray<T> map = new SparseArray<T>();

        if (!hasModule()) {
            return map;
        }

        // The plan is logged only after the module check, so calls without a module leave no log.
        FrameworkLog.logWarn(getClass().getSimpleName(), getClass().getSimpleName() + ":" + downSeries + "处理download:(计划)" + list.size() + "条");

        for (int i = 0; i < list.size(); i++) {
            T t = list.get(i);
            t.invalidate();
            if (t instanceof BaseMeasureData) {
                prepareMeasure(t);
                // The row just written is looked up again by measure UID, so the map holds the
                // stored copy and its database id.
                t = getCache().queryForMeasureUID(t);
            }
            // A null row or null id falls under key -1; several of them overwrite one another.
            map.put((t == null || t.getId() == null) ? -1 : t.getId(), t);
        }
        return map;
    }

    private String describeSyncState(Integer oldId, Integer newId) {
        // Called with the same id twice, so null logs "<create:null>" and 12 logs "<update:12>".
        return (oldId == null) ? "<create:" + newId + ">" : "<update:" + oldId + ">";
    }


    @Override
    public synchronized SparseArray<T> syncUpload(List<T> list, int uploadSeries) {
        FrameworkLog.logWarn(getClass().getSimpleName(), "处理Upload:(计划)" + list.size() + "条");

        SparseArray<T> map = new SparseArray<T>();

        if (!hasModule()) {
            return map;
        }

        for (int i = 0; i < list.size(); i++) {
            T t = list.get(i);
            if (t instanceof BaseMeasureData) {
                // When a stored row exists, the record and measure UIDs are taken from the upload
                // and the row is marked synced; every other field keeps the stored value. Items
                // that are not BaseMeasureData are neither stored nor returned.
                T rs = mergeWithExisting(t);
                rs.invalidate();
                getCache().flush(rs);
                FrameworkLog.logInfo(getClass().getSimpleName(), "处理Upload:" + describeSyncState(rs.getId(), rs.getId()));
                map.put(rs.getId(), rs);
            }
        }
        return map;
    }


    @Override
    public SparseArray<T> syncDelete(List<String> recordIdList, int deleteSeries) {
        FrameworkLog.logWarn(getClass().getSimpleName(), "处理delete:(计划)" + recordIdList.size() + "条");

        SparseArray<T> map = new SparseArray<T>();

        if (!hasModule()) {
            return map;
        }

        for (int i = 0; i < recordIdList.size(); i++) {
            String recordId = recordIdList.get(i);
            // Record ids with no stored row are skipped and add nothing to the map.
            T t = getCache().queryForMeasureRID(recordId);
            if (t != null) {
                // A null value tells syncInMemory to remove this id from memory; the id is taken
                // before the delete.
                map.put(t.getId(), null);
                getCache().delete(t);
                FrameworkLog.logInfo(getClass().getSimpleName(), "处理delete:[id:" + t.getId() + ",recordId" + recordId + "]");
            }
        }
        return map;
    }

    protected T mergeWithExisting(T t) {

        if (t instanceof BaseMeasureData) {
            // Matching is by measure UID; with no stored row the incoming item is returned and
            // written as it is.
            T rs = getCache().queryForMeasureUID(t);
            if (rs == null)
                return t;
            BaseMeasureData oldMeasureData = (BaseMeasureData) rs;
            BaseMeasureData newMeasureData = (BaseMeasureData) t;
            oldMeasureData.setRecordID(newMeasureData.getRecordID());
            oldMeasureData.setMeasureUID(newMeasureData.getMeasureUID());
            // The server now holds the row, as a downloaded row is marked in prepareMeasure.
            oldMeasureData.setStateFlag(2);
            oldMeasureData.setActionFlag(1000);
            return rs;
        }

        return t;
    }

    protected synchronized T prepareMeasure(T t) {
        if (t instanceof BaseMeasureData) {
            BaseMeasureData newMeasureData = (BaseMeasureData) t;
            Integer aInt = newMeasureData.getAbnormal();
            // Only a missing or zero abnormal value is filled: from the first matching rule's
            // state, or 0 without one.
            if (aInt == null || aInt == 0) {
                Rule rule = RuleManager.getInstance().findMatchingRule(newMeasureData);
                newMeasureData.setAbnormal((rule == null) ? 0 : rule.getState());
            }
            newMeasureData.setStateFlag(2);
            newMeasureData.setActionFlag(1000);
            // Taking the stored row's id makes the flush below aim at that row rather than at a
            // new id.
            T oldMeasure = getCache().queryForMeasureUID(newMeasureData.getMeasureUID());

            if (oldMeasure != null) {
                newMeasureData.setId(oldMeasure.getId());
            }

            // With an invalid cache the row is not written, though its flags and id are already
            // changed; the lookup in syncDownload then finds only what is stored.
            if (getCache().isValid()) {
                newMeasureData.invalidate();
                getCache().flush(newMeasureData);
            } else {
                FrameworkLog.logDebug(getClass().getSimpleName(), "checkNecessaryParamsDownloadBackground-->立即检查此处代码");
            }
        }
        return t;
    }

    /**
     * 将同步结果应用到内存列表：值为null的移除，其余按id替换。
     */
    @Override
    public synchronized void syncInMemory(String tag, SparseArray<T> map, int serial) {
        if (!hasModule()) {
            return;
        }
        // The cache is prepared even when the map is empty or null.
        ensureCache();

        if (map == null || map.size() <= 0) {
            return;
        }

        FrameworkLog.logWarn(getClass().getSimpleName(), "处理内存同步：" + map.size() + "条");

        for (int i = 0; i < map.size(); i++) {
            int key = map.keyAt(i);
            T value = map.valueAt(i);
            // Only ids already held in memory are handled; others are logged and skipped, so
            // downloaded rows are never added here.
            T oldValue = getCache().hitMemoryById(key);
            if (oldValue != null) {
                if (value == null) {
                    getCache().remove(oldValue);
                    FrameworkLog.logInfo(getClass().getSimpleName(), "处理内存同步：移除id：" + oldValue.getId());
                } else {
                    int index = getCache().indexOf(oldValue);
                    // indexOf gives -1 when the row is absent, and the replacement is then
                    // skipped.
                    if (index >= 0 && index < getCache().size()) {
                        getCache().set(index, value);
                        FrameworkLog.logInfo(getClass().getSimpleName(), "处理内存同步：更新id：" + oldValue.getId());
                    }
                }
            } else {
                FrameworkLog.logInfo(getClass().getSimpleName(), "处理内存同步：忽略：" + key);
            }

        }

        // Observers are notified whenever the map is non-empty, from whichever thread calls this.
        notifyDataChanged();

    }

    public void bindProxyPerson(ContactPerson proxyPerson) {
        // The person is handed to the cache as is; how it is used lies in the cache.
        getCache().setProxyPerson(proxyPerson);
    }
}
