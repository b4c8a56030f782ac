/*
 * Creates new Extraneal records and saves them for the right owner. createRecord fills a record
 * with the entered values, marks it with state 1 and action 1001, and stamps location and measure
 * UID. saveMeasure then routes on the contact person: the logged-in user, another person with a
 * contact-person ID, or a local contact with only an ID. After any of these it fires the refresh
 * properties, posts ExtranealChangedEvent and starts a module sync. The save helpers report
 * listener codes before, and in the self case also after, flushing the record into this
 * controller's cache.
 */
package com.sellarel.cloud.measure.extraneal.controller;

import com.sellarel.CloudApplication;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.extraneal.ExtranealModule;
import com.sellarel.cloud.measure.extraneal.bean.ExtranealChangedEvent;
import com.sellarel.cloud.measure.extraneal.cache.ExtranealCache;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Extraneal;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.util.MeasureUidUtil;

import org.greenrobot.eventbus.EventBus;

public class ExtranealSaveController extends DataController {

    @Override
    protected DataCache createModel() {
        return newExtranealCache();
    }

    protected ExtranealCache newExtranealCache() {
        ExtranealCache cache = new ExtranealCache();
        cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
        return cache;
    }

    /**
     * dosage is stored as store time, pdTimes as the Extraneal type, inflow as inject and outflow
     * as drainage; the location is read at creation time, not at save time.
     */
    public Extraneal createRecord(Long uid, String now, int pdTimes, int inflow, double dosage, int outflow) {
        Extraneal record = new Extraneal();
        record.setMeasureUID(MeasureUidUtil.createMeasureUID(uid));
        record.setStoreTime(dosage);
        record.setInTime(now);
        record.setExtranealType(pdTimes);
        record.setBelongAccount(AccountProxy.getInstance().getCurrentAccount());
        record.setInject(inflow);
        record.setDrainage(outflow);
        record.setStateFlag(1);
        record.setActionFlag(1001);
        record.setLocation(CloudLocationClient.getInstance().getLocation());
        // invalidate is called after all setters, as the save helpers do again after changing
        // ownership.
        record.invalidate();
        return record;
    }

    public void saveMeasure(final ContactPerson contactPerson, final Extraneal record, final OnCompleteListener listener) {
        // Without an account or a contact person the method returns before notifying the listener
        // or syncing.
        if (!hasAccount()) {
            return;
        }
        if (contactPerson == null) {
            return;
        }
        Account belongAccount = getAccount();
        int accountId = belongAccount.getId();
        // 本人测量
        if (contactPerson.getContactPersonID() != null) {
            // The Integer ID is unboxed for the comparison: account 42 with contact-person ID 42
            // takes saveForAccount, any other value takes saveForPerson.
            if (accountId == contactPerson.getContactPersonID()) {
                saveForAccount(belongAccount, record, listener);
            } else {
                // 为别人测量
                saveForPerson(belongAccount, contactPerson, record, listener);
            }
        } else if (contactPerson.getId() != null) {
            // 为联系人测量。
            saveWithoutScan(belongAccount, contactPerson, record, listener);
        }
        // These notifications and the sync run after whichever branch was taken.
        PropertyCenter.getInstance().firePropertyChange("property_cp_detail_refresh", null, contactPerson.getId());
        PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
        EventBus.getDefault().post(new ExtranealChangedEvent());
        // The module is looked up for the account that AccountProxy currently holds, not through
        // getAccount.
        Account account = AccountProxy.getInstance().getCurrentAccount();
        ((ExtranealModule) DefaultModuleManager.getInstance().createModule(account, ExtranealModule.class.getCanonicalName(), true)).getCacheController()
                .synchronize(null, null, new TaskListener() {

                    @Override
                    public void onPostExecute(int state, TaskResult result) {
                        // Neither state nor result is examined; the toast appears on completion
                        // only in verbose mode.
                        if (FrameworkFlags.verboseMode) {
                            ToastUtil.show(CloudApplication.getInstance().getApplicationContext(), "测量数据上传成功!");
                        }
                    }
                });
    }

    /**
     * Reports 11616 before the flush, ties the record to the contact person with the login account
     * as creator and testCreateData true, and after flushing scans the contact's gauge persons; it
     * differs from saveWithoutScan only by that scan.
     */
    private void saveForPerson(Account loginAccount, ContactPerson cp, Extraneal pdRecord, final OnCompleteListener listener) {

        // 你替我们测量

        if (listener != null) {
            listener.onComplete(11616, null);
        }

        pdRecord.setBelongContactPerson(cp);
        pdRecord.setDataCreateID(loginAccount.getId());
        pdRecord.setTestCreateData(true);
        pdRecord.setBelongAccount(loginAccount);
        pdRecord.invalidate();
        ExtranealCache pdCache = (ExtranealCache) getModel();
        pdCache.flush(pdRecord);
        GeguaDataController.getInstance().scanGaguePersons(cp);
    }

    /**
     * Runs the same steps as saveForPerson and stops after the flush, with no gauge scan for a
     * contact that has no contact-person ID.
     */
    private void saveWithoutScan(Account loginAccount, ContactPerson cp, Extraneal pdRecord, final OnCompleteListener listener) {

        // 你替我们测量

        if (listener != null) {
            listener.onComplete(11616, null);
        }

        pdRecord.setBelongContactPerson(cp);
        pdRecord.setDataCreateID(loginAccount.getId());
        pdRecord.setTestCreateData(true);
        pdRecord.setBelongAccount(loginAccount);
        pdRecord.invalidate();
        ExtranealCache pdCache = (ExtranealCache) getModel();
        pdCache.flush(pdRecord);
    }

    /**
     * This is public and also called directly; the listener gets 11615 before the flush and 11611
     * after both the flush and notifyChanged.
     */
    public void saveForAccount(Account belongAccount, Extraneal pdRecord, final OnCompleteListener listener) {
        if (listener != null) {
            listener.onComplete(11615, null);
        }

        // 为本人测量
        pdRecord.setBelongAccount(belongAccount);
        // 数据录入者，在这里需要绑定对应的ID。
        pdRecord.setDataCreateID(belongAccount.getId());
        // false separates self-entered data from records entered for someone else, which set true.
        pdRecord.setTestCreateData(false);
        pdRecord.setBelongAccount(belongAccount);
        pdRecord.invalidate();
        ExtranealCache pdCache = (ExtranealCache) getModel();
        pdCache.flush(pdRecord);
        // Only the self-save path calls notifyChanged; the other two paths only flush.
        notifyChanged();

        if (listener != null) {
            listener.onComplete(11611, null);
        }
    }

}
