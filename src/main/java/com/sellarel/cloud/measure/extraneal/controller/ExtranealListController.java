/*
 * Lists Extraneal records through a paging cache controller whose ranges are keyed by each
 * record's measure time. createRequestTask builds a SynchronizationCacheTask from the current
 * account's token, the model's packed sources for codes 1001 and 1201, a fixed data filter and an
 * optional page index. readOneDay bypasses paging and reads one day straight from the cache.
 */
package com.sellarel.cloud.measure.extraneal.controller;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.task.ListRequestTask;
import com.sellarel.cloud.measure.extraneal.cache.ExtranealCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.range.PagingItem;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.mcloud.data.bean.dbtable.Extraneal;

import java.util.List;

public class ExtranealListController extends CacheController<Extraneal, RangeValue, ExtranealCache> {

    @Override
    protected PagingItem createPagingItem(BasePagingContent basePagingContent) {
        // The cast assumes every paging item this controller receives is an Extraneal.
        Extraneal record = (Extraneal) basePagingContent;
        return createRangeValue(record);
    }

    @Override
    protected ExtranealCache createModel() {
        return createCache();
    }

    protected RangeValue createRangeValue(Extraneal record) {
        // The measure time alone is the range key, so paging order follows measure time.
        long measureTime = record.getMeasureTime();
        return new RangeValue(measureTime);
    }

    @Override
    protected ListRequestTask<Extraneal> createRequestTask(Object... params) {
        // params must have at least two elements, with the page index at index 1; a null there
        // leaves pageIndex null for the task.
        Integer pageIndex = null;
        if (params[1] != null) {
            pageIndex = (Integer) params[1];
        }

        String token = null;
        Account account = AccountProxy.getInstance().getCurrentAccount();
        // With no current account the task is built with a null token.
        if (account != null) {
            token = account.getAccessToken();
        }
        // 1001 and 1201 are the same codes the save and delete controllers set as action flags on
        // new and reverted records.
        String addSource = getModel().getSourcePacked(1001);
        String fetchSource = getModel().getSourcePacked(1201);
        String dataFilter = "df";
        // The arguments are positional; the nulls fill slots that this list request does not use.
        final SynchronizationCacheTask<Extraneal> synchronizationCacheTask = new SynchronizationCacheTask<>(null, token, this, dataFilter, addSource, fetchSource, null,
                null, pageIndex);
        return synchronizationCacheTask;
    }

    protected ExtranealCache createCache() {
        ExtranealCache cache = new ExtranealCache();
        cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
        return cache;
    }

    /**
     * The day string is passed through unchanged, so it must be in the format readOneDayDataNew
     * expects.
     */
    public List<Extraneal> readOneDay(String today) {
        return getModel().readOneDayDataNew(today);
    }
}
