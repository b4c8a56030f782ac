/*
 * Keeps the three most recent hospitals and check items the user entered, so the check-list input
 * view can offer them again. loadHistory reads each list from the cache store, keyed by syncId
 * with type "check" and subtypes "check_hospt" and "check_item". It appends each list to the
 * in-memory history and pushes it to the view. createFactor moves the new entries to the end of
 * their lists, writes both lists back, builds the factor and asks the check-list cache controller
 * to synchronize. The two CacheData fields carry the loaded rows forward, so a save after loading
 * reuses the loaded object instead of building a new one.
 */
package com.sellarel.cloud.archive.presenter;

import android.text.TextUtils;

import com.sellarel.cloud.archive.ArchiveManager;
import com.sellarel.cloud.archive.controller.CheckRecordController;
import com.sellarel.cloud.archive.presenter.contract.CheckListContract;
import com.sellarel.framework.presenter.SubscriptionPresenter;
import com.sellarel.framework.util.SchedulerTransformer;
import com.sellarel.mcloud.cache.CacheDataStore;
import com.sellarel.mcloud.data.bean.dbtable.CacheData;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.rx.EmptySubscriber;

import rx.functions.Func1;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CheckListPresenter extends SubscriptionPresenter<CheckListContract.View2> implements CheckListContract.Presenter {

    /**
     * In-memory history, ordered oldest first; each save trims it to three entries.
     */
    private List<String> hospitalHistory = new ArrayList<>();
    private List<String> itemHistory = new ArrayList<>();
    /**
     * Null until a load delivers a row or the first save builds one.
     */
    private CacheData hospitalCache;
    private CacheData itemCache;
    /**
     * Scopes the cache rows to one sync id, for both loading and saving.
     */
    private int syncId;

    public CheckListPresenter(int syncId) {
        this.syncId = syncId;
    }

    @Override
    public void loadHistory() {
        loadHospitalHistory();
        loadItemHistory();
    }

    /**
     * Both histories are saved before the factor is created, and synchronize runs right after with
     * null arguments. The factor is returned without waiting for the asynchronous cache writes.
     */
    @Override
    public CheckListFactor createFactor(String hospital, String item, String value, String unit, Date date) {
        saveHospitalHistory(hospital);
        saveItemHistory(item);
        CheckListFactor factor = CheckRecordController.createCustomFactor(hospital, item, value, unit, date);
        ArchiveManager.getInstance().getCheckListModule().getCacheControllerImpl().synchronize(null, null, null);
        return factor;
    }

    /**
     * Loaded entries are appended to whatever hospitalHistory already holds rather than replacing
     * it.
     */
    private void loadHospitalHistory() {
        CacheDataStore.loadCache(syncId, "check", "check_hospt")
                .compose(SchedulerTransformer.schedulerTransformer())
                .subscribe(new EmptySubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleHospitalCache((CacheData) o);
                    }

                    public void handleHospitalCache(CacheData cacheData) {
                        super.onNext(cacheData);
                        hospitalCache = cacheData;
                        // convert yields the stored list; a null result leaves the history
                        // unchanged, but the view is still told to show it.
                        List<String> tempHistory = (List<String>) CacheData.convert(hospitalCache);
                        if (tempHistory != null) {
                            hospitalHistory.addAll(tempHistory);
                        }
                        currentView.showHospitalHistory(hospitalHistory);
                    }
                });
    }

    /**
     * Mirrors loadHospitalHistory for the check_item subtype and itemHistory.
     */
    private void loadItemHistory() {
        CacheDataStore.loadCache(syncId, "check", "check_item")
                .compose(SchedulerTransformer.schedulerTransformer())
                .subscribe(new EmptySubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleItemCache((CacheData) o);
                    }

                    public void handleItemCache(CacheData cacheData) {
                        super.onNext(cacheData);
                        itemCache = cacheData;
                        List<String> tempHistory = (List<String>) CacheData.convert(itemCache);
                        if (tempHistory != null) {
                            itemHistory.addAll(tempHistory);
                        }
                        currentView.showItemHistory(itemHistory);
                    }
                });
    }

    /**
     * Null or empty names are skipped. Removing and then adding moves a repeated name to the end,
     * so the list stays free of duplicates and ordered oldest to newest. For example, saving D
     * into [A, B, C] gives [A, B, C, D], and removing index 0 leaves [B, C, D]; saving B into [A,
     * B, C] gives [A, C, B].
     */
    private void saveHospitalHistory(String hospital) {
        if (TextUtils.isEmpty(hospital)) {
            return;
        }

        hospitalHistory.remove(hospital);
        hospitalHistory.add(hospital);
        if (hospitalHistory.size() > 3) {
            hospitalHistory.remove(0);
        }

        // A save without a loaded row builds a new CacheData with the same sync id, type and
        // subtype that the loader reads.
        if (hospitalCache == null) {
            hospitalCache = new CacheData();
            hospitalCache.setSyncId(syncId);
            hospitalCache.setType("check");
            hospitalCache.setSubType("check_hospt");
        }
        // The list is put into the cache object before that object is written.
        hospitalCache.save(hospitalHistory);
        CacheDataStore.saveCache(hospitalCache)
                .map(new Func1<Boolean, Boolean>() {
                    // After the write, the stored row is looked up again by its keys, and its id
                    // is copied into hospitalCache, so later saves carry that row's id.
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        CacheData resultCacheData = CacheDataStore.findCache(syncId, "check", "check_hospt");
                        if (resultCacheData != null) {
                            hospitalCache.setId(resultCacheData.getId());
                        }
                        return aBoolean;
                    }
                })
                .compose(SchedulerTransformer.schedulerTransformer())
                .subscribe(new EmptySubscriber());
    }

    /**
     * Same steps as saveHospitalHistory, applied to check items and the check_item subtype.
     */
    private void saveItemHistory(String item) {
        if (TextUtils.isEmpty(item)) {
            return;
        }
        itemHistory.remove(item);
        itemHistory.add(item);
        if (itemHistory.size() > 3) {
            itemHistory.remove(0);
        }

        if (itemCache == null) {
            itemCache = new CacheData();
            itemCache.setSyncId(syncId);
            itemCache.setType("check");
            itemCache.setSubType("check_item");
        }
        itemCache.save(itemHistory);
        CacheDataStore.saveCache(itemCache)
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        CacheData resultCacheData = CacheDataStore.findCache(syncId, "check", "check_item");
                        if (resultCacheData != null) {
                            itemCache.setId(resultCacheData.getId());
                        }
                        return aBoolean;
                    }
                })
                .compose(SchedulerTransformer.schedulerTransformer())
                .subscribe(new EmptySubscriber());
    }
}
