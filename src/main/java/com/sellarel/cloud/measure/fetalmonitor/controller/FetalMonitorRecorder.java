/*
 * Records a fetal monitor measurement in two steps against a FetalMonitorCache bound to the
 * current account. createRecord writes a new row with a fresh measure UID and action 1002, then
 * returns the copy read back from the cache. appendMovement later reloads that row by measure UID,
 * stamps the end time, duration and wav address, copies the in-memory data onto it and flushes it
 * again. It therefore needs a prior createRecord whose row still exists; if the row is missing, it
 * returns the object passed in after only setting its end time and converting it.
 */
package com.sellarel.cloud.measure.fetalmonitor.controller;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.fetalmonitor.cache.FetalMonitorCache;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.mcloud.data.bean.dbtable.FetalMonitor;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.util.MeasureUidUtil;

public class FetalMonitorRecorder extends DataController {

    public FetalMonitorRecorder() {
        setAccount(AccountProxy.getInstance().getCurrentAccount());
    }

    @Override
    protected DataCache createModel() {
        return newFetalMonitorCache();
    }

    @Override
    protected void onAccountChanged(Account account) {
        // After the base class switches account, the cache is re-bound so later records are
        // attached to the new account.
        super.onAccountChanged(account);
        ((FetalMonitorCache) getModel()).setAccountAttached(account);
    }

    protected FetalMonitorCache newFetalMonitorCache() {
        FetalMonitorCache instance = new FetalMonitorCache();
        instance.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
        return instance;
    }


    /************************* recording logic ***************************/

    /**
     * 创建一个新的FetalMonitor对象，并且将其扔到DB中保存
     *
     * @param recordBeginTime 胎动开始的时间
     * @return 返回从数据库重新读取的胎动测量对象
     */
    public FetalMonitor createRecord(long recordBeginTime) {
        FetalMonitor mMeasureDataObject = new FetalMonitor();
        mMeasureDataObject.setMeasureUID(MeasureUidUtil.createMeasureUID());
        mMeasureDataObject.setDivider(false);

        mMeasureDataObject.setBelongAccount(getAccount());
        // Without an account the creator ID falls back to 0.
        mMeasureDataObject.setDataCreateID(getAccount() == null ? 0 : getAccount().getId());

        mMeasureDataObject.setStateFlag(1);
        mMeasureDataObject.setActionFlag(1002);

        // 此处进行定位信息的填充。
        mMeasureDataObject.setLocation(CloudLocationClient.getInstance().getLocation());
        mMeasureDataObject.setTestCreateData(false);

        mMeasureDataObject.setRecordBeginTime(recordBeginTime);

        // convertByte runs before the first flush, so the stored row already holds the converted
        // form.
        mMeasureDataObject.convertByte();

        mMeasureDataObject.invalidate();
        ((FetalMonitorCache) getModel()).flush(mMeasureDataObject);

        // The stored row is read back by UID and returned instead of the object built above.
        FetalMonitor freshFetal = ((FetalMonitorCache) getModel()).queryForMeasureUID(mMeasureDataObject);

        FrameworkLog.logDebug("espresso", "\u83b7\u53d6\u5230\u5b58\u5165\u6570\u636e\u5e93\u540e\u7684\u80ce\u52a8\u503c\uff1a" + freshFetal.getId());

        // forceParse is set only on the returned copy, after the flush, so this flush does not
        // write it.
        freshFetal.setForceParse(true);

        return freshFetal;
    }

    /**
     * 添加胎动数值
     *
     * @param lastFetalMovement 最后的胎动对象
     * @param recordEndTime     结束时间
     * @return 返回追加到历史之后的胎动结构
     */
    public FetalMonitor appendMovement(FetalMonitor lastFetalMovement, long recordEndTime, boolean saveWav) {

        // A null input is logged and returned as null.
        if (lastFetalMovement == null) {
            FrameworkLog.logError("espresso", ">>>#appendFetalMovement lastFetalMovement\u80ce\u52a8\u5bf9\u8c61\u8fd8\u672a\u521b\u5efa\u6210\u529f\uff0c\u5f00\u53d1\u8ddf\u8fdb");
            return lastFetalMovement;
        }

        if (((FetalMonitorCache) getModel()).queryForMeasureUID(lastFetalMovement.getMeasureUID()) == null) { // 这一步只是为了LOG而查询
            FrameworkLog.logError("espresso", ">>>#appendFetalMovement \u672a\u627e\u5230\u80ce\u52a8\u5bf9\u8c61\uff0c\u5df2\u7ecf\u5220\u9664\u6216\u8005\u672a\u521b\u5efa");
        }


        FetalMonitor freshFetal = null;

        lastFetalMovement.setRecordEndTime(recordEndTime); // 设置真实的结束时间

        // 将此次的胎动值转化为数组
        lastFetalMovement.convertByte();

        // 从数据库中获取最新的测量结果
        freshFetal = ((FetalMonitorCache) getModel()).queryForMeasureUID(lastFetalMovement.getMeasureUID());
        // A missing row returns the caller's object unflushed. Otherwise the duration is whole
        // seconds from the stored begin time, truncated: begin 1000 ms and end 61500 ms give 60.
        if (freshFetal == null) {
            return lastFetalMovement;
        }

        // 设置最新的时间
        freshFetal.setRecordEndTime(recordEndTime);

        // 计算测量时长
        freshFetal.setMeasureDuration((int) ((freshFetal.getRecordEndTime() - freshFetal.getRecordBeginTime()) / 1000));

        FrameworkLog.logDebug("espresso", ">>>#lastFetalMovement.setHmArray(hmTimeList);");

        // 沿用此次录音的文件路径
        freshFetal.setWavAddress(lastFetalMovement.getWavAddress());

        // 复制原先的所有属性到已采集的胎动数据上
        freshFetal.cloneData(lastFetalMovement);

        // 重新构建胎动信息
        freshFetal.convertByte();

        // The flush carries the same measure UID, so it updates the row that createRecord stored,
        // and that row is returned.
        freshFetal.invalidate();
        ((FetalMonitorCache) getModel()).flush(freshFetal);

        return freshFetal;
    }


}
