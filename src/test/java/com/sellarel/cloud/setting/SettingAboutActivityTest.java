/*
 * Tests the about screen with two tests that share TestBackend and run in name order. The first
 * reaches the screen from my page and counts taps on the action bar title by watching the shadow
 * Application's started-activity queue. The second seeds an update record at the server, presses
 * the check-update entry, and closes the prompt that opens.
 */
package com.sellarel.cloud.setting;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sellarel.TestBackend;
import com.sellarel.cloud.base.DevActivity;
import com.sellarel.cloud.base.UpdateActivity;
import com.sellarel.cloud.home.HomeSettingsFixture;
import com.sellarel.mcloud.rafy.R;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My page opens the about screen; six taps on its title open the developer screen, five
 * do not.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the update seeded last would be offered to the main tabs too
public class SettingAboutActivityTest {

    @BeforeClass
    public static void startServer() {
        // Fetching the backend once before the tests gives sign-in and the update check a server.
        TestBackend.get();
    }

    @Test
    public void sixTitleTapsOpenTheDeveloperScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeSettingsFixture.signIn("13900000601");
        Fragment myPage = HomeSettingsFixture.openTab(2);
        // Draining the queue makes the next started activity the one the about row opens.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops the screens the tabs started on their own
        }
        myPage.getView().findViewById(R.id.ll_about).performClick();
        Intent about = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingAboutActivity.class.getName(), about.getComponent().getClassName());

        SettingAboutActivity screen = Robolectric.buildActivity(SettingAboutActivity.class, about).setup().get();
        // The title view's id comes from the profile module's R.
        android.view.View title = screen.getSupportActionBar().getCustomView()
                .findViewById(com.sellarel.profile.R.id.actionbar_title);
        for (int i = 0; i < 5; i++) {
            title.performClick();
        }
        // After five taps nothing has been started, so the developer screen needs at least a
        // sixth.
        assertNull(shadowOf(app).getNextStartedActivity());
        title.performClick();
        Intent dev = shadowOf(app).getNextStartedActivity();
        // The sixth tap starts DevActivity, which stays open once set up.
        assertEquals(DevActivity.class.getName(), dev.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(DevActivity.class, dev).setup().get().isFinishing());
    }

    @Test
    public void updateWithoutButtonsClosesOnOk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeSettingsFixture.signIn("13900000602");
        // Name order runs sixTitleTapsOpenTheDeveloperScreen before
        // updateWithoutButtonsClosesOnOk, so this seed comes after the first test's tabs have
        // loaded.
        TestBackend.get().seed("update", "{\"version\":\"9.9\",\"title\":\"新版本\",\"content\":\"修复已知问题\"}");
        SettingAboutActivity screen = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
        screen.findViewById(R.id.setting_about_check_update).performClick();
        // A one-element array lets the lambda store the intent it finds, since locals a lambda
        // captures must be effectively final.
        Intent[] update = new Intent[1];
        // The check is answered asynchronously, so the test polls until the update screen has been
        // started.
        assertTrue(TestBackend.waitFor(() -> (update[0] = shadowOf(app).getNextStartedActivity()) != null));
        UpdateActivity prompt = Robolectric.buildActivity(UpdateActivity.class, update[0]).setup().get();
        assertFalse(prompt.isFinishing());
        // The seeded record has no button fields, and its OK button alone closes the prompt.
        prompt.findViewById(R.id.update_id_ok).performClick();
        assertTrue(prompt.isFinishing());
    }
}
