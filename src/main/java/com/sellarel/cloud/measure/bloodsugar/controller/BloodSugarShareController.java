/*
 * Shares a single blood sugar record chosen by its measure UID. shareMeasurement looks the record
 * up in an account-attached BloodSugarCache. If the network is down it reports a code and stops.
 * If the record has no record id yet, it reports another code and starts a reload of the blood
 * sugar module's cache. Otherwise it stores the record and share settings in TemporaryData and
 * runs a BloodGlucoseSingleShare. The cache is re-attached whenever the account changes, and the
 * result fragment receives this controller so it can query records by UID.
 */
package com.sellarel.cloud.measure.bloodsugar.controller;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarResultFragment;
import com.sellarel.cloud.measure.bloodsugar.cache.BloodSugarCache;
import com.sellarel.cloud.measure.bloodsugar.share.external.BloodGlucoseSingleShare;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;

import java.util.HashMap;

/**
 * 血糖分享中间层
 */
public class BloodSugarShareController extends DataController{

    /**
     * Holds the blood sugar module looked up during the last share attempt that found an unsynced
     * record.
     */
    protected ModuleController<?> moduleController;

    @Override
    protected DataCache createModel() {
        return newBloodSugarCache();
    }

    @Override
    protected Fragment createFragment(int index) {
        // The superclass result is ignored; the fragment built here is returned and wired to this
        // controller.
        super.createFragment(index);
        BloodSugarResultFragment fragment = new BloodSugarResultFragment();
        fragment.setController(this);
        return fragment;
    }

    public BloodSugar queryByMeasureUID(String measureUid) {
        return ((BloodSugarCache) getModel()).queryForMeasureUID(measureUid);
    }

    public BloodSugarShareController() {
        Account account = AccountProxy.getInstance().getCurrentAccount();
        setAccount(account);
    }

    protected BloodSugarCache newBloodSugarCache() {
        BloodSugarCache model = new BloodSugarCache();
        model.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
        return model;
    }

    @Override
    protected void onAccountChanged(Account newAccount) {
        // Re-attaching the cache makes UID lookups run against the new account's records.
        super.onAccountChanged(newAccount);
        ((BloodSugarCache) getModel()).setAccountAttached(newAccount);
    }

    /**
     * 分享单条血糖记录，记录尚未同步时先触发同步
     */
    public void shareMeasurement(final Context context, HashMap<String, BloodSugar> extraData, final OnCompleteListener completedListener) {
        // extraData must hold a record under the BloodSugar class name; only its UID is used, and
        // the record itself is reread from the cache.
        String measureUID = extraData.get(BloodSugar.class.getName()).getMeasureUID();

        final BloodSugar dbTable = ((BloodSugarCache) getModel()).queryForMeasureUID(measureUID);

        // The network check comes first, so 18100 is reported even for a record that is not yet
        // synced.
        if (!NetworkUtils.isNetworkAvailable(context)) {
             completedListener.onComplete(18100, null);
        } else if (dbTable.getRecordID() == null) {
            completedListener.onComplete(18101, null);
            moduleController = DefaultModuleManager.getInstance().getModuleByType(getAccount(), DeviceType2.BS);
            ((CacheController) moduleController.getCacheController()).load(null, null, new TaskListener() {
            });
        } else {
            startShare(context, dbTable);
        }
    }

    private void startShare(final Context context, final BloodSugar dbTable ){
        // The share object receives only the context, so the record, share type 0 and the BS
        // measure type key are placed in TemporaryData before execute runs.
        TemporaryData.save(BloodSugar.class.getName(), dbTable);
        TemporaryData.save("share_type", 0);
        TemporaryData.save("measure_type",DeviceType2.BS.getKey());
        BloodGlucoseSingleShare share = new BloodGlucoseSingleShare(context);
        share.execute();
    }

}
