/*
 * Drives the fetal-movement history list: server synchronisation, merging of downloaded records,
 * monthly statistics and deletion. synchronize goes through loadMovementPage, which, when release
 * mode is off, first turns pending records with action 1002 into uploads (1001) or deletes them if
 * they hold no taps, then hands off to the base class. createRequestTask packs records with action
 * 1001 as add items and 1201 as delete items into a task tagged "fm". Downloaded records pass
 * through mergeWithExisting into completeMovement, and refreshStatistics rebuilds the month groups
 * and child lists in the cache, then notifies listeners.
 */
package com.sellarel.cloud.measure.fetalmovement.controller;

import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.uselog.UseLogList;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.ListRequestTask;
import com.sellarel.cloud.measure.fetalmovement.FetalMovementFragment;
import com.sellarel.cloud.measure.fetalmovement.cache.FetalMovementCache;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.framework.data.range.PagingItem;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.data.bean.dbtable.Rule;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.rule.RuleManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 胎动列表数据控制类
 * <p/>
 * 历史胎动记录在界面分为：
 * 1.日期的分组
 * 2.日期分组下的数据项
 */
public class FetalMovementRecordController extends CacheController<FetalMovement, RangeValue, FetalMovementCache> {

    /**
     * The record ID is read before the base merge and written back onto the copy re-read by UID,
     * so the stored copy ends up with the server's ID.
     */
    protected FetalMovement completeMovement(FetalMovement data) {
        super.mergeWithExisting(data);
        String measureUID = data.getMeasureUID();
        int rid = data.getRecordID();
        /**
         * 这部分数据是从服务端取过来的，所以不需要去跟服务端区同步，所以标注为2
         */

        data = getModel().queryForMeasureUID(measureUID);
        data.setRecordID(rid);
        Integer abnormal = data.getAbnormal();
        // The abnormal state is computed only when it is missing or 0; it comes from the state of
        // the first matching rule, or 0 when no rule matches.
        if (abnormal == null || abnormal == 0x0) {
            Rule rule = RuleManager.getInstance().findMatchingRule(data);// 根据规则判断胎动的状态
            int abnormalinteger = (rule == null ? 0 : rule
                    .getState().intValue());
            data.setAbnormal(Integer.valueOf(abnormalinteger));
        }
        data.setStateFlag(2);// 标志位清零
        // Action 1000 is neither of the codes that createRequestTask packs as add (1001) or delete
        // (1201) items.
        data.setActionFlag(1000);
        return data;

    }

    @Override
    protected FetalMovement mergeWithExisting(FetalMovement data) {
        // Every merge done by the base class is routed through completeMovement.
        FetalMovement movement = data;
        return completeMovement(movement);
    }

    @Override
    protected PagingItem createPagingItem(BasePagingContent pagingContent) {
        // Every paging content handled here must be a FetalMovement, or the cast throws.
        FetalMovement measureData = (FetalMovement) pagingContent;
        return toPagingItem(measureData);
    }

    @Override
    public void synchronize(Object first, Object second, TaskListener listener) {
        loadMovementPage(first, second, listener);
    }

    @Override
    protected FetalMovementCache createModel() {
        return newFetalMovementCache();
    }

    @Override
    protected Fragment createFragment(int pageFlag) {
        switch (pageFlag) {
            // Page flag 4097 opens the list fragment; any other flag is left to the base class.
            case 4097:
                return new FetalMovementFragment();

        }
        return super.createFragment(pageFlag);
    }

    protected FetalMovementCache newFetalMovementCache() {
        FetalMovementCache fetalMovementCache = new FetalMovementCache();
        fetalMovementCache.setAccountAttached(AccountProxy.getInstance()
                .getCurrentAccount());
        return fetalMovementCache;
    }

    protected RangeValue toPagingItem(FetalMovement measureData) {
        // Paging items are keyed by the record's measure time.
        return new RangeValue(measureData.getMeasureTime().longValue());
    }

    /**
     * 加载胎动的历史记录
     */
    protected void loadMovementPage(Object first, Object second, TaskListener listener) {

        /**
         * 同步胎动信息
         */
        if (!CloudApplication.sReleaseEnabled) {
            // Pending records are prepared only when release mode is disabled; otherwise the base
            // synchronize runs without this step.
            syncPendingMovements();
        }

        super.synchronize(first, second, listener);
    }

