package com.sellarel;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.mcloud.network.UrlFormatter;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;

/**
 * What the tests of the questionnaire, medication, profile, guide, picture and camera pages share:
 * an account signed up on the stand-in server.
 */
public final class OtherPartsFixture {

    private OtherPartsFixture() {
    }

    /**
     * The records of this kind on the server that belong to the account.
     */
    public static List<JsonObject> owned(BackendServer server, String kind, Account account) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : server.records(kind)) {
            if (o.has("owner") && o.get("owner").getAsInt() == account.getId()) {
                mine.add(o);
            }
        }
        return mine;
    }

    public static Account register(String phone) throws Exception {
        TestBackend.get();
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
