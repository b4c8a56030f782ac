/*
 * Manages cached blood oxygen records. It supplies paging keys by measure time, creates the list
 * fragment, builds the synchronization task that uploads packed added and deleted records, and
 * assembles month-by-month statistics for the list. loadStatistics clears and refills two parallel
 * cache lists in the same descending month order: one MeasureStatistical group per month and one
 * list of records per month. It then notifies listeners. deleteRecord updates the cache, rebuilds
 * those statistics for the given month, synchronizes, and fires refresh events.
 */
package com.sellarel.cloud.measure.bloodoxygen.controller;

import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.ListRequestTask;
import com.sellarel.cloud.measure.bloodoxygen.BloodOxygenListFragment;
import com.sellarel.cloud.measure.bloodoxygen.cache.BloodOxygenCache;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.framework.data.range.PagingItem;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 血氧记录管理Controller
 *
 */
public class BloodOxygenHistoryController extends CacheController<BloodOxygen, RangeValue, BloodOxygenCache> {

    /**
     * A record's paging position is its measure time, through buildPagingContent.
     */
    @Override
    protected PagingItem createPagingItem(BasePagingContent pagingData) {
        BloodOxygen pagingContent = (BloodOxygen) pagingData;
        return buildPagingContent(pagingContent);
    }

    @Override
    protected BloodOxygenCache createModel() {
        return newCache();
    }

    @Override
    protected Fragment createFragment(int flag) {
        // Flag 4097 yields the list fragment wired back to this controller; any other flag goes to
        // the base class.
        if (flag == 4097) {
            BloodOxygenListFragment list = new BloodOxygenListFragment();
            list.setController(this);
            return list;
        }
        return super.createFragment(flag);
    }

    protected RangeValue buildPagingContent(BloodOxygen bloodOxygen) {
        return new RangeValue(bloodOxygen.getMeasureTime());
    }

    @Override
    protected ListRequestTask<BloodOxygen> createRequestTask(Object... params) {

        // Callers must pass at least two params. The second is an Integer measure time or null,
        // and the first is not read here.
        Integer msr_time = null;
        if (params[1] != null) {
            msr_time = (Integer) params[1];
        }

        // Without a current account the task is created with a null access token.
        Account account = AccountProxy.getInstance().getCurrentAccount();
        String accessToken = null;

        if (account != null) {
            accessToken = account.getAccessToken();
        }

        // Codes 1001 and 1201 match the action flags that buildRecord sets on new records and
        // deleteRecord sets on deleted ones. These calls therefore pack the pending additions and
        // deletions for upload.
        String added = getCache().getSourcePacked(1001);
        String deleted = getCache().getSourcePacked(1201);

        return new SynchronizationCacheTask<BloodOxygen>(null, accessToken, this, "oxy", added, deleted, null, null, msr_time);
    }

    protected BloodOxygenCache newCache() {
        return new BloodOxygenCache();
    }

    public List<MeasureStatistical> getGroupData() {
        return getCache().getGroupData();
    }

    public List<List<BloodOxygen>> getChildData() {
        return getCache().getChildData();
    }

    /**
     * 加载本地的统计数据。
     *
     * @param dateTime
     */
    public void loadStatistics(long dateTime) {

        // Both lists are cleared first so each call starts from empty, and every early return
        // still notifies listeners of the cleared state.
        getCache().clearChildData();
        getCache().clearGroupData();

        // 计算开始月份
        Calendar current = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime);
        int year = calendar.get(Calendar.YEAR);
        // Months are 1-based here because Calendar.MONTH is 0-based.
        int startMonth = calendar.get(Calendar.MONTH) + 1;
        // endMonth is the oldest month to show. It is the first measurement's month when that
        // falls in the selected year, month 1 for later years, or null when nothing has been
        // measured.
        Integer endMonth = findStartMonth(dateTime);

        if (endMonth == null) {
            notifyDataChanged();
            return;
        }

        List<HashMap<String, String>> mList = readStatByYear(year);

        if (mList == null || mList.size() <= 0) {
            notifyDataChanged();
            return;
        }

        // 如果当前年份大于所选年份，则月份从12月起
        if (current.get(Calendar.YEAR) > year) {
            startMonth = 12;
        }

