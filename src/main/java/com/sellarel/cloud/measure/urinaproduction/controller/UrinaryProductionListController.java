/*
 * Caches urine-production records for the current account and supplies the list fragment and the
 * sync task. It also builds the monthly history view. loadStatistics clears and refills two
 * parallel model lists, one summary and one day-grouped child map per month, from the selected
 * month back to the first measured month of that year, then notifies listeners. deleteMeasure
 * either flags a synced record for deletion or deletes an unsynced one, then reloads those
 * statistics and fires refresh events.
 */
package com.sellarel.cloud.measure.urinaproduction.controller;

import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.ListRequestTask;
import com.sellarel.cloud.measure.urinaproduction.UrinaryProductionListFragment;
import com.sellarel.cloud.measure.urinaproduction.cache.UrinaryProductionCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.range.PagingItem;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class UrinaryProductionListController extends CacheController<UrinaryProduction, RangeValue, UrinaryProductionCache> {

    @Override
    protected PagingItem createPagingItem(BasePagingContent cacheItem) {
        // The cast requires every cached item to be a UrinaryProduction; its measure time becomes
        // the paging key.
        return createContent((UrinaryProduction) cacheItem);
    }

    @Override
    protected UrinaryProductionCache createModel() {
        return createCache();
    }

    @Override
    protected Fragment createFragment(int anchor) {
        super.createFragment(anchor);
        Fragment fragment;
        switch (anchor) {
            // Anchor 4097 gets the list fragment wired back to this controller; every other anchor
            // falls back to the parent's fragment.
            case 4097:
                fragment = new UrinaryProductionListFragment();
                ((UrinaryProductionListFragment) fragment).setController(this);
                break;

            default:
                fragment = super.createFragment(anchor);
        }
        return fragment;
    }

    protected RangeValue createContent(UrinaryProduction content) {
        return new RangeValue(content.getMeasureTime());
    }

    @Override
    protected ListRequestTask<UrinaryProduction> createRequestTask(Object... args) {
        // args must hold at least two entries; the second, when non-null, must be an Integer and
        // is handed to the task as its maximum.
        Integer maximum = null;
        if (args[1] != null) {
            maximum = (Integer) args[1];
        }
        Account account = AccountProxy.getInstance().getCurrentAccount();
        String accessToken = null;
        // With no current account, the task is built with a null access token.
        if (account != null)
            accessToken = account.getAccessToken();

        // These codes match the action flags that buildProduction sets on new records (1001) and
        // that deleteMeasure sets on records flagged for deletion (1201), so the task gets one
        // packed source per flag.
        String saveSourceUp = getModel().getSourcePacked(1001);
        String saveSourceDown = getModel().getSourcePacked(1201);
        return new SynchronizationCacheTask<UrinaryProduction>(
                null, accessToken, this,
                "up",
                saveSourceUp, saveSourceDown, null, null, maximum);
    }

    protected UrinaryProductionCache createCache() {
        UrinaryProductionCache model = new UrinaryProductionCache();
        // The cache is bound to whichever account is current when the model is created.
        model.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
        return model;
    }

    @Override
    protected void onAccountChanged(Account account) {
        super.onAccountChanged(account);
    }

    /**
     * 读取给定时间范围内的记录
     */
    public List<UrinaryProduction> readProductions(long begin, long end) {
        return getModel().read(begin, end);
    }

    public UrinaryProduction queryByMeasureUID(String measureUID) {
        return getModel().queryForMeasureUID(measureUID);
    }

    public List<MeasureStatistical> getGroupData() {
        return getModel().getGroupData();
    }

    public List<TreeMap<UrinaryProduction, List<UrinaryProduction>>> getYearChildData() {
        return getModel().getYnearChildData();
    }

    /**
     * 加载统计数据
     */
    public void loadStatistics(long selectTimeStamp) {
        // Both lists are cleared first, since otherwise each call would append another copy of
        // every month.
        getModel().clearChildYearData(); // 再不清理集合造成数据一直添加
        getModel().clearGroupData();

        Calendar nowstimes = Calendar.getInstance();
        Calendar openTimes = Calendar.getInstance();
        openTimes.setTimeInMillis(selectTimeStamp);
        int calendarYear = openTimes.get(Calendar.YEAR);
        // Calendar months are zero-based, so 1 is added to get 1 to 12.
        int calendarMouth = openTimes.get(Calendar.MONTH) + 1;
        // 第一次测量数据所在的月份
        Integer firstYearMonth = getFirstYearMonth(selectTimeStamp);
        // A missing first measure time means there are no records, so both lists stay empty and
        // only notifyChanged runs.
        if (firstYearMonth != null) {
            List<HashMap<String, String>> list = readStatListByYear(calendarYear);
            if (list != null && list.size() > 0) {
                // For a past year, the months are listed back from December. In the current year,
                // the loop starts at the selected timestamp's month, not today's.
                if (nowstimes.get(Calendar.YEAR) > calendarYear) {
                    // 往年从12月开始
                    calendarMouth = 12;
                }
                // Walks the months newest first, adding one group entry and one child entry per
                // month, so index k of both lists is the same month. Example: selected month 5 of
                // this year with the first measure in month 2 gives months 5, 4, 3 and 2.
                for (int i = calendarMouth; i >= firstYearMonth; i--) {
                    addMonthStatistic(list, calendarYear, i);
                    addYearItem(i, calendarYear);
                }
            }
        }
        notifyChanged();
    }

    private Integer getFirstYearMonth(long local) {
        Calendar firstTime = Calendar.getInstance();
        firstTime.setTimeInMillis(local);

        Calendar calendar = Calendar.getInstance();
        // The stored first time is in seconds and is scaled to milliseconds for Calendar.
        if (readFirstMeasureTime() == null)
            return null;
        else
            calendar.setTimeInMillis(readFirstMeasureTime() * 1000);

        // 首次测量不在所选年份时从1月开始
        int firstYearMonth = 1;
        // A first measure in a later year than the selected one also fails this test and yields
        // month 1.
        if (calendar.get(Calendar.YEAR) == firstTime.get(Calendar.YEAR)) {
            // 当月月份
            firstYearMonth = calendar.get(Calendar.MONTH) + 1;
        }
        return firstYearMonth;
    }

    public List<HashMap<String, String>> readStatListByYear(Integer year) {
        return getModel().readStatListByYear(year);
    }

    /**
     * 添加月统计数据
     */
    private void addMonthStatistic(List<HashMap<String, String>> list, int calendarYear, int i) {
        MeasureStatistical measureStatistical = new MeasureStatistical();
        measureStatistical.setMeasureMonth(DateUtils.formatMonth(i));
        // Month bounds come from an unpadded string, so month 3 is written as the year followed by
        // -3.
        measureStatistical.setMeasureMonthStart(DateUtils.getMonthStart(calendarYear + "" + "-" + i));
        measureStatistical.setMeasureMonthEnd(DateUtils.getMonthEnd(calendarYear + "" + "-" + i));

        // The index list.size() - 1 - j visits rows from first to last. If several rows carry
        // month i, the last count wins, and if none does, the sum stays unset. Integer.valueOf
        // throws if a row's month is not numeric.
        for (int j = list.size() - 1; j >= 0; j--) {
            if (Integer.valueOf(list.get(list.size() - 1 - j).get("month")) == i) {
                measureStatistical.setMeasureSumTimes(list.get(list.size() - 1 - j).get("all_count"));
                measureStatistical.setMeasureExceptionTimes("00");
            }
        }
        getModel().addGroupDataItem(measureStatistical);
    }

    /**
     * 添加展开数据
     */
    private void addYearItem(int i, int calenderYear) {

        TreeMap<UrinaryProduction, List<UrinaryProduction>> treeList = readMonthlyData(calenderYear, i);
        getModel().addChildYearDataItem(treeList);
    }

    /**
     * 读取给定年给定月的数据
     */
    public TreeMap<UrinaryProduction, List<UrinaryProduction>> readMonthlyData(Integer year, Integer i) {
        return getModel().readMonthlyDailyData(year, i);
    }

    public Long readFirstMeasureTime() {
        return getModel().readFirstMeasureTime();
    }

    public void deleteMeasure(UrinaryProduction target, long selectDate, OnCompleteListener l) {
        if (target == null) {
            return;
        }
        target.setBelongAccount(getAccount());

        // A record with a server ID is kept, flagged with state 1 and action 1201, and flushed so
        // a later sync can carry the deletion. A record never uploaded is deleted locally only.
        if (target.getRecordID() != null) {
            target.setStateFlag(1);
            target.setActionFlag(1201);
            target.invalidate();
            getModel().flush(target);
        } else {
            getModel().delete(target);
        }

        // Removed from the in-memory model in both cases before the statistics are rebuilt for
        // selectDate.
        getModel().remove(target);
        loadStatistics(selectDate);

        PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules",
                null, target);
        // target.getId() must be non-null here, or intValue throws after the deletion has already
        // been applied.
        PropertyCenter.getInstance().firePropertyChange("property_refresh_uselog_event",
                target.getId().intValue(), 14);

        if (l != null) {
            // The listener, when given, hears 11403 only after every step above has run.
            l.onComplete(11403, null);
        }
    }
}
