/*
 * Stores per-module sync values as longs, keyed by device key, in a preference file for each
 * account. The file key is the package name plus "_data.synchronization." plus an account id,
 * taken from the account set through setAccount or else from the current account.
 * DefaultModuleManager sets the account before building modules. saveModuleValue reads the whole
 * map, changes one entry and writes the map back.
 */
package com.sellarel.cloud.base.controller.module;

import android.content.Context;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.preference.PreferenceStore;

import java.util.HashMap;

/**
 * <p>
 * 应用配置存储器：
 * </p>
 * <p>
 * 用于存储模块同步相关的一些配置
 * </p>
 *
 */
public final class ModuleSyncStore extends PreferenceStore {

    private Account account = null;

    public void setAccount(Account account) {
        this.account = account;
    }

    private ModuleSyncStore() {

    }

    private static ModuleSyncStore instance;

    public static ModuleSyncStore getInstance() {
        if (instance == null) {
            instance = new ModuleSyncStore();
        }
        return instance;
    }

    public void saveModuleValue(DeviceType2 module, long value) {
        HashMap<String, Object> map = readAll();
        map.put(module.getKey(), value);
        write(map);
    }

    public long getModuleValue(DeviceType2 module) {
        // A module with no stored value reads as 0.
        return getLong(module.getKey(), Long.valueOf(0L)).longValue();
    }


    @Override
    protected String getConfigKey() {

        StringBuilder builder = new StringBuilder();
        builder.append(getContext().getPackageName());
        builder.append("_data.synchronization.");

        // Without an account set here or a current account there is no key, so the call throws
        // IllegalArgumentException.
        if (account == null) {
            Account a = AccountProxy.getInstance().getCurrentAccount();
            if (a == null) {
                throw new IllegalArgumentException("account is null");
            }
            builder.append(a.getId());
        } else {
            builder.append(account.getId());
        }
        return builder.toString();
    }

    @Override
    protected Context getContext() {
        return CloudApplication.getInstance().getApplicationContext();
    }

}
