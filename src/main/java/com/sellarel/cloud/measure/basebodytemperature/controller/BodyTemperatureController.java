/*
 * Runs ear temperature records on CacheController, using each record's measure time as its paging
 * key. A sync request sends the cache's packed sources for codes 1001 and 1201 (added and
 * deleted), and each record returned is merged into the stored row with the same measure UID.
 * loadByTime rebuilds the cache's group and child lists for one year, and getMonthStatistics and
 * getMonthRecords expose those lists index by index. delete changes the cache, rebuilds those
 * lists and starts a sync.
 */
package com.sellarel.cloud.measure.basebodytemperature.controller;

import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.task.ListRequestTask;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.measure.basebodytemperature.EarTemperatureListFragment;
import com.sellarel.cloud.measure.eartemperature.cache.EarTemperatureCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;
import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.range.PagingItem;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.rule.RuleManager;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Cache controller for ear temperature records: builds the list fragment, the cache, paging keys
 * and sync tasks, merges server records, and holds the month groups of the history page.
 */
public class BodyTemperatureController extends CacheController<EarTemperature, RangeValue, EarTemperatureCache> {

    /**
     * 创建Fragment。
     */
    @Override
    protected Fragment createFragment(int fragmentID) {
        // 4097 gives the list fragment bound to this controller; 4106 and every other id go to the
        // base class.
        switch (fragmentID) {
            case 4097:
                EarTemperatureListFragment fragment = new EarTemperatureListFragment();
                fragment.setController(this);
                return fragment;
            case 4106:
                return super.createFragment(fragmentID);
            default:
                return super.createFragment(fragmentID);
        }
    }

    @Override
    protected EarTemperatureCache createModel() {
        // Goes through the protected newCache, so a subclass can supply a different cache.
        return newCache();
    }

    /**
     * 创建Cache
     */
    protected EarTemperatureCache newCache() {
        return new EarTemperatureCache();
    }

    protected RangeValue toPagingContent(EarTemperature temperature) {
        // The paging key of a record is its measure time.
        return new RangeValue(temperature.getMeasureTime());
    }

    @Override
    protected PagingItem createPagingItem(BasePagingContent content) {
        // The cast assumes that every paging content given here is an EarTemperature.
        return toPagingContent((EarTemperature) content);
    }

    @Override
    protected EarTemperature mergeWithExisting(EarTemperature object) {
        return mergeMeasure(object);
    }

    @Override
    protected ListRequestTask<EarTemperature> createRequestTask(Object... obj) {
        Integer cp;
        // obj needs at least two elements; obj[1] must be an Integer or null, otherwise the cast
        // throws.
        if (obj[1] != null) {
            cp = (Integer) obj[1];
        } else {
            cp = null;
        }
        Account account = AccountProxy.getInstance().getCurrentAccount();
        // The access token stays null when there is no current account.
        String accessToken = null;
        if (account != null) {
            accessToken = account.getAccessToken();
        }
        String added = getModel()
                .getSourcePacked(1001);
        // 1201 is also the action flag that delete sets on records that exist on the server.
        String deleted = getModel()
                .getSourcePacked(1201);
        return new SynchronizationCacheTask<>(null, accessToken, this,
                "et", added, deleted, null, null,
                cp);
    }

    @Override
    protected void onAccountChanged(Account account) {
        super.onAccountChanged(account);
        // A changed account reloads the data, so no records from the previous account stay loaded.
        reloadData();
    }

    /**
     * 合并相同测量的{@link EarTemperature}。
     */
    protected EarTemperature mergeMeasure(EarTemperature temperature) {
        // After the base merge, the stored row with the same measure UID gets the incoming record
        // ID, and that stored row is returned instead of the incoming object.
        super.mergeWithExisting(temperature);
        String uuid = temperature.getMeasureUID();
        int recordID = temperature.getRecordID();
        EarTemperature temperatureNew = getModel().queryForMeasureUID(uuid);
        temperatureNew.setRecordID(recordID);
        Integer abnormal = temperatureNew.getAbnormal();
        // The abnormal state is recomputed from the matching rule only when it is null or 0; a
        // nonzero state is kept.
        if (abnormal == null || abnormal == 0) {
            temperatureNew.setAbnormal(RuleManager.getInstance()
                    .findMatchingRule(temperatureNew).getState());
        }
        // The returned row is always given state flag 2 and action flag 1000.
        temperatureNew.setStateFlag(2);
        temperatureNew.setActionFlag(1000);
        return temperatureNew;
    }

