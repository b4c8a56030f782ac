/*
 * Signs an account in on the test backend and replaces its token with one the server does not
 * know. It then builds CouponsActivity so that the screen's own request is refused. The test waits
 * for AccountProxy to report the token invalid, then checks that the login screen was started and
 * that the account is gone from AccountProxy and AccountManager.
 */
package com.sellarel.cloud.base.account;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sellarel.AccountManager;
import com.sellarel.TestBackend;
import com.sellarel.cloud.login.LoginActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.subscribe.CouponsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server refusing a token it no longer knows (40001) signs the account out and opens
 * the login.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountProxyTest {

    @BeforeClass
    public static void startServer() {
        // Getting the backend once before any test makes sure it exists before the first request.
        TestBackend.get();
    }

    @Test
    public void tokenInvalidLogsOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = TestBackend.signIn("13900000404", "Leaver", true);
        assertTrue(AccountProxy.getState().isLoggedIn());
        // Drops activities started by signing in, so the intents read below come only from the
        // coupons launch and the refusal.
        shadowOf(app).clearNextStartedActivities();

        // a screen's request with a token the server no longer knows
        account.setAccessToken("expired");
        // A bare activity serves as the launcher; its started intent is then built into the real
        // CouponsActivity.
        CouponsActivity.launch(Robolectric.buildActivity(Activity.class).setup().get(), account);
        Robolectric.buildActivity(CouponsActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        assertTrue(TestBackend.waitFor(() -> AccountProxy.getState().isTokenInvalid()));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AccountProxy.getState().isLoggedIn());
        assertNull(AccountManager.getInstance().readAccount());
        // With no one signed in, the current account is a placeholder whose id is -1.
        assertEquals(-1, AccountProxy.getInstance().getCurrentAccount().getId());
    }
}
