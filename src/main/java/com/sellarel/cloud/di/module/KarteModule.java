package com.sellarel.cloud.di.module;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.service.FrameworkService;
import com.sellarel.mcloud.BaseActivity;

/**
 * Provides the screen being injected and the service its requests are made for (the signed-in
 * account's access token).
 */
public class KarteModule {

    private final BaseActivity activity;

    public KarteModule(BaseActivity activity) {
        this.activity = activity;
    }

    public BaseActivity baseActivity() {
        return activity;
    }

    public FrameworkService frameworkService() {
        Account account = AccountProxy.getInstance().getCurrentAccount();
        return new FrameworkService(account == null ? null : account.getAccessToken());
    }
}
