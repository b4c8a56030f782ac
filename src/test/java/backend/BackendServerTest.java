package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sellarel.cloud.karte.api.KarteApi;
import com.sellarel.cloud.karte.bean.Karte;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.EnvironmentConfig;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.framework.network.exception.ApiException;
import com.sellarel.mcloud.network.UrlFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.List;

/**
 * The backend's role in the jobs: what one login sends (an account, a measurement record, a
 * medical record) comes back to a later login of the same user, and a stale token is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendServerTest {

    private BackendServer server;

    @Before
    public void startServer() throws IOException {
        server = new BackendServer();
        server.start(0);
        System.setProperty(EnvironmentConfig.PROPERTY_BASE_URL, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty(EnvironmentConfig.PROPERTY_BASE_URL);
        server.stop();
    }

    private static Account account(String password) {
        Account account = new Account();
        account.setPhone("13800000001");
        account.setPasswordUnEncoded(password);
        return account;
    }

    /** Logs in as the app does (updateAccount) and takes the answer into the account. */
    private static JsonResponse login(Account account) {
        JsonResponse answer = UrlFormatter.getInstance().updateAccount(account);
        Account.updateAccount(answer, account);
        return answer;
    }

    @Test
    public void whatOneLoginSendsComesBackToTheNext() throws Exception {
        UrlFormatter formatter = UrlFormatter.getInstance();
        formatter.load();
        Account ann = account("secret");
        assertEquals(0, formatter.registerByPhone(ann.getPhone(), null, ann.getPassword(), "Ann", false, null, null).getCode());
        assertEquals(40100, login(account("wrong")).getCode());

        Account first = account("secret");
        assertEquals(0, login(first).getCode());
        assertEquals("Ann", first.getNickname());
        JSONObject up = formatter.requestSync(first.getAccessToken(), "bp",
                "[{\"measureuid\":\"m-1\",\"value1\":128,\"value2\":84}]", null, 0L, 100).getData();
        int recordId = up.getJSONArray("up").getJSONObject(0).getInt("recordid");

        Account second = account("secret");
        login(second);
        JSONObject down = formatter.requestSync(second.getAccessToken(), "bp", null, null, 0L, 100).getData();
        JSONArray records = down.getJSONArray("down");
        assertEquals(1, records.length());
        assertEquals(recordId, records.getJSONObject(0).getInt("recordid"));
        assertEquals(128, records.getJSONObject(0).getInt("value1"));
        assertEquals(0, formatter.requestSync(second.getAccessToken(), "bp", null, null, down.getLong("down_serial"), 100)
                .getData().getJSONArray("down").length());

        // The app's Retrofit interface: the host comes from /api/version, the list from what was saved.
        KarteApi.KarteService api = RetrofitManager.createApi(KarteApi.KarteService.class);
        api.addKarte(first.getAccessToken(), "2026-12-01", 4, "fever", "a.png,b.png")
                .compose(RetrofitManager.hostTransformer()).toBlocking().first();
        List<Karte> kartes = api.fetchKartes(second.getAccessToken(), 4).toBlocking().first();
        assertEquals(1, kartes.size());
        assertEquals("fever", kartes.get(0).content);
        assertEquals(2, kartes.get(0).getAttachments().size());
        try {
            api.fetchKartes("stale", 4).toBlocking().first();
            fail("a stale token was accepted");
        } catch (ApiException e) {
            assertEquals(40001, e.getErrorCode());
        }
    }
}
