/*
 * Serves the single-record detail and its sharing from an EarTemperatureCache bound to the current
 * account. shareMeasure reads the record again from the cache by measure UID and reports 18100
 * when there is no network. It reports 18101 and starts a BBT cache sync when the record has no
 * record ID. Otherwise it puts the record and share settings into TemporaryData and runs
 * EarTemperatureSingleShare.
 */
package com.sellarel.cloud.measure.basebodytemperature.controller;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.basebodytemperature.EarTemperatureDetailFragment;
import com.sellarel.cloud.measure.eartemperature.cache.EarTemperatureCache;
import com.sellarel.cloud.measure.eartemperature.share.external.EarTemperatureSingleShare;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;

import java.util.HashMap;

public class BodyTemperatureShareController extends DataController {

    /**
     * Assigned only when shareMeasure has to start a sync.
     */
    protected ModuleController<?> moduleController;


    public BodyTemperatureShareController() {
        setAccount(AccountProxy.getInstance().getCurrentAccount());
    }

    @Override
    protected DataCache createModel() {
        return newEarTemperatureCache();
    }

    @Override
    protected Fragment createFragment(int fragmentID) {
        // The base result is discarded; every fragment id gives the detail fragment.
        super.createFragment(fragmentID);
        return new EarTemperatureDetailFragment();
    }

    /**
     * 创建Cache
     */
    protected EarTemperatureCache newEarTemperatureCache() {
        return new EarTemperatureCache();
    }

    @Override
    protected void onAccountChanged(Account account) {
        super.onAccountChanged(account);
        // The cast relies on createModel having built an EarTemperatureCache.
        EarTemperatureCache model = (EarTemperatureCache) getModel();
        model.setAccountAttached(account);
    }

    /**
     * 根据MeasureUUID向数据库查询对象
     */
    public EarTemperature getByMeasureUID(String measureUID) {
        EarTemperatureCache cache = ((EarTemperatureCache) getModel());
        return cache.queryForMeasureUID(measureUID);
    }

    public void shareMeasure(final Context context,
                             HashMap<String, EarTemperature> maps, final OnCompleteListener listener) {

        // maps must hold an entry under the EarTemperature class name; only its UID is used, and
        // the stored copy is what gets checked and shared.
        EarTemperature temperature = getByMeasureUID(maps.get(EarTemperature.class.getName()).getMeasureUID());
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // listener must not be null, since every branch except the last one calls it.
            listener.onComplete(18100, null);
        } else if (temperature.getRecordID() == null) {
            // With no record ID the listener gets 18101 and a BBT cache sync is started; nothing
            // is shared, so the user shares again once the record is synced.
            listener.onComplete(18101, null);
            moduleController = MeasureFactory.getModuleByType(DeviceType2.BBT);
            CacheController cacheController = (CacheController) moduleController.getCacheController();
            // The sync result is not handled; the empty TaskListener ignores it.
            cacheController.synchronize(null, null, new TaskListener() {
            });

        } else {
            startShare(context, temperature);
        }
    }

    private void startShare(final Context context, EarTemperature temperature) {
        // The record, share type 0 and the BBT measure type are stored in TemporaryData before the
        // share runs.
        TemporaryData.save(EarTemperature.class.getName(), temperature);
        TemporaryData.save("share_type", 0);
        TemporaryData.save("measure_type", DeviceType2.BBT.getKey());
        EarTemperatureSingleShare bloodPressureShare = new EarTemperatureSingleShare(context);
        bloodPressureShare.execute();
    }

}
