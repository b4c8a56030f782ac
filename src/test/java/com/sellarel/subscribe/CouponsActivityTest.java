/*
 * Seeds three coupons on the shared test backend, two owned by the new account and one by another
 * id. It then opens the coupons screen the way the settings page does and checks that its list
 * shows only the account's two.
 */
package com.sellarel.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.sellarel.TestBackend;
import com.sellarel.framework.data.bean.Account;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My coupons, as the settings page opens them, list the account's unused coupons.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponsActivityTest {

    /**
     * Starts the shared backend once for the class, before any test registers an account.
     */
    @BeforeClass
    public static void startServer() {
        TestBackend.get();
    }

    @Test
    public void listsTheAccountsCoupons() throws Exception {
        BackendServer server = TestBackend.get();
        Account account = SubscribeTests.register("13900004401");
        server.seed("coupon", "{\"owner\":" + account.getId() + ",\"type\":1,\"title\":\"Ask once\",\"subtitle\":\"any doctor\"}");
        server.seed("coupon", "{\"owner\":" + account.getId() + ",\"type\":9,\"title\":\"Call once\",\"subtitle\":\"10 minutes\"}");
        // Owned by a different id, so it must be left out of the list.
        server.seed("coupon", "{\"owner\":" + (account.getId() + 1000) + ",\"type\":1,\"title\":\"Not mine\"}");

        Activity host = SubscribeTests.host();
        CouponsActivity.launch(host, account);
        Intent intent = shadowOf(host).getNextStartedActivity();
        CouponsActivity activity = Robolectric.buildActivity(CouponsActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.rv_coupons);
        // The wait only tells that loading has finished; the exact count is checked next.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        // Two, not three, confirms that the other owner's coupon is excluded.
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
