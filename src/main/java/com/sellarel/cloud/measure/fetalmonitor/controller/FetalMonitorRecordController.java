/*
 * Lists, synchronizes and summarizes fetal monitor records held in a FetalMonitorCache for the
 * current account. Building a sync request first re-flags unfinished records, then packs the
 * records flagged 1001 and 1201 into a SynchronizationCacheTask. Server records that come back are
 * matched to local ones by measure UID in mergeWithLocal and refreshDownloadedRecord.
 * refreshStatistics rebuilds the cache's per-month group and child lists for one year, and
 * removeRecord calls it after each removal so those lists follow the stored data. Construction
 * also re-queues any pending uploads found for the current account.
 */
package com.sellarel.cloud.measure.fetalmonitor.controller;

import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.ListRequestTask;
import com.sellarel.cloud.measure.fetalmonitor.FetalMonitorListFragment;
import com.sellarel.cloud.measure.fetalmonitor.cache.FetalMonitorCache;
import com.sellarel.cloud.uselog.UseLogList;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;
import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.framework.data.range.PagingItem;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.ProgressHandler;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalMonitor;
import com.sellarel.mcloud.data.bean.dbtable.Rule;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.rule.RuleManager;
import com.sellarel.mcloud.upload.UploadCache;
import com.sellarel.mcloud.upload.UploadManager;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class FetalMonitorRecordController extends CacheController<FetalMonitor, RangeValue, FetalMonitorCache> {

    /**
     * These three overrides route base-class hooks to the merge, paging-key and download-refresh
     * methods defined below.
     */
    @Override
    protected FetalMonitor mergeWithExisting(FetalMonitor movement) {

        return mergeWithLocal(movement);
    }

    @Override
    protected PagingItem createPagingItem(BasePagingContent content) {
        return createMeasureItem((FetalMonitor) content);
    }

    @Override
    protected FetalMonitor prepareMeasure(FetalMonitor content) {
        return refreshDownloadedRecord(content);
    }

    @Override
    protected FetalMonitorCache createModel() {
        return createFetalMonitorCache();
    }


    public FetalMonitorRecordController() {
        // Every instance created re-submits the pending uploads it finds at that moment.
        checkUnuploadedAttachments();
    }

    /**
     * 初始化期间，寻找数据库中的未上传文件，并重新提交上传。
     */
    private void checkUnuploadedAttachments() {
        FrameworkLog.logInfo(getClass().getSimpleName(), "--->\u521d\u59cb\u5316\u80ce\u5fc3\u63a7\u5236\u5668\uff0c\u68c0\u67e5\u672a\u4e0a\u4f20\u5b8c\u6210\u7684\u9644\u4ef6");
        Account account = AccountProxy.getInstance().getCurrentAccount();
        List<UploadEntity> unFinished = UploadCache.queryList(account, 0, 1);
        // A null or empty result only logs; otherwise each entry is handed to UploadManager in
        // list order.
        if (unFinished != null && unFinished.size() > 0) {
            FrameworkLog.logDebug(getClass().getSimpleName(), "\u53d1\u73b0\u53ef\u4e0a\u4f20\u6587\u4ef6" + unFinished.size() + "\u4e2a");
            for (int i = 0; i < unFinished.size(); i++) {
                UploadManager.addUploadTask(unFinished.get(i));
            }
        } else {
            FrameworkLog.logInfo(getClass().getSimpleName(), "--->\u672a\u53d1\u73b0\u9700\u8981\u4e0a\u4f20\u7684\u6587\u4ef6");
        }
    }

    @Override
    protected Fragment createFragment(int fragmentFlag) {

        Fragment fragment = null;

        switch (fragmentFlag) {

            // Flag 4097 yields the list fragment; other flags go to the base class.
            case 4097:

                fragment = new FetalMonitorListFragment();

                break;

            default:
                fragment = super.createFragment(fragmentFlag);
                break;
        }

        return fragment;
    }


    /**
     * 默认创建所有者为当前账号的胎心测量工厂
     */
    protected FetalMonitorCache createFetalMonitorCache() {
        FetalMonitorCache fetalMonitorCache = new FetalMonitorCache();
        fetalMonitorCache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
        return fetalMonitorCache;
    }

    /**
     * 以测量时间创建分页项
     */
    protected RangeValue createMeasureItem(FetalMonitor fetalMonitor) {
        // The paging key is the measure time; a record whose measure time is null throws here when
        // it is unboxed.
        return new RangeValue(fetalMonitor.getMeasureTime().longValue());
    }

    /**
     * 处理未完成的测量记录：数据为空的删除，其余标记为待同步
     */
    protected synchronized void markUnfinishedRecords() {
        // The 1002 passed here is the same action value that FetalMonitorRecorder.createRecord
        // sets on each new record.
        List<FetalMonitor> unfinished = getModel().getSource(1002);

        if (unfinished == null || unfinished.size() <= 0) {
            return;
        }

        int success = 0;

        int firedEmptyData = 0;// only for debug

        // Empty records are deleted along with their type-18 use-log entries; the rest get action
        // 1001 so the request built next includes them. An exception on one record is printed and
        // the loop goes on, so success counts only records handled without error, e.g. five
        // unfinished records with one failing give success 4.
        for (FetalMonitor record : unfinished) {
            try {
                if (record.isEmpty()) {
                    record.setStateFlag(2);
                    record.setActionFlag(1201);

                    new UseLogList().delete(UseLogList.query(AccountProxy.getInstance().getCurrentAccount().getId(), record.getId().intValue(), 18));


                    getModel().delete(record);

                    ++firedEmptyData;
                } else {
                    // 设置该对象没用上传完成
                    record.setStateFlag(1);
                    record.setActionFlag(1001);
                    record.invalidate();
                    getModel().flush(record);
                }
                ++success;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        FrameworkLog.logDebug("espresso", ">>>#\u80ce\u52a8\u672a\u5b8c\u6210\u72b6\u6001\u6709\uff1a" + unfinished.size() + "--\u72b6\u6001\u8fc7\u6ee4\u6210\u529f\uff1a" + success + "\u4e2a,\u5176\u4e2d\u6570\u636e\u4e3a\u7a7a\u4e0d\u9009\u62e9\u4e0a\u4f20\u7684\u4e2a\u6570\uff1a" + firedEmptyData + "\u4e2a");
    }

    @Override
    protected ListRequestTask<FetalMonitor> createRequestTask(Object... params) {

        // 非离线模式下，先处理未完成的记录: this must run before the records are packed below, so
        // that the sync request finds the re-flagged records. It is skipped in offline mode.
        if (!CloudApplication.sOfflineMode) {
            markUnfinishedRecords();
        }

        Integer startIndex = null;

        // params must hold at least two entries; the second, when not null, must be an Integer and
        // becomes the request's start index.
        if (params[1] != null) {// 对于胎心，需要用startIndex
            startIndex = (Integer) params[1];
        }

        Account account = AccountProxy.getInstance().getCurrentAccount();

        // With no current account the token is null, and the request is still built.
        String accessToken = account != null ? account.getAccessToken() : null;

        String newOrToBeSyncedIds = getModel().getSourcePacked(1001);

        String idsTobeDeleted = getModel().getSourcePacked(1201);

        FrameworkLog.logInfo("espresso", ">>>#" + this.getClass().getSimpleName() + "--->\u80ce\u52a8\u540c\u6b65\u6570\u636e(ADD):" + newOrToBeSyncedIds);
        FrameworkLog.logInfo("espresso", ">>>#" + this.getClass().getSimpleName() + "--->\u80ce\u52a8\u540c\u6b65\u6570\u636e(DELETE)" + idsTobeDeleted);

        // The 1001 set goes in as the records to add and the 1201 set as the records to delete,
        // under the type key fhm.
        SynchronizationCacheTask<FetalMonitor> request = new SynchronizationCacheTask<>(null, accessToken, this, "fhm", newOrToBeSyncedIds, idsTobeDeleted, null, null, startIndex);

        return request;
    }


    public List<HashMap<String, String>> getStatisticsByYear(Integer measureYear) {
        return getModel().readStatListByYear(measureYear);
    }


    @Override
    protected void onAccountChanged(Account account) {
        super.onAccountChanged(account);
        // reloadData follows the base class's account switch so the cache's contents are read
        // again for the new account.
        reloadData();
    }

    /**
     * 用本地记录承接服务器返回的记录ID，补全异常状态并标记为已同步。
     */
    protected FetalMonitor mergeWithLocal(FetalMonitor fetalMonitor) {
        // The server copy only contributes its record ID; the local row with the same measure UID
        // is updated and returned, and it must exist because it is used without a null check.
        String measureUID = fetalMonitor.getMeasureUID();
        int recordID = fetalMonitor.getRecordID();
        FetalMonitor local = getModel().queryForMeasureUID(measureUID);
        local.setRecordID(recordID);
        Integer abnormal = local.getAbnormal();
        // Abnormal is recomputed when it is null or 0; with no matching rule it is stored as 0, so
        // such records are checked again at every merge.
        if (abnormal == null || abnormal.intValue() == 0) {
            Rule rule = RuleManager.getInstance().findMatchingRule(local);
            local.setAbnormal(rule == null ? 0 : rule.getState().intValue());
        }
        // These flags replace whatever state and action the local row had before the server
        // answered.
        local.setStateFlag(2);
        local.setActionFlag(1000);
        return local;
    }

    /**
     * 后台刷新下载的数据。
     */
    protected FetalMonitor refreshDownloadedRecord(FetalMonitor record) {
        FrameworkLog.logDebug("morgan", "checkNecessaryParamsDownloadBackground++++++++++++");
        FrameworkLog.logDebug("morgan", "[id:" + record.getId() + " ,recordId:" + record.getRecordID() + " ,addr:" + record.getWavAddress() + " ]");

        // When a local row with the same measure UID exists, its wav address overrides the
        // downloaded one before super.prepareMeasure runs, so the path already stored locally is
        // kept; with no local row the downloaded address is kept.
        FetalMonitor existsRecord = getModel().queryForMeasureUID(record.getMeasureUID());

        if (existsRecord == null) {
            FrameworkLog.logDebug("morgan", "\u672c\u5730\u672a\u5b58\u5728\u6570\u636e");
        } else {
            FrameworkLog.logDebug("morgan", "local [id:" + existsRecord.getId() + " ,recordId:" + existsRecord.getRecordID() + " ,addr:" + existsRecord.getWavAddress() + " ]");

            // 继承已经下载的属性
            record.setWavAddress(existsRecord.getWavAddress());
        }

        FetalMonitor downloaded = super.prepareMeasure(record);

        FrameworkLog.logDebug("morgan", "[id:" + record.getId() + " ,recordId:" + record.getRecordID() + " ,addr:" + record.getWavAddress() + " ]");

        FrameworkLog.logDebug("morgan", "-----checkNecessaryParamsDownloadBackground-----");

        return downloaded;
    }

    /**
     * 请在调用之前，调用refreshStatistics
     */
    @Deprecated
    public List<MeasureStatistical> getGroupStatistics() {
        return getModel().getGroupData();
    }

    /**
     * 请在调用之前，调用refreshStatistics
     */
    @Deprecated
    public List<List<FetalMonitor>> getChildRecords() {
        return getModel().getChildData();
    }


    /**
     * 刷新当前年份
     */
    public void refreshStatistics(long date) {
        // Both lists are cleared first, so with no records or no statistics for the year they stay
        // empty and listeners are still notified.
        getModel().clearChildData();
        getModel().clearGroupData();
        Calendar selectCalendar = Calendar.getInstance();
        int currentMonth = 0;
        Calendar lastCalendar = Calendar.getInstance();
        selectCalendar.setTimeInMillis(date);
        int selYear = selectCalendar.get(Calendar.YEAR);
        int selMonth = selectCalendar.get(Calendar.MONTH) + 1;
        Integer start = getStartMonth(date);
        if (start != null) {
            List<HashMap<String, String>> measureStatisticals = getStatisticsByYear(selYear);
            if (measureStatisticals != null) {
                if (measureStatisticals.size() > 0) {
                    // Years before the current one are filled from month 12 down to the start
                    // month; otherwise filling starts at the selected month. E.g. first
                    // measurement in month 3 of the selected year with month 7 selected fills
                    // months 7, 6, 5, 4, 3, newest first, adding one group item and one child list
                    // per month.
                    if (lastCalendar.get(Calendar.YEAR) > selYear) {
                        currentMonth = 12;
                        for (int i = currentMonth; i >= start; i--) {
                            fillMonthStatistic(measureStatisticals, selYear, i);
                            fillMonthChildData(i, selYear);
                        }
                    } else {
                        currentMonth = selMonth;
                        for (int i = currentMonth; i >= start; i--) {
                            fillMonthStatistic(measureStatisticals, selYear, i);
                            fillMonthChildData(i, selYear);
                        }
                    }
                }
            }
        }
        notifyChanged();
    }

    private Integer getStartMonth(long date) {
        Integer startMonth = null;
        Calendar selectCalendar = Calendar.getInstance();
        selectCalendar.setTimeInMillis(date);
        Calendar firstMeasureTimeCalendar = Calendar.getInstance();
        // 没有任何测量记录时，起始月份为空，提前返回
        if (getFirstMeasureTime() == null) {
            return null;
        }
        // The first measure time is stored in seconds, hence the factor 1000; it is read from the
        // cache twice in this method.
        firstMeasureTimeCalendar.setTimeInMillis(getFirstMeasureTime() * 1000);
        int firstMeasureTimeYear = firstMeasureTimeCalendar.get(Calendar.YEAR);
        int selYear = selectCalendar.get(Calendar.YEAR);
        // The first measurement's month is used only when it falls in the selected year; any other
        // year starts from month 1.
        if (firstMeasureTimeYear == selYear) {
            startMonth = firstMeasureTimeCalendar.get(Calendar.MONTH) + 1;
        } else {
            startMonth = 1;
        }
        return startMonth;
    }

    /**
     * 根据月份和测量的总数，以及异常数创建MeasureStatistical并添加到groupData中
     */
    private void fillMonthStatistic(List<HashMap<String, String>> measureStatisticals, int selYear, int month) {
        MeasureStatistical ms = new MeasureStatistical();
        ms.setMeasureMonth(DateUtils.formatMonth(month));
        ms.setMeasureMonthStart(DateUtils.getMonthStart(selYear + "-" + month));
        ms.setMeasureMonthEnd(DateUtils.getMonthEnd(selYear + "-" + month));
        // Every stat map is checked in list order and each match overwrites the counts, so the
        // last map for the month wins; with no match the item is added without counts being set. A
        // map without a month key makes Integer.valueOf throw NumberFormatException.
        for (int i = measureStatisticals.size() - 1; i >= 0; i--) {
            if (Integer.valueOf(measureStatisticals.get(measureStatisticals.size() - 1 - i).get("month")) == month) {
                ms.setMeasureSumTimes(measureStatisticals.get(measureStatisticals.size() - 1 - i).get("all_count"));
                ms.setMeasureExceptionTimes(measureStatisticals.get(measureStatisticals.size() - 1 - i).get("exception_count"));
            }
        }
        getModel().addGroupDataItem(ms);
    }

    /**
     * 获取指定月份的所有记录
     *
     * @param month 月份
     * @param year  年份
     */
    private void fillMonthChildData(int month, int year) {
        // The list is added even when it is null; only the log treats null as zero records.
        List<FetalMonitor> monthlyRecords = getModel().readMonthlyAllData(year, month);
        FrameworkLog.logVerbose("espresso", "fillChildData:(" + year + ":" + month + ")" + (monthlyRecords != null ? monthlyRecords.size() : 0));
        getModel().addChildDataItem(monthlyRecords);
    }

    /**
     * 读取最早一次测量的时间，单位为秒
     */
    public Long getFirstMeasureTime() {
        return getModel().readFirstMeasureTime();
    }

    /**
     * 通过measureUID获取记录，没有提供主键id的情况下比较方便，快捷。
     */
    public FetalMonitor findByMeasureUID(String uid) {
        return getModel().queryForMeasureUID(uid);
    }

    /**
     * 已上传的记录标记为删除并持久化，未上传的直接删除，然后从组织结构移除。
     *
     * @param dataObj
     * @param selYear 用于刷新统计的日期（毫秒）
     */
    public void removeRecord(FetalMonitor dataObj, long selYear, OnCompleteListener listener) {
        if (dataObj == null) {
            return;
        }
        dataObj.setBelongAccount(getAccount());

        // Records with a server record ID are kept and flagged 1201 so the next request sends them
        // in its delete list; records that were never synced are deleted from the store. Both
        // cases then call getModel().remove.
        if (dataObj.getRecordID() != null) {
            dataObj.setStateFlag(1);
            dataObj.setActionFlag(1201);
            dataObj.invalidate();
            getModel().flush(dataObj);
        } else {
            getModel().delete(dataObj);
        }
        getModel().remove(dataObj);

        // Despite its name, selYear is a millisecond date, and refreshStatistics reads both year
        // and month from it.
        refreshStatistics(selYear);

        PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
        // This use-log event carries type 8, while FetalMonitorEditController.deleteItem sends 18.
        PropertyCenter.getInstance().firePropertyChange("property_refresh_uselog_event", dataObj.getId().intValue(), 8);
        if (listener != null) {
            listener.onComplete(11403, null);
        }
    }
}
