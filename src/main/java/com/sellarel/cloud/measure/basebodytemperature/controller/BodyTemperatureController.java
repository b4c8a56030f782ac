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

/**
 * Cache controller for ear temperature records: builds the list fragment, the cache, paging keys
 * and sync tasks, and merges server records.
 */
public class BodyTemperatureController extends CacheController {

    /**
     * 创建Fragment。
     */
    @Override
    protected Fragment createFragment(int fragmentID) {
        // Only 4097 is handled here, with the list fragment tied to this controller; every other
        // id, 4106 included, goes to the base class.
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
    protected DataCache createModel() {
        return newCache();
    }

    /**
     * 创建Cache
     */
    protected EarTemperatureCache newCache() {
        return new EarTemperatureCache();
    }

    /**
     * Paging is keyed on the measure time of each record.
     */
    protected RangeValue toPagingContent(EarTemperature temperature) {
        return new RangeValue(temperature.getMeasureTime());
    }

    @Override
    protected PagingItem createPagingItem(BasePagingContent content) {
        return toPagingContent((EarTemperature) content);
    }

    @Override
    protected BaseIdDatabaseObject mergeItem(BaseIdDatabaseObject object) {
        return mergeMeasure((EarTemperature) object);
    }

    @Override
    protected ListRequestTask<EarTemperature> createRequestTask(Object... obj) {
        // obj[1] is an optional Integer contact id; obj must hold at least two entries or this
        // index throws.
        Integer cp;
        if (obj[1] != null) {
            cp = (Integer) obj[1];
        } else {
            cp = null;
        }
        Account account = AccountProxy.getInstance().getCurrentAccount();
        // With no current account the task is built with a null access token.
        String accessToken = null;
        if (account != null) {
            accessToken = account.getAccessToken();
        }
        String startUUID = ((EarTemperatureCache) getModel())
                .getSourcePacked(1001);
        String endUUID = ((EarTemperatureCache) getModel())
                .getSourcePacked(1201);
        return new SynchronizationCacheTask<>(null, accessToken, this,
                "et", startUUID, endUUID, null, null,
                cp);
    }

    @Override
    protected void onAccountChanged(Account account) {
        super.onAccountChanged(account);
        // Refresh runs after the base class has switched the account, so it loads data for the new
        // one.
        refresh();
    }

    /**
     * 合并相同测量的{@link EarTemperature}。
     */
    protected EarTemperature mergeMeasure(EarTemperature temperature) {
        // The base merge runs first; the record is then re-read from the cache by measure UID and
        // given the incoming record ID.
        super.mergeItem((BaseIdDatabaseObject) temperature);
        String uuid = temperature.getMeasureUID();
        int recordID = temperature.getRecordID();
        EarTemperature temperatureNew = ((EarTemperatureCache) getModel()).queryForMeasureUID(uuid);
        temperatureNew.setRecordID(recordID);
        Integer abnormal = temperatureNew.getAbnormal();
        // A missing or zero abnormal value is recomputed from the matching rule; any other value
        // is kept.
        if (abnormal == null || abnormal == 0) {
            temperatureNew.setAbnormal(RuleManager.ensureFragmentMap()
                    .findMatchingRule(temperatureNew).getState());
        }
        temperatureNew.setStateFlag(2);
        temperatureNew.setActionFlag(1000);
        return temperatureNew;
    }
}
