/*
 * Shares one weight record. It looks up the stored copy by measure UID and reports through the
 * listener when there is no network, or when the record has no server record ID yet, in which case
 * it also starts a sync. Otherwise it hands the record to WeightSingleShare through TemporaryData.
 */
package com.sellarel.cloud.measure.weight.controller;

import android.content.Context;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.weight.cache.WeightCache;
import com.sellarel.cloud.measure.weight.share.external.WeightSingleShare;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;

import java.util.HashMap;

/**
 * 体重分享控制器
 */
public class WeightShareController extends DataController {

    protected WeightCache newWeightCache() {
        WeightCache cache = new WeightCache();
        // Unlike the other weight controllers, this one attaches the current account to the cache
        // itself.
        cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
        return cache;
    }

    @Override
    protected DataCache createModel() {
        return newWeightCache();
    }

    public WeightShareController() {
        setAccount(AccountProxy.getInstance().getCurrentAccount());
    }

    /**
     * 根据measureUid查找该条目。
     * 
     * @param measureUId
     * @return
     */
    public WeightEntity queryByMeasureUID(String measureUId) {
        return ((WeightCache) getModel()).queryForMeasureUID(measureUId);
    }

    /**
     * 选择一项分享
     */
    public void shareWeightEntity(Context context, HashMap<String, WeightEntity> extra, OnCompleteListener listener) {

        // The entity is keyed by its class name, and only its measure UID is used. The copy read
        // from the cache is what gets shared.
        WeightEntity temp = extra.get(WeightEntity.class.getName());

        WeightEntity origin = ((WeightCache) getModel()).queryForMeasureUID(temp.getMeasureUID());

        // The network is checked first, and its absence reports 18100.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // 网络无法访问
            listener.onComplete(18100, null);
        } else {

            // No record ID means the record has not been uploaded yet. The listener gets 18101 and
            // a weight sync starts, but its empty listener ignores the result, so the caller must
            // ask to share again.
            if (origin.getRecordID() == null) {
                // 数据还没有同步
                listener.onComplete(18101, null);

                ((CacheController) DefaultModuleManager.getInstance().getModuleByType(getAccount(), DeviceType2.WEIGHT).getCacheController())
                        .synchronize(null, null, new TaskListener() {
                        });

            } else {
                // 数据可以分享
                startSingleShare(context, origin);
            }

        }

    }

    private void startSingleShare(Context context, WeightEntity origin) {

        // All three values are saved before execute() is called. On this path the listener is not
        // called.
        TemporaryData.save(WeightEntity.class.getName(), origin);
        TemporaryData.save("share_type", 0);
        TemporaryData.save("measure_type", DeviceType2.WEIGHT.getKey());

        WeightSingleShare singleShare = new WeightSingleShare(context);
        singleShare.execute();

    }

}
