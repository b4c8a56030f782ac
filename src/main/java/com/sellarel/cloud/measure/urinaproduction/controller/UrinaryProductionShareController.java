/*
 * Shares one urine-production record chosen by measure UID. share first checks the network and
 * then whether the record has a server ID. An offline device or a record not yet uploaded only
 * reports a code to the listener; the second case also starts a sync of the UP module's cache. An
 * uploaded record is stored in TemporaryData under fixed keys and handed to UpSingleShare.
 */
package com.sellarel.cloud.measure.urinaproduction.controller;

import android.content.Context;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.urinaproduction.cache.UrinaryProductionCache;
import com.sellarel.cloud.measure.urinaproduction.share.external.UpSingleShare;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;

import java.util.HashMap;

/**
 * 尿量数据分享的功能操作类
 */
public class UrinaryProductionShareController extends DataController {
    /**
     * Set only when a sync is needed, and kept after share returns.
     */
    private ModuleController shareModule;

    @Override
    protected DataCache createModel() {
        return newUrinaryProductionCache();
    }

    public UrinaryProductionShareController() {
        setAccount(AccountProxy.getInstance().getCurrentAccount());
    }

    protected UrinaryProductionCache newUrinaryProductionCache() {
        UrinaryProductionCache model = new UrinaryProductionCache();
        model.setAccountAttached(AccountProxy.getInstance()
                .getCurrentAccount());
        return model;
    }

    public UrinaryProduction queryByMeasureUID(String measureUID) {
        return ((UrinaryProductionCache) getModel())
                .queryForMeasureUID(measureUID);
    }

    /**
     * 分享尿量数据
     */
    public void share(Context context, HashMap<String, UrinaryProduction> params, final OnCompleteListener l) {
        // params must map the UrinaryProduction class name to a record with a UID. The record is
        // re-read from the cache, so a UID missing there leaves product null and getRecordID
        // throws once the device is online.
        String measureUID = params.get(UrinaryProduction.class.getName()).getMeasureUID();
        UrinaryProduction product = ((UrinaryProductionCache) getModel()).queryForMeasureUID(measureUID);

        // l must be non-null, because two of the three branches call it.
        if (!NetworkUtils.isConnected(context)) {
            // 网络断开，直接告知用户网络不给力。
            l.onComplete(18100, null);
        } else if (product.getRecordID() == null) {
            // recordId为空，说明尚未上传成功。
            l.onComplete(18101, null);
            // 执行尿量上传任务
            shareModule = DefaultModuleManager.getInstance().getModuleByType(
                    getAccount(), DeviceType2.UP);
            ((CacheController) shareModule.getCacheController()).synchronize(null, null,
                    new TaskListener() {
                    });
        } else {
            shareSingle(context, product);

        }
    }

    /**
     * 分享到外部
     */
    private void shareSingle(Context context, UrinaryProduction target) {
        TemporaryData.save(UrinaryProduction.class.getName(), target);
        // Stores share type 0 here, where the trend fragment's curve share stores 3.
        TemporaryData.save("share_type", 0);
        TemporaryData.save("measure_type", DeviceType2.UP.getKey());
        new UpSingleShare(context).execute();
    }

}
