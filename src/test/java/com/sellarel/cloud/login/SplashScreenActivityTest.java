/*
 * Signs an account in through TestBackend before the splash screen starts, then checks that the
 * launch goes on by itself to MainTabsActivity with that account. Each of the three tabs is
 * selected in turn, and the fragment it shows is looked up by its tag and checked for its class
 * and its built view.
 */
package com.sellarel.cloud.login;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;

import com.sellarel.TestBackend;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.home.HomeFragment;
import com.sellarel.cloud.home.HomeRecordFragment;
import com.sellarel.cloud.home.MainTabsActivity;
import com.sellarel.cloud.setting.SettingFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app starts from its launcher; an account that signed in before signs in by itself
 * and reaches the main tabs, whose three tabs open.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.get();
    }

    @Test
    public void storedAccountStartsIntoTheThreeTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.signIn("13900000101", "Starter", true);

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        final Intent[] next = {null};
        // Polls until the splash screen queues its next screen; the array carries the intent out
        // of the lambda.
        assertTrue(TestBackend.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(MainTabsActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("13900000101", AccountProxy.getInstance().getCurrentAccount().getPhone());

        MainTabsActivity main = Robolectric.buildActivity(MainTabsActivity.class, next[0]).setup().get();
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        Class<?>[] expected = {HomeFragment.class, HomeRecordFragment.class, SettingFragment.class};
        // Tags pair with the expected classes by index: tab i must show a fragment of expected[i]
        // under tags[i].
        String[] tags = {"home_test", "measure_data", "service"};
        for (int i = 0; i < 3; i++) {
            tabs.setCurrentTab(i);
            // The tab host commits its fragment change through the main looper; without idling,
            // findFragmentByTag can still return null.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
            assertNotNull(tags[i], shown);
            assertTrue(expected[i].isInstance(shown));
            // A non-null view shows the fragment went past creating its view, not only that it was
            // added.
            assertNotNull(shown.getView());
        }
    }
}
