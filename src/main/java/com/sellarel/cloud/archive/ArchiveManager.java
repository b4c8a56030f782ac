package com.sellarel.cloud.archive;

import com.sellarel.cloud.archive.factor.CheckListModule;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.framework.data.bean.Account;

/**
 * Holds the check-report module of the signed-in account (its records, their cache and sync) for
 * the archive screens; released when the account signs out, so the next account gets its own.
 */
public class ArchiveManager {

    private static ArchiveManager instance;

    private CheckListModule checkListModule;

    private ArchiveManager() {
    }

    public static synchronized ArchiveManager getInstance() {
        if (instance == null) {
            instance = new ArchiveManager();
        }
        return instance;
    }

    public Account getAccount() {
        return AccountProxy.getInstance().getCurrentAccount();
    }

    public synchronized CheckListModule getCheckListModule() {
        if (checkListModule == null) {
            checkListModule = new CheckListModule();
        }
        return checkListModule;
    }

    public synchronized void release() {
        checkListModule = null;
    }
}