    /**
     * Synchronized on the controller, so two overlapping syncs cannot process the same pending
     * list at once.
     */
    protected synchronized void syncPendingMovements() {

        FetalMovementCache cache = getModel();
        List<FetalMovement> movements = cache
                .getSource(1002);


        if (movements != null && movements.size() > 0) {
            int syncCount = 0;
            int notCountSyncCount = 0;
            for (FetalMovement item : movements) {
                try {
                    /**
                     * 如果录入胎动的数据为空数组，则不需要进行同步了，直接变成be_deleted的状态，不需要和服务区交互
                     * hmArray.size() <= 0是因为历史数据中可能会存在hmArray = null 或者 array = "null"的数据，熟悉代码的同学应该注意观察这部分
                     */


                    boolean hmSize = (item.getHmArray() == null || item.getHmArray().size() <= 0);
                    // A record with a null or empty tap list gets state 2 and action 1201, loses
                    // its type-8 use-log entries, is deleted from the cache, and is counted in
                    // notCountSyncCount.
                    if (hmSize) {// 意味着用户录入后没有产生体动数据但是选择了确定上传，这次体动数据就需要删除了
                        item.setStateFlag(2);
                        item.setActionFlag(1201);
                        new UseLogList().delete(UseLogList.query(AccountProxy.getInstance().getCurrentAccount().getId(), item.getId(), 8));
                        getModel().delete(item);
                        notCountSyncCount++;
                    } else {
                        // A record with taps gets action 1001 and is flushed, so createRequestTask
                        // packs it as an add item.
                        item.setStateFlag(1);
                        item.setActionFlag(1001);
                        item.invalidate();
                        getModel().flush(item);
                    }
                    // syncCount counts records from both branches; a record whose processing
                    // throws is skipped. With 5 pending records, 2 of them empty and 1 throwing in
                    // the taps branch, the log shows 5, 4 and 2.
                    syncCount++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            FrameworkLog.logDebug(
                    "espresso",
                    ">>>#胎动未完成状态有：" + movements.size() + "--状态过滤成功："
                            + syncCount + "个,其中数据为空不选择上传的个数：" + notCountSyncCount + "个");
        }

    }

    @Override
    protected ListRequestTask<FetalMovement> createRequestTask(Object... objects) {
        String accessToken = null;
        // At least two arguments are expected, and objects[1] must be an Integer user ID when it
        // is not null. The token is null when no account is signed in.
        Integer userID = objects[1] != null ? (Integer) objects[1] : null;
        Account account = AccountProxy.getInstance().getCurrentAccount();
        if (account != null) {
            accessToken = account.getAccessToken();
        }
        // Both packed strings are logged before the task is built; the user ID is passed to the
        // task as the last argument.
        String add_items = getModel().getSourcePacked(
                1001);
        String delete_items = getModel().getSourcePacked(
                1201);
        FrameworkLog.logInfo("espresso",
                ">>>#" + getClass().getSimpleName() + "--->胎动同步数据(ADD):"
                        + add_items);
        FrameworkLog.logInfo("espresso",
                ">>>#" + getClass().getSimpleName() + "--->胎动同步数据(DELETE)"
                        + delete_items);
        return new SynchronizationCacheTask<>(null,
                accessToken, this,
                "fm", add_items, delete_items, null, null, userID);
    }

    /**
     * 返回某年的体动统计数据
     */
    public List<HashMap<String, String>> getStatListByYear(Integer year) {
        return getModel().readStatListByYear(year);
    }

    @Override
    protected void onAccountChanged(Account oldAccount) {
        super.onAccountChanged(oldAccount);
        // A new account reloads all list data rather than reusing the old account's items.
        reloadData();
    }

    /**
     * 返回历史中心胎动的分组数据。<br>
     *
     * @return {@link MeasureStatistical}
     */
    @Deprecated
    public List<MeasureStatistical> getGroupData() {
        return getModel().getGroupData();
    }

    /**
     * 返回当前页码下的体动统计数据子项。<br>
     *
     * @return FetalMovement
     */
    @Deprecated
    public List<List<FetalMovement>> getChildData() {
        return getModel().getChildData();
    }

    /**
     * 刷新体动统计数据<br>
     *
     * @param currentTime 用于确定统计年份和月份的时间
     */
    public void refreshStatistics(long currentTime) {
        // Both lists are cleared first, so repeated refreshes rebuild the lists instead of
        // appending to them.
        getModel().clearChildData();
        getModel().clearGroupData();

        Calendar currentCal = Calendar.getInstance();
        // lastMouth holds the device's current time, not currentTime; if its year is later than
        // currentTime's year, all twelve months are listed.
        Calendar lastMouth = Calendar.getInstance();
        currentCal.setTimeInMillis(currentTime);
        int year = currentCal.get(Calendar.YEAR);
        int maxMonth = currentCal.get(Calendar.MONTH) + 1;
        // A null start month means no measurement exists; no groups are built, but notifyChanged
        // still fires.
        Integer startMouth = getStartMonth(currentTime);
        if (startMouth != null) {
            List<HashMap<String, String>> statisticDatas = getStatListByYear(year);
            if (statisticDatas != null && statisticDatas.size() > 0) {
                if (lastMouth.get(Calendar.YEAR) > year) {// 之前年的记录
                    maxMonth = 12;
                }
                // Months are walked from newest down to the start month, adding one group and one
                // child list each, so the two lists stay index-aligned. For example, currentTime
                // in May with the first record in March of the same year gives 5, 4, 3.
                while (maxMonth >= startMouth) {
                    addGroupItem(statisticDatas, year, maxMonth);
                    fillChildData(maxMonth, year);
                    maxMonth--;
                }
            }
        }
        notifyChanged();
    }

    /**
     * The first measure time is in seconds, hence the multiplication by 1000; the result is its
     * 1-based month when it falls in currentTime's year, and 1 otherwise.
     */
    private Integer getStartMonth(long currentTime) {
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTimeInMillis(currentTime);
        Calendar firstDataCalendar = Calendar.getInstance();
        if (getFirstMeasureTime() == null) return null;
        Long firstTimeLong = getFirstMeasureTime();
        firstDataCalendar.setTimeInMillis(firstTimeLong * 1000);
        if (firstDataCalendar.get(Calendar.YEAR) == currentCal
                .get(Calendar.YEAR)) {
            return firstDataCalendar.get(Calendar.MONTH) + 1;
        } else {
            return 1;
        }
    }

    private void addGroupItem(List<HashMap<String, String>> statisticDatas, int year, int maxMouth) {
        MeasureStatistical statistical = new MeasureStatistical();
        statistical.setMeasureMonth(DateUtils.formatMonth(maxMouth));
        // The month key is built unpadded, for example year + "-" + 5.
        statistical.setMeasureMonthStart(DateUtils.getMonthStart(year + "-" + maxMouth));
        statistical.setMeasureMonthEnd(DateUtils.getMonthEnd(year + "-" + maxMouth));
        String month;
        // The index size-1-i walks the rows from first to last; each row's "month" must parse as
        // an integer. A matching row sets the total and exception counts, a later match overwrites
        // an earlier one, and no match leaves both unset.
        for (int i = statisticDatas.size() - 1; i >= 0; i--) {
            month = statisticDatas.get(statisticDatas.size() - 1 - i).get("month");
            int m = Integer.valueOf(month).intValue();
            if (m == maxMouth) {
                statistical.setMeasureSumTimes(statisticDatas.get(statisticDatas.size() - 1 - i).get("all_count"));
                statistical.setMeasureExceptionTimes(statisticDatas.get(statisticDatas.size() - 1 - i).get("exception_count"));
            }
        }
        getModel().addGroupDataItem(statistical);
    }

    private void fillChildData(int maxMonth, int year) {
        List<FetalMovement> list = getModel().readMonthlyAllData(year, maxMonth);
        // The list is added even when it is null; the log then reports size 0.
        FrameworkLog.logVerbose("espresso", "fillChildData:(" + year + ":" + maxMonth + ")" + (list != null ? list.size() : 0));
        getModel().addChildDataItem(list);
    }

    public Long getFirstMeasureTime() {
        Long firstMeasureTime = getModel().readFirstMeasureTime();
        return firstMeasureTime;
    }

    public FetalMovement findByMeasureUID(String measureUID) {
        return getModel()
                .queryForMeasureUID(measureUID);
    }

    public void deleteMovement(FetalMovement item, long time, OnCompleteListener listener) {
        if (item == null) {
            return;
        }

        // The current account is attached before any flush or delete.
        item.setBelongAccount(getAccount());

        // A record the server knows about (non-null record ID) is marked action 1201 and flushed,
        // so the next request task packs it for deletion. A local-only record is deleted outright,
        // and either way it is removed from the in-memory list.
        if (item.getRecordID() != null) {
            item.setStateFlag(1);
            item.setActionFlag(1201);
            item.invalidate();
            getModel().flush(item);
        } else {
            getModel().delete(item);
        }
        getModel().remove(item);

        // Statistics are rebuilt for the given time before the refresh events fire and the
        // listener receives 11403.
        refreshStatistics(time);

        PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules",
                null, null);

        PropertyCenter.getInstance().firePropertyChange("property_refresh_uselog_event", item.getId(), 8);
        if (listener != null) {
            listener.onComplete(11403, null);
        }
    }
}
