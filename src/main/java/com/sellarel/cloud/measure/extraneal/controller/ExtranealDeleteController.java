/*
 * Removes one Extraneal record for the current account and asks the module to sync the change. The
 * model is an ExtranealCache bound to the account current when it is created. deleteOrRevert
 * either marks a record the server already holds for revert and flushes it, or deletes an unsynced
 * record locally. In both cases it drops the record from the cache, starts a sync through the
 * ExtranealModule's cache controller, posts an ExtranealChangedEvent and reports 11403.
 */
package com.sellarel.cloud.measure.extraneal.controller;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.measure.extraneal.ExtranealModule;
import com.sellarel.cloud.measure.extraneal.bean.ExtranealChangedEvent;
import com.sellarel.cloud.measure.extraneal.cache.ExtranealCache;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.data.bean.dbtable.Extraneal;

import org.greenrobot.eventbus.EventBus;

public class ExtranealDeleteController extends DataController {

    @Override
    protected DataCache createModel() {
        return newExtranealCache();
    }

    /**
     * The account is read once, when the model is created, and does not follow later account
     * switches.
     */
    protected ExtranealCache newExtranealCache() {
        ExtranealCache cache = new ExtranealCache();
        cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
        return cache;
    }

    /**
     * The lookup goes through this controller's own cache, so it only finds records visible to its
     * bound account.
     */
    public Extraneal queryByMeasureUid(String measureUid) {
        return ((ExtranealCache) getModel()).queryForMeasureUID(measureUid);
    }

    public void deleteOrRevert(Extraneal records, OnCompleteListener listener) {
        // A null record, a missing account or a missing module all return without calling the
        // listener, so callers get no completion in those cases.
        if (records == null) {
            return;
        } else {
            if (getAccount() == null) {
                return;
            }
            ExtranealModule module = (ExtranealModule) DefaultModuleManager.getInstance().createModule(getAccount(), ExtranealModule.class.getCanonicalName(), true);
            if (module == null) {
                return;
            }
            // The owner is set before either branch, so flush and delete both act under this
            // controller's account.
            records.setBelongAccount(getAccount());
            // A non-null recordID means the server already holds the record; it is kept and
            // flushed with state 1 and action 1201 so that the next sync sends the revert.
            if (records.getRecordID() != null) {
                // 需要撤销该类型的数据。
                records.setStateFlag(1);
                records.setActionFlag(1201);
                records.invalidate();
                ((ExtranealCache) this.getModel()).flush(records);
            } else {
                // 可以直接删除。
                ((ExtranealCache) this.getModel()).delete(records);
            }
            ((ExtranealCache) this.getModel()).remove(records);
            // 主动删除操作，需要告诉服务器进行删除。
            module.getCacheController().synchronize(null, null, null);
            // Posted after the cache has been updated and the sync has been requested, so
            // subscribers that re-read the cache no longer see the record.
            EventBus.getDefault().post(new ExtranealChangedEvent());
            if (listener != null) {
                listener.onComplete(11403, null);
            }
        }
    }

}
