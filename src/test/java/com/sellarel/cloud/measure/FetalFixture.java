package com.sellarel.cloud.measure;

import com.sellarel.TestBackend;
import com.sellarel.framework.data.bean.Account;

/** The mother who measures in the fetal tests: registered and signed in as the app does. */
public final class FetalFixture {

    private FetalFixture() {
    }

    public static Account signIn(String phone, boolean male) throws InterruptedException {
        return TestBackend.signIn(phone, "Mother", male);
    }
}
