package com.sellarel.cloud.uselog;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.data.range.DataQuery;

import java.util.List;

/**
 * The home screen's record list: the current account's use logs, a page at a time, newest first.
 * Observers are told after each load.
 */
public class RecordDataModel extends DataController<UseLogList> {

    /** Logs per page. */
    protected static final int PAGE_SIZE = 20;

    @Override
    protected UseLogList createModel() {
        return new UseLogList();
    }

    @Override
    protected void onAccountChanged(Account acc) {
        super.onAccountChanged(acc);
        getModel().setAccountId(acc == null ? 0 : acc.getId());
    }

    public UseLogList getUseLogs() {
        return getModel();
    }

    /** Empties the list and reads the newest page again. */
    public void reload() {
        getModel().clear();
        loadMore();
    }

    public void refresh() {
        reload();
    }

    public void loadLocal() {
        reload();
    }

    /** Adds the logs written since the newest one held (records synced or measured meanwhile). */
    public void loadRemote() {
        loadLatest();
    }

    public void loadLatest() {
        UseLogList list = getModel();
        if (list.size() == 0) {
            loadMore();
            return;
        }
        list.prepend(read(new DataQuery<Long>(null, list.newestTime(), Integer.MAX_VALUE)));
        notifyChanged();
    }

    /** Adds the next page of older logs. */
    public void loadMore() {
        UseLogList list = getModel();
        list.append(read(new DataQuery<Long>(list.oldestTime(), null, PAGE_SIZE)));
        notifyChanged();
    }

    protected List<UseLog> read(DataQuery<Long> query) {
        return getModel().read(query);
    }
}