    /** The month statistics of the history, newest month first. */
    public List<MeasureStatistical> getMonthStatistics() {
        return getModel().getGroupData();
    }

    /** The records of each month of getMonthStatistics, in the same order. */
    public List<List<EarTemperature>> getMonthRecords() {
        return getModel().getChildData();
    }

    /** The time (seconds) of the first record, or null without records. */
    public Long getMinMeasureTime() {
        return getModel().readFirstMeasureTime();
    }

    /**
     * Fills the month groups of the year of the time (milliseconds): from its month (or December
     * of a past year) down to the month of the first record (or January), then tells the observers.
     */
    public void loadByTime(long timeInMillis) {
        EarTemperatureCache cache = getModel();
        // Both lists are cleared together so that group i and child i stay the same month.
        cache.clearChildData();
        cache.clearGroupData();
        Calendar measureCal = Calendar.getInstance();
        measureCal.setTimeInMillis(timeInMillis);
        int year = measureCal.get(Calendar.YEAR);
        Long first = getMinMeasureTime();
        // Statistics are read only when a first record exists; with none, or with no rows for the
        // year, the lists stay empty but observers are still told.
        List<HashMap<String, String>> stats = first == null ? null : cache.readStatListByYear(year);
        if (stats == null || stats.isEmpty()) {
            notifyChanged();
            return;
        }
        Calendar firstCal = Calendar.getInstance();
        // The first measure time is in seconds, and the 1000L multiplication turns it into
        // milliseconds as a long.
        firstCal.setTimeInMillis(first * 1000L);
        // Calendar months start at 0, hence the +1; for example, if the first record falls in
        // month 2 of the same year and the time is in month 5 of the current year, groups 5, 4, 3,
        // 2 are built, newest first.
        int beginMonth = firstCal.get(Calendar.YEAR) == year ? firstCal.get(Calendar.MONTH) + 1 : 1;
        // A past year runs to December; otherwise the list ends at the month of the given time.
        int endMonth = Calendar.getInstance().get(Calendar.YEAR) > year ? 12 : measureCal.get(Calendar.MONTH) + 1;
        // If beginMonth is greater than endMonth, no group is added.
        for (int month = endMonth; month >= beginMonth; month--) {
            MeasureStatistical statistical = new MeasureStatistical();
            statistical.setMeasureMonth(DateUtils.toMonthString(month));
            statistical.setMeasureMonthStart(DateUtils.getMonthStart(year + "-" + month));
            statistical.setMeasureMonthEnd(DateUtils.getMonthEnd(year + "-" + month));
            for (HashMap<String, String> row : stats) {
                // The "month" value is parsed and compared by value; a month with no matching row
                // keeps the default counts.
                if (Integer.valueOf(row.get("month")) == month) {
                    statistical.setMeasureSumTimes(row.get("all_count"));
                    statistical.setMeasureExceptionTimes(row.get("exception_count"));
                }
            }
            cache.addGroupDataItem(statistical);
            List<EarTemperature> records = cache.readMonthlyAllData(year, month);
            // A null month becomes an empty list, so the child list stays as long as the group
            // list.
            cache.addChildDataItem(records == null ? new ArrayList<EarTemperature>() : records);
        }
        notifyChanged();
    }

    /**
     * Deletes a record: one on the server is marked deleted (1201) for the next sync, one never
     * uploaded is removed; then the month groups of the time shown are rebuilt and the listener
     * hears 11403.
     */
    public void delete(EarTemperature temperature, long timeInMillis, OnCompleteListener listener) {
        // A null record returns at once and the listener is never called.
        if (temperature == null) {
            return;
        }
        EarTemperatureCache cache = getModel();
        temperature.setBelongAccount(getAccount());
        // A record ID means a server copy exists, so the record is flagged for deletion in the
        // next sync; otherwise the local row is deleted.
        if (temperature.getRecordID() != null) {
            temperature.setStateFlag(1);
            temperature.setActionFlag(1201);
            cache.flush(temperature);
        } else {
            cache.delete(temperature);
        }
        // Runs for both branches, before loadByTime rebuilds the month lists.
        cache.remove(temperature);
        loadByTime(timeInMillis);
        PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
        // The sync is started and not waited for; the listener gets 11403 right after it starts.
        synchronize(null, null, null);
        if (listener != null) {
            listener.onComplete(11403, null);
        }
    }
}
