/*
 * Shares a single blood oxygen measurement and supplies the result fragment. shareRecord re-reads
 * the record by measure UID from this controller's cache, then takes one of three paths. It
 * reports a missing network, or reports that the record has no record id and starts a
 * synchronization of the oxygen module, or hands the record to BloodOxygenSingleShare. The cache's
 * attached account follows account changes.
 */
package com.sellarel.cloud.measure.bloodoxygen.controller;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.bloodoxygen.OxygenResultFragment;
import com.sellarel.cloud.measure.bloodoxygen.cache.BloodOxygenCache;
import com.sellarel.cloud.measure.bloodoxygen.share.external.BloodOxygenSingleShare;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;

/**
 * 血氧检测特有的测量功能 Controller
 */
public class BloodOxygenShareController extends DataController {

    protected ModuleController<?> shareModule;

    @Override
    protected DataCache createModel() {
        return newBloodOxygenCache();
    }

    @Override
    protected Fragment createFragment(int flag) {
        // Flag 4098 yields the result fragment; other flags go to the base class.
        if (flag == 4098) {
            return new OxygenResultFragment();
        }
        return super.createFragment(flag);
    }

    public BloodOxygenShareController() {
        setAccount(AccountProxy.getInstance().getCurrentAccount());
    }

    @Override
    protected void onAccountChanged(Account newAcount) {
        // Keeps the cache bound to the new account, since newBloodOxygenCache creates it without
        // one.
        super.onAccountChanged(newAcount);
        ((BloodOxygenCache) getModel()).setAccountAttached(newAcount);
    }

    protected BloodOxygenCache newBloodOxygenCache() {
        return new BloodOxygenCache();
    }

    /**
     * 查询表针的记录
     */
    public BloodOxygen queryByMeasureUID(String aUID) {
        return ((BloodOxygenCache) getModel()).queryForMeasureUID(aUID);
    }

    /**
     * 分享检测数据
     */
    public void shareRecord(Context context, BloodOxygen target,
                            final OnCompleteListener listener) {

        // The cached copy is used instead of the argument, so its record id reflects what was last
        // stored.
        BloodOxygen uiTarget = queryByMeasureUID(target.getMeasureUID());

        if (!NetworkUtils.isNetworkAvailable(context)) {
            listener.onComplete(18100, null);
        } else if (uiTarget.getRecordID() == null) {
            listener.onComplete(18101, null);
            shareModule = DefaultModuleManager.getInstance()
                    .getModuleByType(getAccount(), DeviceType2.OXY);
            ((CacheController) shareModule.getCacheController()).synchronize(null, null,
                    new TaskListener() {
                    });
        } else {
            shareSingle(context, uiTarget);
        }
    }

    // 单次测量数据的分享
    private void shareSingle(Context context, BloodOxygen mOxygen) {
        // The record and the share and measure type keys are saved to TemporaryData before the
        // share starts. share_type is 0 here, while the trend fragment uses 3 for curve shares.
        TemporaryData.save(BloodOxygen.class.getName(), mOxygen);
        TemporaryData.save("share_type", 0);
        TemporaryData.save("measure_type", DeviceType2.OXY.getKey());
        new BloodOxygenSingleShare(context).execute();
    }

}
