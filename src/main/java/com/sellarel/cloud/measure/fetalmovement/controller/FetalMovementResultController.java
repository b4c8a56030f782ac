/*
 * Handles the result page after a measurement: discarding a record before a retest and saving the
 * result for the signed-in user or a contact. saveResult picks a branch. A contact person ID equal
 * to the account ID goes to uploadSelfRecord, which sets action 1001. Any other contact person ID
 * goes to saveToContact, and a contact with no person ID but a local id goes to saveContactRecord.
 * After any branch, including when none matches, it fires a module refresh and makes the
 * fetal-movement module's record controller synchronize, which sends records marked 1001 or 1201.
 */
package com.sellarel.cloud.measure.fetalmovement.controller;

import android.support.v4.app.Fragment;

import com.sellarel.cloud.uselog.UseLogList;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.fetalmovement.FetalMovementModule;
import com.sellarel.cloud.measure.fetalmovement.FetalMovementResultFragment;
import com.sellarel.cloud.measure.fetalmovement.cache.FetalMovementCache;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;

public class FetalMovementResultController extends DataController {

    public FetalMovementResultController() {
        super();
        setAccount(AccountProxy.getInstance().getCurrentAccount());
    }

    @Override
    protected DataCache createModel() {
        return newFetalMovementCache();
    }

    @Override
    protected Fragment createFragment(int pageFlag) {
        switch (pageFlag) {
            case 4100:
                return new FetalMovementResultFragment();
        }
        return super.createFragment(pageFlag);
    }

    protected FetalMovementCache newFetalMovementCache() {
        FetalMovementCache fetalMovementCache = new FetalMovementCache();
        fetalMovementCache.setAccountAttached(AccountProxy.getInstance()
                .getCurrentAccount());
        return fetalMovementCache;
    }

    /**
     * 删除这条胎动的数据。<br>
     * 使用场景:
     * 1、胎动重测：如果选择放弃上传原先的数据
     */
    public void deleteMovement(FetalMovement fetalMovement) {
        if (fetalMovement != null) {
            FrameworkLog.logDebug("espresso", ">>>deleteItem： " + fetalMovement.getId());
            // The stored copy is found by UID, then marked with action 1201 and flushed, so it is
            // deleted on the next sync instead of being removed here.
            FetalMovement existData = ((FetalMovementCache) getModel())
                    .queryForMeasureUID(fetalMovement
                            .getMeasureUID());
            if (existData != null) {
                existData.setStateFlag(1);
                existData.setActionFlag(1201);
                existData.invalidate();
                ((FetalMovementCache) getModel()).flush(existData);
                PropertyCenter.getInstance().firePropertyChange("property_refresh_uselog_event", fetalMovement.getId(), 8);
                new UseLogList()
                .delete(UseLogList.query(AccountProxy.getInstance().getCurrentAccount().getId(), existData.getId(), 8));

                PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
                FrameworkLog.logDebug("espresso", ">>>#胎动重测，删除原先数据");
            } else {
                FrameworkLog.logError("espresso", ">>>#胎动重测，未找到原先数据");
            }
        } else {
            FrameworkLog.logError("espresso", ">>>不正常的情况，在结果页肯定会有从测量页面传过来的对象");
        }
    }

    /**
     * 保存本次测量数据到指定对象
     */
    public void saveResult(ContactPerson contact, FetalMovement saveData, final OnCompleteListener listener) {

        // A null contact returns before any event or synchronisation.
        if (contact == null) {
            return;
        }
        Account account = getAccount();
        // The controller's account must be non-null here.
        int accountId = account.getId();

        if (contact.getContactPersonID() != null) {
            if (accountId == contact.getContactPersonID().intValue()) {// 进行自己数据的处理
                uploadSelfRecord(account, saveData, listener);
            } else {
                saveToContact(account, contact, saveData, listener);
            }
        } else if (contact.getId() != null) {
            saveContactRecord(account, contact, saveData, listener);
        }
        PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
        FetalMovementModule fetalMovementModule = (FetalMovementModule) DefaultModuleManager.getInstance().createModule(AccountProxy.getInstance().getCurrentAccount(), FetalMovementModule.class.getCanonicalName(), true);
        FetalMovementRecordController fetalMovementRecordController = fetalMovementModule.getCacheController();
        // Synchronisation starts with null range arguments and no listener, so its outcome is not
        // reported back to this caller.
        fetalMovementRecordController.synchronize(null,null,null);

    }

    /**
     * 保存数据到联系人上。<br>
     */
    private void saveToContact(Account account,
                               ContactPerson contact, FetalMovement saveData,
                               final OnCompleteListener listener) {

        // The listener gets 11616 before the record is flushed, so completion is reported ahead of
        // the save.
        if (listener != null) {
            /**
             * 回调了，就代表本次任务完成了
             */
            listener.onComplete(
                    11616, null);
        }

        saveData.setBelongContactPerson(contact);
        saveData.setDataCreateID(account.getId());
        saveData.setTestCreateData(true);
        saveData.setBelongAccount(account);
        saveData.invalidate();
        ((FetalMovementCache) getModel()).flush(saveData);
        notifyChanged();
        // This is the only difference from saveContactRecord: after saving, contact persons are
        // rescanned.
        GeguaDataController.getInstance().scanGaguePersons();
    }

    /**
     * 保存测试结果到本地服务用户的联系人信息
     */
    private void saveContactRecord(Account account,
                                   ContactPerson contact,
                                   FetalMovement saveData, final OnCompleteListener listener) {

        if (listener != null) {
            /**
             * 回调了，就代表本次任务完成了
             */
            listener.onComplete(
                    11616, null);
        }

        saveData.setBelongContactPerson(contact);
        saveData.setDataCreateID(account.getId());
        saveData.setTestCreateData(true);
        saveData.setBelongAccount(account);
        saveData.invalidate();
        ((FetalMovementCache) getModel()).flush(saveData);
        notifyChanged();
    }

    /**
     * 上传自己的测量数据到服务器，这里的自己是当前登陆账号
     */
    private void uploadSelfRecord(Account account, FetalMovement saveData,
                                  final OnCompleteListener listener) {
        FrameworkLog.logDebug(
                "espresso",
                ">>>#uploadSelfRecord" + saveData.getId() + ",flag:" + saveData.getActionFlag() + "," + saveData.getStateFlag());

        // The listener is called twice here: 11615 before the flush and 11611 after notifyChanged.
        if (listener != null) {
            /**
             * 回调了，就代表本次任务完成了
             */
            listener.onComplete(11615,
                    null);
        }
        // Only the action flag changes to 1001, the code the record controller packs as an add
        // item; the state flag is left as it was.
        saveData.setActionFlag(1001);
        saveData.invalidate();
        ((FetalMovementCache) getModel()).flush(saveData);
        notifyChanged();
        if (listener != null) {
            listener.onComplete(11611,
                    null);
        }
    }

}
