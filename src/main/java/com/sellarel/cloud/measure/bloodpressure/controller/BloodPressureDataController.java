/*
 * Builds blood pressure records from device readings and saves them to a BloodPressureCache tied
 * to an account. saveContactRecord routes a reading by comparing the account id with the contact's
 * ContactPersonID. A match goes to saveOwnRecord, a different id goes to saveRecordForContact, and
 * a contact with only an id goes to saveRecordForOther. Each save path calls the listener first,
 * then sets the ownership fields and flushes to the cache from getModel. After routing, two
 * refresh events fire and the module's BloodPressureRecordController starts a synchronization.
 */
package com.sellarel.cloud.measure.bloodpressure.controller;

import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.bloodpressure.BloodPressureModule;
import com.sellarel.cloud.measure.bloodpressure.BloodPressureResultFragment2;
import com.sellarel.cloud.measure.bloodpressure.cache.BloodPressureCache;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.util.MeasureUidUtil;

/**
 * 对血压数据访问时抽象的一个接口：创建数据，保存数据。
 */
public class BloodPressureDataController extends DataController {


    public BloodPressureDataController() {
        setAccount(AccountProxy.getInstance().getCurrentAccount());
    }

    @Override
    protected DataCache createModel() {
        return newBloodPressureCache();
    }

    @Override
    protected Fragment createFragment(int tag) {
        return new BloodPressureResultFragment2();
    }

    /**
     * The account that is current when the cache is built is attached to it at creation.
     */
    protected BloodPressureCache newBloodPressureCache() {
        BloodPressureCache cache = new BloodPressureCache();
        cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
        return cache;
    }


    /**
     * 供咕嘎盒子测量的结果用来保存数据，有可能是个人数据，也有可能是联系人数据，需要判断
     *
     * @param configuration 需要联系人的详细信息
     * @param pressure      需要保存的血压数据
     */
    public void saveContactRecord(final ContactPerson configuration, BloodPressure pressure, OnCompleteListener listener) {

        // Both guards return without calling the listener, so a caller gets no callback when there
        // is no account or no contact.
        if (!hasAccount()) {
            return;
        }
        if (configuration == null) {
            return;
        }

        Account tempAccount = getAccount();
        int sourceId = tempAccount.getId();
        // ContactPersonID is checked before id. If it equals the account id (for example, both are
        // 42), the reading is saved as the user's own. Any other non-null value saves it for that
        // contact. If ContactPersonID and id are both null, nothing is saved, but the events and
        // sync below still run.
        if (configuration.getContactPersonID() != null) {
            if (sourceId == configuration.getContactPersonID()) {
                saveOwnRecord(tempAccount, pressure, listener);
            } else {
                saveRecordForContact(tempAccount, configuration, pressure, listener);
            }
        } else if (configuration.getId() != null) {
            saveRecordForOther(tempAccount, configuration, pressure, listener);
        }
        PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
        // The second event carries the contact id as its new value.
        PropertyCenter.getInstance().firePropertyChange("property_cp_detail_refresh", null, configuration.getId());

        Account account = AccountProxy.getInstance().getCurrentAccount();
        // The module comes from createModule for the current account, and its record controller
        // synchronizes. The sync listener only shows a toast when verbose mode is on.
        BloodPressureModule module = (BloodPressureModule) DefaultModuleManager.getInstance().createModule(account, BloodPressureModule.class.getCanonicalName(), true);
        BloodPressureRecordController controller = module.getCacheController();
        controller.synchronize(null, null, new TaskListener() {
            @Override
            public void onPostExecute(int id, TaskResult result) {
                if (FrameworkFlags.verboseMode) {
                    ToastUtil.show(
                            CloudApplication.getInstance().getApplicationContext(),
                            "测量数据上传成功!");
                }
            }
        });
    }

    private void saveRecordForContact(Account account, ContactPerson personalInfo,
                                      BloodPressure pressure, OnCompleteListener listener) {

        // The listener gets 11616 before the record is written.
        if (listener != null) {
            listener.onComplete(11616, null);
        }
        // The account is kept as owner and creator, but the record is tagged with the contact and
        // marked test-created true, unlike in saveOwnRecord.
        pressure.setBelongContactPerson(personalInfo);
        pressure.setDataCreateID(account.getId());
        pressure.setTestCreateData(true);
        pressure.setBelongAccount(account);
        pressure.invalidate();
        ((BloodPressureCache) getModel()).flush(pressure);
        // Only this path, and not saveRecordForOther, passes the contact to scanGaguePersons after
        // the flush.
        GeguaDataController.getInstance().scanGaguePersons(personalInfo);
    }

    /**
     * Runs the same steps as saveRecordForContact but without the scanGaguePersons call. It is
     * reached when the contact has an id but no ContactPersonID.
     */
    private void saveRecordForOther(Account account, ContactPerson personalInfo, BloodPressure pressure, OnCompleteListener listener) {

        if (listener != null) {
            listener.onComplete(11616, null);
        }
        pressure.setBelongContactPerson(personalInfo);
        pressure.setDataCreateID(account.getId());
        pressure.setTestCreateData(true);
        pressure.setBelongAccount(account);
        pressure.invalidate();
        ((BloodPressureCache) getModel()).flush(pressure);
    }

    /**
     * Reports 11615 to the listener, where the contact paths report 11616. It then stores the
     * reading as the account's own, with state flag 1 and test-created false.
     */
    public void saveOwnRecord(Account account, BloodPressure pressure,
                              OnCompleteListener listener) {
        if (listener != null) {
            listener.onComplete(11615, null);
        }
        pressure.setBelongAccount(account);
        pressure.setDataCreateID(account.getId());
        pressure.setStateFlag(1);
        pressure.setTestCreateData(false);
        pressure.invalidate();
        ((BloodPressureCache) getModel()).flush(pressure);
        // Only the own-record path calls notifyChanged; the contact paths end after the flush.
        notifyChanged();
    }

    /**
     * Builds an unsaved record. High and low are rounded to whole numbers, so 120.5 becomes 121
     * and 79.4 becomes 79. mac is stored as the source, and the measure UID is derived from cause.
     * Action flag 1001 is the value that BloodPressureRecordController.createRequestTask packs as
     * imported.
     */
    public BloodPressure createRecord(String mac, float high, float low, int ride,
                                      Long cause, Integer source) {
        BloodPressure pressure = new BloodPressure();
        pressure.setHigh(Math.round(high));
        pressure.setLow(Math.round(low));
        pressure.setDivider(false);
        pressure.setSource(mac);
        pressure.setMeasureUID(MeasureUidUtil.createMeasureUID(cause));
        pressure.setRate(ride);
        pressure
                .setStateFlag(1);
        pressure.setActionFlag(1001);
        pressure.setLocation(CloudLocationClient.getInstance()
                .getLocation());
        pressure.setValueType(source);
        pressure.invalidate();
        return pressure;
    }
}
