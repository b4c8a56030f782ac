package com.sellarel.cloud.measure;

import com.sellarel.TestBackend;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.network.UrlFormatter;

import org.greenrobot.eventbus.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The mother who measures in the fetal tests: registered and signed in as the app does. */
public final class FetalFixture {

    private FetalFixture() {
    }

    public static Account signIn(String phone, boolean male) throws InterruptedException {
        TestBackend.get();
        UrlFormatter.getInstance().load();
        Account account = new Account();
        account.setPhone(phone);
        account.setPasswordUnEncoded("pw-" + phone);
        assertEquals(0, UrlFormatter.getInstance().registerByPhone(phone, null, account.getPassword(), "Mother",
                male, null, null).getCode());
        final int[] state = {-1};
        AccountProxy.getInstance();
        EventBus.getDefault().post(AccountProxy.LoginEvent.create(account, (code, result) -> state[0] = code));
        assertTrue(TestBackend.waitFor(() -> state[0] != -1));
        assertEquals(0, state[0]);
        return AccountProxy.getInstance().getCurrentAccount();
    }
}
