package com.sellarel.subscribe;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.mcloud.network.UrlFormatter;

import static org.junit.Assert.assertEquals;

/**
 * What the doctor-service tests share: a signed-up account of the stand-in server.
 */
final class SubscribeTests {

    private SubscribeTests() {
    }

    static Account register(String phone) throws Exception {
        UrlFormatter.getInstance().load();
        JsonResponse response = UrlFormatter.getInstance().registerByPhone(phone, null, "pw-" + phone, "User" + phone,
                true, null, null);
        assertEquals(0, response.getCode());
        Account account = new Account();
        account.setId(response.getData().getInt("id"));
        account.setAccessToken(response.getData().getString("access_token"));
        return account;
    }
}
