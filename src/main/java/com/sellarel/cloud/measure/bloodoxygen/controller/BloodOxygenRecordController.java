/*
 * Creates and stores new blood oxygen measurements for the current account. buildRecord turns raw
 * readings into a BloodOxygen flagged as a new record. saveRecord uses the contact person to
 * decide whether the record belongs to the account holder, a contact with a contact id, or a
 * contact with only a local id. It then writes the record through the cache, fires refresh events,
 * and starts a synchronization through the oxygen module's history controller. The account is
 * taken when the controller is constructed and attached to the cache it creates.
 */
package com.sellarel.cloud.measure.bloodoxygen.controller;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.bloodoxygen.BloodOxygenModule;
import com.sellarel.cloud.measure.bloodoxygen.cache.BloodOxygenCache;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.util.MeasureUidUtil;

public class BloodOxygenRecordController extends DataController {

    @Override
    protected DataCache createModel() {
        return newBloodOxygenCache();
    }

    public BloodOxygenRecordController() {
        setAccount(AccountProxy.getInstance().getCurrentAccount());
    }

    protected BloodOxygenCache newBloodOxygenCache() {
        BloodOxygenCache model = new BloodOxygenCache();
        // The cache is bound to whatever getAccount returns when it is created.
        model.setAccountAttached(getAccount());
        return model;
    }


    /**
     * 由上一步产生的数据，生成实体。
     *
     * @param source     来源
     * @param oxygen     血氧
     * @param readme     备注
     * @param divider    属于分割线
     * @param measureUid 测量时间，默认为当前时间
     */
    public BloodOxygen buildRecord(String source, int oxygen, int rate,
                                   String readme, boolean divider, Long measureUid) {
        BloodOxygen record = new BloodOxygen();
        record.setReadme(readme);
        record.setDivider(divider);
        record.setSource(source);
        // A supplied measureUid value seeds the UID; null falls back to createMeasureUID with no
        // argument.
        record.setMeasureUID((measureUid == null ? MeasureUidUtil.createMeasureUID() : MeasureUidUtil.createMeasureUID(measureUid)));
        record.setOxygen(oxygen);
        record.setRate(rate);
        // State flag 1 and action flag 1001 mark the record as a pending addition.
        // BloodOxygenHistoryController packs this code as added during synchronization.
        record.setStateFlag(1);
        record.setActionFlag(1001);
        record.setLocation(CloudLocationClient.getInstance().getLocation());

        record.invalidate();
        return record;
    }

    /**
     * 保存测量记录
     */
    public void saveRecord(ContactPerson person, BloodOxygen oxygen, OnCompleteListener listener) {

        // Without an account or a person, nothing is saved, no events fire and no sync starts.
        if (!hasAccount()) {
            return;
        }

        if (person == null) {
            return;
        }

        Account account = getAccount();
        int ownerId = account.getId();

        // A contactPersonID equal to the account id means the account holder, and any other
        // contactPersonID means a contact. With no contactPersonID, a local id means a contact
        // stored only on this device. With neither id, nothing is written, yet the refresh events
        // and synchronization below still run.
        if (person.getContactPersonID() != null) {
            if (ownerId == person.getContactPersonID()) {
                saveOwnRecord(account, oxygen, listener);
            } else {
                saveContactRecord(account, person, oxygen, listener);
            }
        } else if (person.getId() != null) {
            saveContactRecordLocal(account, person, oxygen, listener);
        }

        // 刷新我的模块
        PropertyCenter.getInstance().firePropertyChange(
                "property_refresh_my_modules", null, null);

        // 刷新contactPerson详情
        PropertyCenter.getInstance().firePropertyChange(
                "property_cp_detail_refresh", null, person.getId());

        /**
         * 上传本地数据到云端
         */
        Account mAccount = AccountProxy.getInstance().getCurrentAccount();
        // Synchronization goes through the module's history controller, so the new record, flagged
        // 1001, is uploaded with other pending changes. The toast shows only in verbose mode.
        BloodOxygenModule mModule = (BloodOxygenModule) DefaultModuleManager
                .getInstance().createModule(mAccount,
                        BloodOxygenModule.class.getCanonicalName(), true);
        BloodOxygenHistoryController mController = mModule
                .getCacheController();
        mController.synchronize(null, null, new TaskListener() {

            @Override
            public void onPostExecute(int what, TaskResult result) {
                if (FrameworkFlags.verboseMode) {
                    ToastUtil.show(
                            CloudApplication.getInstance().getApplicationContext(),
                            "上传成功");
                }
            }
        });
    }

    private void saveOwnRecord(Account account, BloodOxygen oxygen, OnCompleteListener listener) {

        // The listener gets one code before writing and another after. Of the three save paths,
        // only this one calls notifyChanged.
        if (listener != null) {
            listener.onComplete(11615, null);
        }

        oxygen.setBelongAccount(account);
        oxygen.setDataCreateID(account.getId());
        oxygen.setTestCreateData(false);
        oxygen.invalidate();
        ((BloodOxygenCache) getModel()).flush(oxygen);
        notifyChanged();

        if (listener != null) {
            listener.onComplete(11611, null);
        }
    }

    private void saveContactRecord(Account account, ContactPerson person,
                                   BloodOxygen oxygen, OnCompleteListener listener) {

        if (listener != null) {
            listener.onComplete(11616, null);
        }

        oxygen.setBelongContactPerson(person);
        oxygen.setDataCreateID(account.getId());
        oxygen.setTestCreateData(true);
        oxygen.setBelongAccount(account);
        oxygen.invalidate();
        ((BloodOxygenCache) getModel()).flush(oxygen);

        // After saving for a contact with a contact id, that person is passed to
        // GeguaDataController.scanGaguePersons.
        GeguaDataController.getInstance().scanGaguePersons(person);

    }

    private void saveContactRecordLocal(Account account, ContactPerson person,
                                        BloodOxygen oxygen, OnCompleteListener listener) {
        // Writes the record like saveContactRecord but does not call scanGaguePersons.
        if (listener != null) {
            listener.onComplete(11616, null);
        }
        oxygen.setBelongContactPerson(person);
        oxygen.setDataCreateID(account.getId());
        oxygen.setTestCreateData(true);
        oxygen.setBelongAccount(account);
        oxygen.invalidate();
        ((BloodOxygenCache) getModel()).flush(oxygen);
    }
}