        // A group and a child are added together for each month, so index i of both lists refers
        // to the same month.
        for (int i = startMonth; i >= endMonth; i--) {

            addMonthGroup(mList, year, i);
            addMonthChild(i, year);
        }
        notifyDataChanged();
    }

    private Integer findStartMonth(long dateTime) {

        Calendar select = Calendar.getInstance();
        select.setTimeInMillis(dateTime);

        Calendar first = Calendar.getInstance();
        if (readFirstMeasureTime() == null) {
            return null;
        }

        // readFirstMeasureTime returns seconds, hence the multiplication by 1000. It is read
        // twice: once for the null check and once here.
        first.setTimeInMillis(readFirstMeasureTime() * 1000L);

        if (first.get(Calendar.YEAR) == select.get(Calendar.YEAR)) {
            return first.get(Calendar.MONTH) + 1;
        } else {
            return 1;
        }
    }

    /**
     * 按月份将数据分值
     */
    private void addMonthGroup(List<HashMap<String, String>> list, int year, int index) {
        MeasureStatistical statistical = new MeasureStatistical();
        statistical.setMeasureMonth(DateUtils.formatMonth(index));
        statistical.setMeasureMonthStart(DateUtils.getMonthStart(year + "-" + index));
        statistical.setMeasureMonthEnd(DateUtils.getMonthEnd(year + "-" + index));
        // Every stat row is scanned from first to last, and a row whose month equals index sets
        // the counts. With duplicate months the last match wins. A month with no row keeps
        // whatever counts MeasureStatistical starts with.
        for (int i = list.size() - 1; i >= 0; i--) {
            int measureMonth = Integer.valueOf(list.get(list.size() - 1 - i).get("month"));
            if (measureMonth == index) {
                statistical.setMeasureSumTimes(list.get(list.size() - 1 - i).get("all_count"));
                statistical.setMeasureExceptionTimes(list.get(list.size() - 1 - i).get("exception_count"));
            }
        }
        getCache().addGroupDataItem(statistical);
    }

    @Override
    protected void onAccountChanged(Account account) {
        super.onAccountChanged(account);
        // After the account switches, the data is reloaded for the new account.
        reloadData();
    }

    /**
     * 按月份将数据分值
     */
    private void addMonthChild(int index, int year) {

        List<BloodOxygen> childTags = new ArrayList<BloodOxygen>();
        // The empty list is replaced by the cache's result, which is added as is as this month's
        // child list.
        childTags = readMonthlyData(year, index);
        getCache().addChildDataItem(childTags);
    }

    /**
     * 读取第一次测量的日期。
     */
    public Long readFirstMeasureTime() {
        return getCache().readFirstMeasureTime();
    }

    /**
     * 根据年份读取统计数据
     *
     * @param year
     * @return
     */
    public List<HashMap<String, String>> readStatByYear(Integer year) {
        return getCache().readStatListByYear(year);
    }

    /**
     * 读取某年某月的数据条目
     *
     * @param year
     * @param month
     * @return
     */
    public List<BloodOxygen> readMonthlyData(Integer year, Integer month) {
        return getCache().readMonthlyAllData(year, month);
    }

    /**
     * 查询表针的记录
     */
    public BloodOxygen queryByMeasureUID(String aUID) {
        return getCache().queryForMeasureUID(aUID);
    }

    /**
     * <p>
     * 删除本地历史记录和服务器记录。
     * </p>
     *
     * @param target 需要删除的实体
     * @param dateTime 所在的月份
     */
    public void deleteRecord(BloodOxygen target, long dateTime, OnCompleteListener complete) {

        // A null target is ignored and the listener is not called.
        if (target == null) {
            return;
        }

        target.setBelongAccount(getAccount());

        // A record with a record id is kept, flagged with action 1201 and flushed, so the next
        // synchronization uploads the deletion. A record without one is deleted locally.
        if (target.getRecordID() != null) {
            target.setStateFlag(1);
            target.setActionFlag(1201);
            target.invalidate();
            // 存在recordID，则执行覆盖操作
            getCache().flush(target);
        } else {
            // 不存在recordID，则直接删除本机记录
            getCache().delete(target);
        }

        // In both cases the record leaves the in-memory cache before the statistics for dateTime's
        // month are rebuilt.
        getCache().remove(target);
        loadStatistics(dateTime);
        // 从云端同步
        synchronize(null, null, null);

        // 刷新首页病历列表
        PropertyCenter.getInstance()
                .firePropertyChange("property_refresh_my_modules", null, target);

        // This event carries the record's local id, so getId must be non-null here.
        PropertyCenter.getInstance().firePropertyChange(
                "property_refresh_uselog_event",
                target.getId().intValue(),
                2);

        if (complete != null) {
            // The listener hears completion only after synchronization has been started and the
            // events have been fired.
            complete.onComplete(11403, null);
        }
    }
}
