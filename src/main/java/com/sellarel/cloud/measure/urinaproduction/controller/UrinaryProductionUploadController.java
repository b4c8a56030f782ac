/*
 * Saves a new urine-production reading locally and then starts a sync. buildProduction turns a
 * text value and a time into a record with action flag 1001. saveMeasure picks the owner from the
 * ContactPerson and routes to one of three save methods. Each sets ownership fields, flushes to
 * the cache and reports codes to the listener. saveMeasure then fires refresh events and
 * synchronizes the cache of the UP module created for the current account.
 */
package com.sellarel.cloud.measure.urinaproduction.controller;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.urinaproduction.UrinaryProductionModule;
import com.sellarel.cloud.measure.urinaproduction.cache.UrinaryProductionCache;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.util.MeasureUidUtil;

/**
 * 上传尿量数据
 */
public class UrinaryProductionUploadController extends DataController {

    public UrinaryProductionUploadController() {
        setAccount(AccountProxy.getInstance().getCurrentAccount());
    }


    @Override
    protected DataCache createModel() {
        return newUrinaryProductionCache();
    }

    protected UrinaryProductionCache newUrinaryProductionCache() {
        UrinaryProductionCache model = new UrinaryProductionCache();
        model.setAccountAttached(getAccount());
        return model;
    }

    /**
     * 数据先入本地库，再上传检测数据
     */
    public void saveMeasure(ContactPerson target, UrinaryProduction data, OnCompleteListener l) {
        // Without an account or a target it returns before any callback, event or sync.
        if (!hasAccount()) {
            return;
        }

        if (target == null) {
            return;
        }

        final Account account = getAccount();
        int ownerid = account.getId();
        // A contact ID equal to the account ID saves the reading as the user's own, any other
        // contact ID as a contact's, and a null contact ID with a local id as a teammate's. If
        // both are null, nothing is saved, yet the events and sync below still run.
        if (target.getContactPersonID() != null) {
            if (ownerid == target.getContactPersonID()) {
                saveForSelf(account, data, l);// 自己的测试数据
            } else {
                saveForContact(account, target, data, l);// 联系人测试数据
            }
        } else if (target.getId() != null) {
            saveForOther(account, target, data, l);// 队友测试数据
        }

        // Fired after the routing in every case, including when no branch saved anything.
        PropertyCenter.getInstance().firePropertyChange(
                "property_cp_detail_refresh",
                null, target.getId());

        PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules",
                null, null);

        //开测量任务，上传测量数据

        Account currentAccount = AccountProxy.getInstance().getCurrentAccount();
        // The module comes from createModule with the current account and true. Its cache
        // controller's sync carries the new record, and the listener only shows a toast in verbose
        // mode.
        UrinaryProductionModule module = (UrinaryProductionModule) DefaultModuleManager
                .getInstance()
                .createModule(currentAccount,
                        UrinaryProductionModule.class.getCanonicalName(), true);
        UrinaryProductionListController listController = module.getCacheController();
        listController.synchronize(null, null, new TaskListener() {
            @Override
            public void onPostExecute(final int resultCode, final TaskResult taskResult) {
                if (FrameworkFlags.verboseMode) {
                    ToastUtil.show(CloudApplication.getInstance().getApplicationContext(), "测量数据上传成功!");
                }

            }
        });

    }

    private void saveForContact(Account account, ContactPerson target, UrinaryProduction data, OnCompleteListener l) {
        if (l != null) {
            // The listener hears 11616 before the record is written, so it cannot rely on the save
            // having happened yet.
            l.onComplete(
                    11616, null);
        }
        data.setBelongContactPerson(target);
        data.setDataCreateID(account.getId());
        // testCreateData is true for records made for someone else and false in saveForSelf.
        data.setTestCreateData(true);

        data.setBelongAccount(account);
        data.invalidate();
        ((UrinaryProductionCache) getModel()).flush(data);
        // Only the contact path rescans the person after saving.
        GeguaDataController.getInstance().scanGaguePersons(target);
    }

    private void saveForOther(Account account, ContactPerson target, UrinaryProduction data, OnCompleteListener l) {
        if (l != null) {
            l.onComplete(
                    11616, null);
        }
        data.setBelongContactPerson(target);
        data.setDataCreateID(account.getId());
        data.setTestCreateData(true);

        data.setBelongAccount(account);
        data.invalidate();
        ((UrinaryProductionCache) getModel()).flush(data);
    }

    /**
     * Self saves report twice: 11615 before the flush and 11611 after notifyChanged.
     */
    public void saveForSelf(Account account, UrinaryProduction data, OnCompleteListener l) {
        if (l != null) {
            l.onComplete(
                    11615, null);
        }
        data.setBelongAccount(account);
        data.setDataCreateID(account.getId());
        data.setTestCreateData(false);

        data.setBelongAccount(account);
        data.invalidate();
        ((UrinaryProductionCache) getModel()).flush(data);

        notifyChanged();
        if (l != null) {
            l.onComplete(
                    11611, null);
        }
    }

    /**
     * cp:尿量数值
     */
    public UrinaryProduction buildProduction(String cp, Long time) {
        UrinaryProduction data = new UrinaryProduction();

        // The UID is derived from the measure time, and the share and delete paths later look
        // records up by it.
        String measureUID = MeasureUidUtil.createMeasureUID(time);

        // cp must be a decimal integer string, or Integer.valueOf throws NumberFormatException.
        data.setUrinaryProduction(Integer.valueOf(cp));
        data.setReadme(null);
        data.setDivider(false);
        data.setMeasureUID(measureUID);
        data.setAbnormal(0);
        data.setStateFlag(1);
        // State 1 with action 1001 matches the code the list controller passes to getSourcePacked
        // for its sync task.
        data.setActionFlag(1001);
        data.setLocation(CloudLocationClient.getInstance().getLastLocation());

        data.invalidate();
        return data;
    }
}
