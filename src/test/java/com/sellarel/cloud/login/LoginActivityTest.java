/*
 * Follows the first start from the splash screen through the welcome pages to the login screen,
 * then logs in once with a wrong and once with the right password against the test backend. The
 * account is registered straight through UrlFormatter beforehand, so only the login screen itself
 * is under test. Started activities are read from the application's shadow, which is cleared first
 * so that only intents started by this test are matched.
 */
package com.sellarel.cloud.login;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.sellarel.TestBackend;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.home.MainTabsActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.network.UrlFormatter;
import com.sellarel.mcloud.rafy.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first start shows the welcome pages, then the login; a wrong password shows the
 * server's error and stays there, the right one reaches the main tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void startServer() {
        // Only the side effect of get is used here, making the backend available before any test
        // runs.
        TestBackend.get();
    }

    @Test
    public void welcomeThenLoginRefusesAWrongPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UrlFormatter.getInstance().load();
        // A session left over from another test is ended, which leaves the splash screen no
        // logged-in account and sends it to the welcome pages, as asserted below.
        if (AccountProxy.getState().isLoggedIn()) {
            AccountProxy.getInstance().logout(app, true);
        }
        // Old started intents are dropped so that the waits below match only intents from this
        // test.
        shadowOf(app).clearNextStartedActivities();

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        final Intent[] next = {null};
        // The splash screen moves on later, so the test waits for the next started intent and
        // keeps it in the array.
        assertTrue(TestBackend.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(WelcomeActivity.class.getName(), next[0].getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next[0]).setup().get();
        ((android.support.v4.view.ViewPager) welcome.findViewById(R.id.vp_welcome)).setCurrentItem(2, false);
        // The enter button is clicked after the pager is set to its third page.
        welcome.findViewById(R.id.btn_welcome_enter).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        Account account = new Account();
        account.setPhone("13900000202");
        account.setPasswordUnEncoded("right-pw");
        // A code of 0 from registerByPhone means the account now exists with the right password
        // and the nickname "Logger".
        assertEquals(0, UrlFormatter.getInstance().registerByPhone(account.getPhone(), null,
                account.getPassword(), "Logger", false, null, null).getCode());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText("13900000202");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("wrong-pw");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        // The toast must carry the server's error text, not merely any message.
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
        // A failed login starts no activity and leaves the login screen open.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.et_login_password)).setText("right-pw");
        login.findViewById(R.id.btn_login).performClick();
        // The main tabs are started after the server answers, so the test waits on the
        // application's started intents.
        assertTrue(TestBackend.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(MainTabsActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(AccountProxy.getState().isLoggedIn());
        // The current account carries the nickname given at registration, showing that it was
        // loaded from the server.
        assertEquals("Logger", AccountProxy.getInstance().getCurrentAccount().getNickname());
    }
}
