/*
 * Manages the blood pressure cache behind the history screens and its synchronization.
 * createRequestTask packs the records flagged 1001 and 1201 into a SynchronizationCacheTask.
 * mergeWithExisting delegates to mergeRecord, which re-reads the stored copy by measure UID and
 * marks it with state 2 and action 1000. refreshStatistics rebuilds the month groups and their
 * child record lists from the cache, newest month first. deleteRecord either flags a record or
 * deletes it, then rebuilds the statistics and starts a new sync.
 */
package com.sellarel.cloud.measure.bloodpressure.controller;

import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.ListRequestTask;
import com.sellarel.cloud.base.util.TimeFormatter;
import com.sellarel.cloud.measure.bloodpressure.BloodPressureContainerFragment;
import com.sellarel.cloud.measure.bloodpressure.BloodPressureHistoryFragment;
import com.sellarel.cloud.measure.bloodpressure.cache.BloodPressureCache;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;
import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.framework.data.range.PagingItem;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.rule.RuleManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 血压模块的界面级控制器，其中它管理着实质上的“
 * 血压数据缓存”类{@link BloodPressureCache}对血压数据的访问，
 * 所以血压数据的缓存信息在此即提供。
 */
public class BloodPressureRecordController extends CacheController<BloodPressure, RangeValue, BloodPressureCache> {


    /**
     * Runs the base merge first, then swaps in the record stored under the same measure UID and
     * copies the incoming RecordID onto it. An abnormal state of null or 0 is filled from the
     * first matching rule; any other value is kept. The returned record has state flag 2 and
     * action flag 1000, unlike the 1 with 1001 or 1201 that this package sets on local records.
     */
    protected BloodPressure mergeRecord(BloodPressure record) {
        // This must call the base class directly, because this class's mergeWithExisting delegates
        // back to mergeRecord and an unqualified call would recurse.
        super.mergeWithExisting(record);

        String code = record.getMeasureUID();
        // The incoming RecordID is read before the lookup replaces the record variable.
        int tempId = record.getRecordID();

        record = getModel().queryForMeasureUID(code);
        record.setRecordID(tempId);

        Integer abnormal = record.getAbnormal();
        if (abnormal == null || abnormal == 0) {
            record.setAbnormal(RuleManager.getInstance().findMatchingRule(record).getState());
        }

        record.setStateFlag(2);
        record.setActionFlag(1000);
        return record;
    }



    @Override
    protected ListRequestTask<BloodPressure> createRequestTask(Object... params) {
        // Expects at least two params. The second one, when non-null, becomes the task's action
        // flag; otherwise the flag stays null. The access token stays null when there is no
        // current account.
        Integer actionFlag = null;
        if (params[1] != null) {
            actionFlag = (Integer) params[1];
        }

        Account account = AccountProxy.getInstance().getCurrentAccount();
        String accessToken = null;
        if (account != null) {
            accessToken = account.getAccessToken();
        }
        // The packed values for action flags 1001 and 1201, which createRecord and deleteRecord
        // set, are passed as the imported and deleted arguments under the "bp" type.
        String imported = getModel().getSourcePacked(1001);
        String deleted = getModel().getSourcePacked(1201);
        return new SynchronizationCacheTask<>(null, accessToken,
                this, "bp", imported, deleted,
                null, null, actionFlag
        );

    }

    @Override
    protected BloodPressureCache createModel() {
        return newBloodPressureCache();
    }

    @Override
    protected Fragment createFragment(int tag) {
        // The base createFragment runs for every tag. Its result is returned only for tags other
        // than 4097 and 4106, through a second call at the end.
        super.createFragment(tag);
        switch (tag) {

            case 4097:
                BloodPressureHistoryFragment bph = new BloodPressureHistoryFragment();
                bph.setController(this);
                return bph;

            case 4106:
                // Tag 4106 starts a sync whose listener only defers to the default onPostExecute.
                // The container fragment is returned without waiting for the sync.
                synchronize(null, null, new TaskListener() {
                    @Override
                    public void onPostExecute(int id, TaskResult result) {
                        super.onPostExecute(id, result);
                    }
                });
                return new BloodPressureContainerFragment();

            default:
                break;
        }
        return super.createFragment(tag);
    }


    @Override
    protected void onAccountChanged(Account value) {
        super.onAccountChanged(value);
        // Every account change runs reloadData after the base handling.
        reloadData();
    }

    protected BloodPressureCache newBloodPressureCache() {
        return new BloodPressureCache();
    }

    public List<MeasureStatistical> getGroupData() {
        return getModel().getGroupData();
    }

    public List<List<BloodPressure>> getChildData() {
        return getModel().getChildData();
    }

