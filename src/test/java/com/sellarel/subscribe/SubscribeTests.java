package com.sellarel.subscribe;

import android.app.Activity;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.mcloud.network.UrlFormatter;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/**
 * What the doctor-service tests share: a signed-up account of the stand-in server.
 */
final class SubscribeTests {

    private SubscribeTests() {
    }

    /**
     * A screen to start the app's screens from, as the app starts them from its own screens.
     */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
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
