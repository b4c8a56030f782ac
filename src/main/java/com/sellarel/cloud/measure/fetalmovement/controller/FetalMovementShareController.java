/*
 * Shares one fetal-movement record after making sure it has reached the server. shareMovement
 * takes the record from the parcel under the class-name key and re-reads the stored copy by UID.
 * It then reports 18100 when offline, and reports 18101 and starts the fetal-movement module's
 * cache sync when the record has no server ID. Otherwise it stores the record and the share
 * settings in TemporaryData and runs FetalMovementShare.
 */
package com.sellarel.cloud.measure.fetalmovement.controller;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.fetalmovement.FetalMovementDetailFragment;
import com.sellarel.cloud.measure.fetalmovement.cache.FetalMovementCache;
import com.sellarel.cloud.measure.fetalmovement.share.external.FetalMovementShare;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;

import java.util.HashMap;

public class FetalMovementShareController extends DataController {

    /**
     * This field is set only in the upload branch of shareMovement and holds the last
     * fetal-movement module looked up.
     */
    protected ModuleController<?> moduleController;

    @Override
    protected DataCache createModel() {
        return newFetalMovementCache();
    }

    @Override
    protected Fragment createFragment(int pageFlag) {
        switch (pageFlag) {
            case 4098:
                return new FetalMovementDetailFragment();
        }

        return super.createFragment(pageFlag);
    }

    public FetalMovementShareController() {
        super();
        setAccount(AccountProxy.getInstance().getCurrentAccount());
    }

    protected FetalMovementCache newFetalMovementCache() {
        FetalMovementCache fetalMovementCache = new FetalMovementCache();
        fetalMovementCache.setAccountAttached(AccountProxy.getInstance()
                .getCurrentAccount());
        return fetalMovementCache;
    }

    public FetalMovement findByMeasureUID(String measureUID) {
        return ((FetalMovementCache) getModel())
                .queryForMeasureUID(measureUID);
    }

    public void shareMovement(Context context,
                              final HashMap<String, FetalMovement> parcel, final OnCompleteListener listener) {

        FetalMovement data = parcel.get(FetalMovement.class
                .getName());
        // The parcel must hold a record under the FetalMovement class name, and the listener must
        // be non-null in the offline and not-uploaded branches, since it is called without a
        // check.
        FetalMovement fm = findByMeasureUID((data)
                .getMeasureUID());


        /**
         * 此处分为几种情况，也会相应地做处理. 1、网络连接成功，并且已上传到服务器。
         * 2、网络连接成功，并且未曾上传到服务器 3、网络错误，或者没有网络路由
         */
        boolean connected = NetworkUtils.isConnected(context);
        // 先确定网络问题
        if (!connected) {
            listener.onComplete(
                    18100, null);
        } else {
            // 其次确定该体动数据是否已存入服务器
            if (fm.getRecordID() == null) {
                listener.onComplete(
                        18101, null);
                /**
                 * 如果尚未上传，则在执行上传操作
                 */
                moduleController = DefaultModuleManager.getInstance()
                        .getModuleByType(getAccount(), DeviceType2.FM);
                CacheController cacheController = (CacheController) moduleController
                        .getCacheController();
                // The listener passed to the sync is empty, so this branch does not share; the
                // share happens only when shareMovement is called again after the record has a
                // server ID.
                cacheController.synchronize(null,null,new TaskListener() {
                });
            } else {
                // 已有数据，则直接分享
                shareFetalMovement(context, fm);
            }
        }
    }

    /**
     * 体动成功，分享<br>
     */
    private void shareFetalMovement(Context context, FetalMovement fm) {

        // The record, share type 0 and the fetal-movement device key are all saved before
        // execute() runs.
        TemporaryData.save(FetalMovement.class.getName(), fm);
        TemporaryData.save("share_type", 0);
        TemporaryData.save("measure_type", DeviceType2.FM.getKey());
        FetalMovementShare share = new FetalMovementShare(context);
        share.execute();
    }

}
