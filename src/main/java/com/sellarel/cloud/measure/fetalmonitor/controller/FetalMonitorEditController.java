/*
 * Saves, re-saves and deletes fetal monitor measurements through a FetalMonitorCache bound to the
 * current account, then starts a synchronization. saveForContact compares the contact with the
 * account, picks one of three private save paths and flushes the record. After
 * FetalMonitorRecordController finishes a sync, it queues the record's wav file as an attachment.
 * deleteItem finds the stored copy by measure UID and gives it action 1201, the value that
 * FetalMonitorRecordController.createRequestTask packs into its delete list. Every write follows
 * the same order: set fields, invalidate, then flush to the cache.
 */
package com.sellarel.cloud.measure.fetalmonitor.controller;

import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.fetalmonitor.FetalMonitorModule;
import com.sellarel.cloud.measure.fetalmonitor.FetalMonitorResultFragment2;
import com.sellarel.cloud.measure.fetalmonitor.cache.FetalMonitorCache;
import com.sellarel.cloud.upload.UploadClient;
import com.sellarel.cloud.uselog.UseLogList;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.FetalMonitor;

public class FetalMonitorEditController extends DataController {

    /**
     * 默认操作对象为当前帐号
     */
    public FetalMonitorEditController() {
        // The account is taken once at construction; saveForContact compares contact IDs against
        // this account's ID.
        setAccount(AccountProxy.getInstance().getCurrentAccount());
    }

    @Override
    protected DataCache createModel() {
        return newFetalMonitorCache();
    }

    @Override
    protected Fragment createFragment(int fragmentFlag) {

        Fragment fragment = null;

        switch (fragmentFlag) {
            // Flag 4100 yields the result fragment; every other flag falls through to the base
            // DataController.
            case 4100:

                fragment = new FetalMonitorResultFragment2();
                break;

            default:
                fragment = super.createFragment(fragmentFlag);
                break;
        }

        return fragment;
    }

    protected FetalMonitorCache newFetalMonitorCache() {
        FetalMonitorCache instance = new FetalMonitorCache();
        instance.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
        return instance;
    }

    /**
     * 将原先的胎动记录标记为删除。
     */
    public void deleteItem(FetalMonitor item) {
        if (item != null) {
            FrameworkLog.logDebug("espresso", ">>>deleteItem\uff1a" + " " + item.getId());

            // The lookup uses the measure UID, not item's id, so the stored row is found even when
            // the passed object is a different instance of the same measurement.
            FetalMonitor oldItem = ((FetalMonitorCache) getModel()).queryForMeasureUID(item.getMeasureUID());

            if (oldItem != null) {

                // State 1 with action 1201 keeps the row in the cache so the next request sends it
                // in its delete list instead of erasing it locally.
                oldItem.setStateFlag(1);
                oldItem.setActionFlag(1201);

                oldItem.invalidate();

                ((FetalMonitorCache) getModel()).flush(oldItem);

                // The refresh event carries the passed item's id with type 18, while the use-log
                // query below uses the stored row's id.
                PropertyCenter.getInstance().firePropertyChange("property_refresh_uselog_event", item.getId().intValue(), 18);

                new UseLogList().delete(UseLogList.query(AccountProxy.getInstance().getCurrentAccount().getId(), oldItem.getId().intValue(), 18));

                PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
                FrameworkLog.logDebug("espresso", ">>>#\u80ce\u52a8\u91cd\u6d4b\uff0c\u5220\u9664\u539f\u5148\u6570\u636e");
            } else {
                FrameworkLog.logError("espresso", ">>>#\u80ce\u52a8\u91cd\u6d4b\uff0c\u672a\u627e\u5230\u539f\u5148\u6570\u636e");
            }
        } else {
            FrameworkLog.logError("espresso", ">>>\u4e0d\u6b63\u5e38\u7684\u60c5\u51b5\uff0c\u5728\u7ed3\u679c\u9875\u80af\u5b9a\u4f1a\u6709\u4ece\u6d4b\u91cf\u9875\u9762\u4f20\u8fc7\u6765\u7684\u5bf9\u8c61");
        }
    }

