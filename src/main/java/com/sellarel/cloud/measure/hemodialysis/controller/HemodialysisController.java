/*
 * Controller for local hemodialysis records: it builds new records, saves them under the user's
 * own account or a contact, deletes them, and runs queries. A new record is flagged as a pending
 * addition (state 1, action 1001). After routing a save, the controller fires refresh property
 * changes, posts HemodialysisChangedEvent and starts a sync through the hemodialysis module's
 * cache controller. A delete either keeps the record as a pending deletion (action 1201) or
 * removes it from storage outright, depending on whether it has a record ID. It then drops the
 * record from the cache and syncs.
 */
package com.sellarel.cloud.measure.hemodialysis.controller;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.hemodialysis.HemodialysisModule;
import com.sellarel.cloud.measure.hemodialysis.event.HemodialysisChangedEvent;
import com.sellarel.cloud.measure.hemodialysis.cache.HemodialysisCache;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.SchedulerTransformer;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Hemodialysis;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.util.MeasureUidUtil;

import rx.Observable;
import rx.functions.Func1;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HemodialysisController extends DataController {

    @Override
    protected DataCache createModel() {
        // The casts to HemodialysisCache elsewhere in this class depend on this factory returning
        // that type.
        return newHemodialysisCache();
    }

    protected HemodialysisCache newHemodialysisCache() {
        HemodialysisCache hemodialysisCache = new HemodialysisCache();
        // The record owner is fixed to the account current at model creation.
        hemodialysisCache.setAccountAttached(AccountProxy.getInstance()
                .getCurrentAccount());
        return hemodialysisCache;
    }

    public Observable<List<Hemodialysis>> queryRecentRecords(long start, long end) {
        // The range is wrapped in a TimeRange and queried inside map, so the cache is read only
        // when the Observable is subscribed. Threading comes from SchedulerTransformer.
        return Observable.just(new TimeRange(start, end)).map(new Func1<TimeRange, List<Hemodialysis>>() {

            @Override
            public List<Hemodialysis> call(TimeRange timeRange) {
                return queryLast(timeRange);
            }

            public List<Hemodialysis> queryLast(TimeRange timeRange) {
                return ((HemodialysisCache) getModel()).queryHemodialysesLast(timeRange.getStart(), timeRange.getEnd());
            }
        }).compose(SchedulerTransformer.schedulerTransformer());
    }

    /**
     * 按测量UID查询本地记录。
     */
    public Hemodialysis findByMeasureUid(String measureUid) {
        // Returns whatever the cache returns for that UID.
        return ((HemodialysisCache) getModel()).queryForMeasureUID(measureUid);
    }

    /**
     * mesurementTime is used only to generate the measure UID; it is not otherwise stored here.
     * The remaining values are copied onto the entity unchanged, and the current account, which
     * may be null, becomes its owner.
     */
    public Hemodialysis buildRecord(Long mesurementTime, Integer value1,
                                    Float value2, Integer value3, Float value_weight,
                                    Integer value_bp1, Integer value_bp2, Float value_duration) {
        Hemodialysis entity = new Hemodialysis();
        entity.setMeasureUID(MeasureUidUtil.createMeasureUID(mesurementTime));
        entity.setValue1(value1);
        entity.setValue2(value2);
        entity.setValue3(value3);
        entity.setValue_weight(value_weight);
        entity.setValue_bp1(value_bp1);
        entity.setValue_bp2(value_bp2);
        entity.setValue_duration(value_duration);
        Account account = AccountProxy.getInstance().getCurrentAccount();
        entity.setBelongAccount(account);
        // 数据刚产生状态变更
        entity.setStateFlag(1);
        // 标记为新增操作
        entity.setActionFlag(1001);
        // 位置信息
        entity.setLocation(CloudLocationClient.getInstance().getLocation());
        entity.invalidate();
        return entity;
    }

    /**
     * 保存新增的透析数据
     */
    public void saveRecord(ContactPerson contactPerson, Hemodialysis hemodialysis,
                           OnCompleteListener listener) {
        // Both early returns skip the listener, the notifications and the sync entirely.
        if (!hasAccount()) {
            return;
        }
        if (contactPerson == null) {
            return;
        }
        int currentAccountId;
        Account currentAccount;
        currentAccount = getAccount();
        currentAccountId = currentAccount.getId();
        // Routing: a contactPersonID equal to the account id saves as the user's own data (for
        // example, account 42 with contactPersonID 42). Any other non-null contactPersonID saves
        // as contact data. A null contactPersonID with a non-null id saves as a contact record. If
        // both are null, nothing is stored, but the notifications and sync below still run.
        if (contactPerson.getContactPersonID() != null) {
            // The Integer contactPersonID is unboxed for the comparison with the int account id.
            if (currentAccountId == contactPerson.getContactPersonID()) {
                saveForAccount(currentAccount, hemodialysis, listener);
            } else {
                saveForContactPerson(currentAccount, contactPerson, hemodialysis,
                        listener);
            }
        } else {
            if (contactPerson.getId() != null) {
                saveContactRecord(currentAccount, contactPerson, hemodialysis, listener);
            }
        }
        // 通知联系人列表数据加载
        PropertyCenter.getInstance().firePropertyChange("property_cp_detail_refresh", null,
                contactPerson.getId());
        // 通知刷新首页
        PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
        //发布消息,通知透析模块已经变更
        EventBus.getDefault().post(new HemodialysisChangedEvent());

        // 同步到服务器
        Account account = AccountProxy.getInstance()
                .getCurrentAccount();
        // The module is created or fetched for the current account, and its cache controller
        // performs the upload of pending changes.
        HemodialysisModule module = (HemodialysisModule) DefaultModuleManager.getInstance().createModule(
                account, HemodialysisModule.class.getCanonicalName(), true);
        module.getCacheController()
                .synchronize(null, null, new TaskListener() {
                    @Override
                    public void onPostExecute(int event, TaskResult result) {
                        // The toast appears only in verbose mode, and it fires on any post-execute
                        // callback without inspecting the result.
                        if (FrameworkFlags.verboseMode)
                            ToastUtil.show(CloudApplication.getInstance().getApplicationContext(),
                                    "测量数据上传成功!");
                    }
                });
    }

    /**
     * 保存自己的数据
     */
    public void saveForAccount(Account account, Hemodialysis hemodialysis,
                               OnCompleteListener listener) {
        // The listener gets 11615 before the write and 11611 after notifyChanged. Only this
        // own-account path sends a second completion code.
        if (listener != null) {
            listener.onComplete(11615, null);
        }
        hemodialysis.setBelongAccount(account);
        hemodialysis.setDataCreateID(account.getId());
        // The own-account path marks test-created data false; both contact paths mark it true.
        hemodialysis.setTestCreateData(false);
        hemodialysis.setBelongAccount(account);
        // 脏
        hemodialysis.invalidate();
        ((HemodialysisCache) getModel()).flush(hemodialysis);
        // 通知缓存更新
        notifyChanged();
        if (listener != null) {
            listener.onComplete(11611, null);
        }
    }

    /**
     * 保存为联系人数据
     */
    private void saveForContactPerson(Account account,
                                      ContactPerson contactPerson, Hemodialysis hemodialysis,
                                      OnCompleteListener listener) {
        // Only 11616 is sent, before the write; this path sends no completion code afterward and
        // does not call notifyChanged.
        if (listener != null) {
            listener.onComplete(11616, null);
        }
        hemodialysis.setBelongContactPerson(contactPerson);
        hemodialysis.setDataCreateID(account.getId());
        hemodialysis.setTestCreateData(true);
        hemodialysis.setBelongAccount(account);
        hemodialysis.invalidate();
        ((HemodialysisCache) getModel()).flush(hemodialysis);
        // gegua
        GeguaDataController.getInstance().scanGaguePersons(contactPerson);
    }

    /**
     * 保存为我的联系人
     */
    private void saveContactRecord(Account currentAccount,
                                   ContactPerson contactPerson, Hemodialysis hemodialysis,
                                   OnCompleteListener listener) {
        // Same as saveForContactPerson, except that GeguaDataController is not called afterward.
        if (listener != null) {
            listener.onComplete(11616, null);
        }
        hemodialysis.setBelongContactPerson(contactPerson);
        hemodialysis.setDataCreateID(currentAccount.getId());
        hemodialysis.setTestCreateData(true);
        hemodialysis.setBelongAccount(currentAccount);
        hemodialysis.invalidate();
        ((HemodialysisCache) getModel()).flush(hemodialysis);
    }

    /**
     * 删除记录
     */
    public void deleteRecord(Hemodialysis hemodialysis, OnCompleteListener listener) {
        // A null record, a missing account or a missing module returns early, before any local
        // change, event or listener call.
        if (hemodialysis == null) {
            return;
        }

        Account account;
        if (getAccount() != null) {
            account = getAccount();
        } else {
            return;
        }

        HemodialysisModule module = (HemodialysisModule) DefaultModuleManager.getInstance()
                .createModule(account, HemodialysisModule.class.getCanonicalName(), true);
        if (module == null) {
            return;
        }

        hemodialysis.setBelongAccount(account);
        // A record with a recordID is kept and flushed with action 1201, so the next sync sends it
        // through getSourcePacked(1201). A record without one is deleted from storage directly.
        if (hemodialysis.getRecordID() != null) {
            hemodialysis
                    .setStateFlag(1);
            hemodialysis
                    .setActionFlag(1201);
            // 修改为脏数据
            hemodialysis.invalidate();
            ((HemodialysisCache) getModel()).flush(hemodialysis);
        } else {
            ((HemodialysisCache) getModel()).delete(hemodialysis);
        }

        ((HemodialysisCache) getModel()).remove(hemodialysis);
        // Whichever branch ran, the record is removed from the cache before this sync starts,
        // which has no listener.
        module.getCacheController().synchronize(null, null, null);

        // 删除后通知
        EventBus.getDefault().post(new HemodialysisChangedEvent());

        if (listener != null) {
            // The listener receives 11403 only after the event has been posted.
            listener.onComplete(11403, null);
        }

    }

    /**
     * Holds the query bounds as the single item the Observable emits to its map step.
     */
    private class TimeRange {
        private long start;
        private long end;

        public TimeRange(long start, long end) {
            this.start = start;
            this.end = end;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }
    }

}
