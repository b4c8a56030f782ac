/*
 * Creates and updates fetal-movement measurement records in a cache bound to the current account.
 * createMovement builds a record with a fresh measure UID, state flag 1 and action flag 1002,
 * flushes it, and re-reads it by UID so the returned object carries the stored id.
 * appendMovementData later finds that record by the same UID and adds the end time, duration, tap
 * count, tap times and hourly average, but flushes only when the tap-time list is non-empty.
 * deleteMovement removes a record and fires a refresh event, and account changes re-attach the
 * cache to the new account.
 */
package com.sellarel.cloud.measure.fetalmovement.controller;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.fetalmovement.cache.FetalMovementCache;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.util.MeasureUidUtil;

import java.util.List;

/**
 * 胎动测量界面数据处理类
 */
public class FetalMovementMeasureController extends DataController {

    public FetalMovementMeasureController() {
        super();
        // The account is captured at construction; onAccountChanged keeps the cache's attached
        // account in step with it afterwards.
        setAccount(AccountProxy.getInstance().getCurrentAccount());
    }

    @Override
    protected DataCache createModel() {
        return newFetalMovementCache();
    }

    public void deleteMovement(FetalMovement data) {
        try {
            
            ((FetalMovementCache) getModel()).delete(data);
            // The event carries the record id and type 8; any exception from the delete or the
            // event is printed and swallowed, so the caller gets no failure signal.
            PropertyCenter.getInstance().firePropertyChange(
                    "property_refresh_uselog_event", 
                    data.getId(), 8);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onAccountChanged(Account oldAccount) {
        super.onAccountChanged(oldAccount);
        ((FetalMovementCache) getModel())
        .setAccountAttached(getAccount());
    }

   
    /**
     * 创建一个{@link FetalMovement}对象
     */
    public FetalMovement createMovement(long time) {
        FetalMovement data = new FetalMovement();
        
        data.setMeasureUID(MeasureUidUtil.createMeasureUID());
        data.setDivider(false);
        /**
         * 设置所属账号
         */
        data.setBelongAccount(getAccount());
        // With no signed-in account the creator id falls back to 0 while the belong account stays
        // null.
        data.setDataCreateID(getAccount() == null ? 0 : getAccount().getId());

        /**
         * 刚录入数据，第一步需要变成未上传
         */
        data.setStateFlag(1);
        data.setActionFlag(1002);
        data.setLocation(CloudLocationClient.getInstance().getLocation());
        data.setTestCreateData(false);
        data.setRecordBeginTime(time);
        // convertByte and invalidate run before every flush in this class, here and again in
        // appendMovementData.
        data.convertByte();
        data.invalidate();
        ((FetalMovementCache) getModel()).flush(data);

        // Re-reading by UID replaces the in-memory object with the stored copy, which is why the
        // logged id is the one assigned on storage.
        data = ((FetalMovementCache) getModel()).queryForMeasureUID(data);
        FrameworkLog.logDebug("espresso",
                "获取到存入数据库后的胎动值：" + data.getId());
        data.setForceParse(true);
        return data;
    }
    
    /**
     * 体动数据的数据追加<br>
     */
    public FetalMovement appendMovementData(FetalMovement data, long time ,int clickCount,
            List<Integer> times, boolean stop) {
        // A null record is returned unchanged, so the caller still gets null back.
        if(data == null){
          FrameworkLog.logError("espresso",
                  ">>>#appendFetalMovement lastFetalMovement胎动对象还未创建成功，开发跟进");
          return data ;  
        } 

        // This lookup serves only to confirm that the record still exists; the object actually
        // updated is fetched again below.
        FetalMovement item = ((FetalMovementCache) getModel())
                .queryForMeasureUID(data
                        .getMeasureUID());
        
        if ( item == null ) {
            FrameworkLog.logError("espresso",
                    ">>>#appendFetalMovement 未找到胎动对象，已经删除或者未创建");
            return data;
        }
        data.setForceParse(true);
        FetalMovement lastFetalMovement = ((FetalMovementCache) getModel())
                .queryForMeasureUID(data.getMeasureUID());

        lastFetalMovement.setForceParse(true);
        // The end time is set even when no taps arrived, but in that case it is never flushed and
        // lives only on the returned object.
        lastFetalMovement.setRecordEndTime(time);

        /**
         * 组装数据，可能的情况如下：<br>
         * 1、用户在最外层点击返回的时候已经是 0 个胎动了，这个时候就不保存了
         */

        if (times != null && times.size() != 0) {
            // Duration is in whole seconds, truncated: begin 0 ms and end 1,799,999 ms give 1799.
            lastFetalMovement.setMeasureDuration((int) ((lastFetalMovement
                    .getRecordEndTime() - lastFetalMovement.getRecordBeginTime()) / 1000));
            lastFetalMovement.setHmArray(times);
            lastFetalMovement.setHmClickCount(clickCount);
            FrameworkLog.logDebug("espresso",
                    ">>>#lastFetalMovement.setHmArray(hmTimeList);");
            // The average is movements per hour: 12 taps over 1800 s gives 12 / 0.5 = 24. A
            // duration of 0 leaves the average unset.
            if (lastFetalMovement.getMeasureDuration() > 0) {
                lastFetalMovement
                .setAvgFetal((int) (times.size() / (lastFetalMovement
                        .getMeasureDuration() / 3600.0)));
            }
            lastFetalMovement.convertByte();
            lastFetalMovement.invalidate();
            ((FetalMovementCache) getModel()).flush(lastFetalMovement);
        
            FrameworkLog.logError("espresso", ">>>#the fetal movement："
                    + data.getHmArray() + "， duraton is ："
                    + data.getMeasureDuration() / 3600.0 + "hours" + ",the average is ："
                    + data.getAvgFetal());
        }
        else {
           
            FrameworkLog.logError("espresso",
                    ">>>#没有胎动数据，不需要保存");
            
            
        }
        // The result is the re-read stored copy, not the data object passed in.
        return lastFetalMovement;
    }

    protected FetalMovementCache newFetalMovementCache() {
        FetalMovementCache fetalMovementCache = new FetalMovementCache();
        fetalMovementCache.setAccountAttached(AccountProxy.getInstance()
                .getCurrentAccount());
        return fetalMovementCache;
    }
}