    /**
     * 将测量记录保存到指定联系人名下，并在同步后上传附件。
     */
    public void saveForContact(final ContactPerson contactPerson, final FetalMonitor measureData, final OnCompleteListener listener) {
        // A null contact saves nothing and also skips the module refresh, the sync and the
        // attachment upload below.
        if (contactPerson == null) {
            return;
        }
        final Account current = getAccount();
        int selfId = current.getId();

        // 保存
        if (contactPerson.getContactPersonID() != null) {// 亲友条目为端帐号
            // A contact linked to this same account is saved as the user's own record; a contact
            // linked to a different account gets a local copy instead.
            if (selfId == contactPerson.getContactPersonID().intValue()) { // 等于我应该跳到我部分
                saveSelfRecord(current, measureData, listener);
            } else { // 本地维护副本
                saveForOtherPerson(current, contactPerson, measureData, listener);
            }
        } else {
            // A contact with neither a linked account ID nor a local id saves nothing, yet the
            // refresh event, sync and attachment upload below still run.
            if (contactPerson.getId() != null) { // 非注册用户，可能存在，可能不存在
                saveForPerson(current, contactPerson, measureData, listener);
            }
        }
        PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);

        // 上传接口
        FetalMonitorModule module = (FetalMonitorModule) DefaultModuleManager.getInstance().createModule(AccountProxy.getInstance().getCurrentAccount(),
                FetalMonitorModule.class.getCanonicalName(), true);

        FetalMonitorRecordController fetalMonitorRecordController = module.getCacheController();

        // The attachment is queued in onPostExecute whatever state the task ends with, and it uses
        // measureData's id, so that id must be non-null by then.
        fetalMonitorRecordController.synchronize(null, null, new TaskListener() {

            @Override
            public void onPostExecute(int state, TaskResult result) {
                super.onPostExecute(state, result);
                UploadClient.getInstance().putAttachment(DeviceType2.FHM, 4115, measureData.getId().intValue(), measureData.getWavAddress(), FetalMonitorCache.class.getCanonicalName());
            }
        });

    }

    /**
     * 为亲友（端帐号）保存一份本地副本。
     */
    private void saveForOtherPerson(final Account current, final ContactPerson contactPerson, final FetalMonitor measureData, OnCompleteListener listener) {

        // The listener is told 11616 before any field is set or flushed.
        if (listener != null) {
            listener.onComplete(11616, null);
        }

        // The record belongs to the contact but is created by and attached to the current account,
        // and it is marked as test-created.
        measureData.setBelongContactPerson(contactPerson);
        measureData.setDataCreateID(current.getId());
        measureData.setTestCreateData(true);
        measureData.setBelongAccount(current);
        measureData.invalidate();

        ((FetalMonitorCache) getModel()).flush(measureData);

        notifyChanged();

        // Only this path rescans the contact persons after flushing; otherwise it matches
        // saveForPerson.
        GeguaDataController.getInstance().scanGaguePersons();// 在存储数据之后，立即刷新，以刷新DB中最新数据。
    }

    /**
     * 为非注册的联系人保存记录。
     */
    private void saveForPerson(final Account current, final ContactPerson contactPerson, final FetalMonitor measureData, OnCompleteListener listener) {

        if (listener != null) {
            listener.onComplete(11616, null);
        }

        measureData.setBelongContactPerson(contactPerson);
        measureData.setDataCreateID(current.getId());
        measureData.setTestCreateData(true);
        measureData.setBelongAccount(current);
        measureData.invalidate();

        ((FetalMonitorCache) getModel()).flush(measureData);

        notifyChanged();
    }

    /**
     * 将自己的测量记录标记为待上传并保存。
     */
    private void saveSelfRecord(final Account current, FetalMonitor measureData, OnCompleteListener listener) {

        FrameworkLog.logDebug("espresso", ">>>#uploadSelfRecord" + measureData.getId() + ",flag:" + measureData.getActionFlag() + "," + measureData.getStateFlag());

        // Unlike the contact paths, this path calls the listener twice: 11615 before the flush and
        // 11611 after notifyChanged.
        if (listener != null) {
            listener.onComplete(11615, null);
        }

        // Action 1001 is the set that FetalMonitorRecordController.createRequestTask packs as
        // records to add, so the next sync uploads this record; owner fields are left unchanged.
        measureData.setActionFlag(1001);

        measureData.invalidate();

        ((FetalMonitorCache) getModel()).flush(measureData);

        notifyChanged();

        if (listener != null) {
            listener.onComplete(11611, null);
        }
    }
}