    /**
     * Clears both the group list and the child list, then refills them month by month, from
     * baseTime's month back to the first month. Each month adds one group entry and one record
     * list, so the two lists stay index-aligned. Nothing is added when there is no first measure
     * time or no statistics rows for the year, but notifyChanged still runs.
     */
    public void refreshStatistics(long baseTime) {
        getModel().clearChildData();
        getModel().clearGroupData();
        Calendar baseDate = Calendar.getInstance();
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTimeInMillis(baseTime);
        int baseYear = currentDate.get(Calendar.YEAR);
        int baseMonth = currentDate.get(Calendar.MONTH) + 1;
        Integer firstMonth = findFirstMonth(baseTime);
        if (firstMonth != null) {
            List<HashMap<String, String>> countList = getStatListByYear(baseYear);
            if (countList != null && countList.size() > 0) {
                // 早于今年的年份从十二月开始统计
                if (baseDate.get(Calendar.YEAR) > baseYear) {
                    baseMonth = 12;
                }
                for (int month = baseMonth; month >= firstMonth; month--) {
                    addMonthStatistic(countList, baseYear, month);
                    addChildMonth(month, baseYear);
                }
            }
        }
        notifyChanged();
    }


    /**
     * Returns null when nothing has been measured. If the first measurement lies in baseTime's
     * year, it returns that month (1 to 12); otherwise it returns 1, so a later year counts from
     * January.
     */
    private Integer findFirstMonth(long baseTime) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(baseTime);
        Calendar firstMile = Calendar.getInstance();
        if (getFirstMeasureTime() == null) {
            return null;
        }
        // 首次测量时间以秒为单位
        firstMile.setTimeInMillis(getFirstMeasureTime() * 1000L);
        if (firstMile.get(Calendar.YEAR) == time
                .get(Calendar.YEAR)) {
            return firstMile.get(Calendar.MONTH) + 1;
        } else {
            return 1;
        }
    }


    private void addMonthStatistic(List<HashMap<String, String>> statList,
                                   int baseYear, int month) {
        MeasureStatistical ms = new MeasureStatistical();
        ms.setMeasureMonth(DateUtils.formatMonth(month));
        // The month bounds come from the text baseYear-month, built without zero padding.
        ms.setMeasureMonthStart(DateUtils.getMonthStart(baseYear + "-"
                + month));
        ms.setMeasureMonthEnd(DateUtils.getMonthEnd(baseYear + "-"
                + month));
        // Although i counts down, the index size-1-i walks the rows from first to last. When
        // several rows share the month, the counts from the last one win. A month with no row
        // keeps its counts unset.
        for (int i = statList.size() - 1; i >= 0; i--) {
            if (Integer.valueOf(statList.get(statList.size() - 1 - i)
                    .get("month")) == month) {
                ms.setMeasureSumTimes(statList.get(statList.size() - 1 - i)
                        .get("all_count"));
                ms.setMeasureExceptionTimes(statList
                        .get(statList.size() - 1 - i)
                        .get("exception_count"));
            }
        }
        getModel().addGroupDataItem(ms);
    }

    private void addChildMonth(int month, int baseYear) {
        List<BloodPressure> listdata = new ArrayList<>();
        // The empty list created above is replaced by whatever retrieveData returns for the month
        // range.
        listdata = queryRecords(baseYear, month);

        getModel().addChildDataItem(listdata);
    }

    @Override
    protected PagingItem createPagingItem(BasePagingContent content) {
        return createEntry((BloodPressure) content);
    }

    protected RangeValue createEntry(BloodPressure bp) {
        // Paging entries are keyed by the record's measure time.
        return new RangeValue(bp.getMeasureTime().longValue());
    }

    public List<HashMap<String, String>> getStatListByYear(Integer year) {
        return getModel().readStatListByYear(year);
    }

    public List<BloodPressure> queryRecords(Integer year, Integer month) {
        // The month's start and end come back as a two-element array and are used as the bounds
        // for retrieveData.
        long[] temp = TimeFormatter.getMonthTimeRange(year, month);
        return getModel().retrieveData(temp[0], temp[1]);
    }

    public Long getFirstMeasureTime() {
        return getModel().readFirstMeasureTime();
    }

    @Override
    protected BloodPressure mergeWithExisting(BloodPressure record) {
        return mergeRecord(record);
    }


    /**
     * A null record is ignored, and the listener is not called. A record with a RecordID is kept
     * and flushed with state flag 1 and action flag 1201, which the next sync packs as deleted. A
     * record without one is deleted outright. In both cases it is removed from the model, the
     * statistics are rebuilt for baseTime, and a sync starts before the events fire and the
     * listener gets 11403.
     */
    public void deleteRecord(BloodPressure record, long baseTime, OnCompleteListener listener) {
        if (record == null) {
            return;
        }
        record.setBelongAccount(getAccount());
        if (record.getRecordID() != null) {
            record.setStateFlag(1);
            record.setActionFlag(1201);
            record.invalidate();
            getModel().flush(record);
        } else {
            getModel().delete(record);
        }

        getModel().remove(record);

        refreshStatistics(baseTime);
        synchronize(null, null, null);

        PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, record);
        // Requires the record id to be non-null, because its int value is sent with the event.
        PropertyCenter.getInstance().firePropertyChange("property_refresh_uselog_event", record.getId().intValue(), 1);
        if (listener != null) {
            listener.onComplete(11403, null);
        }
    }
}
