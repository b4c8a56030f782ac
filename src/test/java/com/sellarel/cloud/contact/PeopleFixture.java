package com.sellarel.cloud.contact;

import com.sellarel.TestBackend;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.mcloud.network.UrlFormatter;

import static org.junit.Assert.assertEquals;

/** Accounts and friends on the backend stand-in for the people tests: what a user did before. */
public final class PeopleFixture {

    private PeopleFixture() {
    }

    /** Registers the phone and signs it in as the app does; the signed-in account. */
    public static Account signIn(String phone, String nickname) throws InterruptedException {
        return TestBackend.signIn(phone, nickname, true);
    }

    /** A friend saved on the server (as another device of the user would have); its server id. */
    public static int addFriend(Account account, String remark, String phone) throws Exception {
        JsonResponse answer = UrlFormatter.getInstance().saveContact(account.getAccessToken(), remark, phone, null,
                null, null, Boolean.TRUE, 0);
        assertEquals(0, answer.getCode());
        return answer.getJsonObject().getInt("syncid");
    }
}
