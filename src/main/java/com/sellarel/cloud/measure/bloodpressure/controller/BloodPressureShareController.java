/*
 * Looks up stored blood pressure records by measure UID and shares one once it has a RecordID.
 * shareRecord checks the network first and then the record's RecordID. Without a connection, or
 * without a RecordID, it only reports a code to the listener; in the second case it also starts a
 * sync through the account's BP module. Otherwise shareSingle hands the record to
 * BloodPressureSingleShare through TemporaryData.
 */
package com.sellarel.cloud.measure.bloodpressure.controller;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.bloodpressure.BloodPressureResultFragment;
import com.sellarel.cloud.measure.bloodpressure.cache.BloodPressureCache;
import com.sellarel.cloud.measure.bloodpressure.share.external.BloodPressureSingleShare;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;

import java.util.HashMap;

public class BloodPressureShareController extends DataController {

    /**
     * Holds the module last looked up by shareRecord. It stays null until a share meets a record
     * without a RecordID.
     */
    protected ModuleController<?> module;


    public BloodPressureShareController() {
        setAccount(AccountProxy.getInstance().getCurrentAccount());
    }

    @Override
    protected DataCache createModel() {
        return newBloodPressureCache();
    }

    @Override
    protected Fragment createFragment(int tag) {
        super.createFragment(tag);
        return new BloodPressureResultFragment();
    }

    /**
     * Unlike BloodPressureDataController, this cache is created without an account; one is
     * attached only in onAccountChanged.
     */
    protected BloodPressureCache newBloodPressureCache() {
        return new BloodPressureCache();
    }


    @Override
    protected void onAccountChanged(Account value) {
        super.onAccountChanged(value);
        ((BloodPressureCache) getModel()).setAccountAttached(value);
    }

    public BloodPressure findByMeasureUID(String measureUid) {
        BloodPressureCache cache = (BloodPressureCache) getModel();
        return cache.queryForMeasureUID(measureUid);
    }

    /**
     * The map must hold the record under BloodPressure's class name. That record is replaced by
     * the stored copy with the same measure UID before any check is made. The listener gets 18100
     * when there is no network, or 18101 when the record has no RecordID yet. In the 18101 case a
     * sync starts with an empty listener and nothing is shared.
     */
    public void shareRecord(Context context, HashMap<String, BloodPressure> map,
                            final OnCompleteListener listener) {
        BloodPressure record = map.get(BloodPressure.class.getName());
        record = findByMeasureUID(record.getMeasureUID());
        if (!NetworkUtils.isConnected(context)) {
            listener.onComplete(18100, null);
        } else {
            if (record.getRecordID() == null) {
                // 数据尚未上传，先进行同步
                listener.onComplete(18101, null);
                module = DefaultModuleManager.getInstance()
                        .getModuleByType(getAccount(), DeviceType2.BP);
                CacheController moduleController = (CacheController) module
                        .getCacheController();
                moduleController.synchronize(null, null, new TaskListener() {
                });
                return;
            } else {
                shareSingle(context, record);
            }
        }
    }


    /**
     * 分享测量的数据
     */
    public void shareSingle(Context context, BloodPressure record) {
        // The record, share type 0 and the BP device key are saved to TemporaryData before the
        // share handler is built and executed.
        TemporaryData.save(BloodPressure.class.getName(), record);
        TemporaryData.save("share_type", 0);
        TemporaryData.save("measure_type", DeviceType2.BP.getKey());
        BloodPressureSingleShare shareHandler = new BloodPressureSingleShare(
                context);
        shareHandler.execute();
    }
}
