package com.sellarel.cloud.setting;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sellarel.TestBackend;
import com.sellarel.cloud.base.DevActivity;
import com.sellarel.cloud.home.HomeSettingsFixture;
import com.sellarel.mcloud.rafy.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: my page opens the about screen; six taps on its title open the developer screen, five
 * do not.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingAboutActivityTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.get();
    }

    @Test
    public void sixTitleTapsOpenTheDeveloperScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeSettingsFixture.signIn("13900000601");
        Fragment myPage = HomeSettingsFixture.openTab(2);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops the screens the tabs started on their own
        }
        myPage.getView().findViewById(R.id.ll_about).performClick();
        Intent about = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingAboutActivity.class.getName(), about.getComponent().getClassName());

        SettingAboutActivity screen = Robolectric.buildActivity(SettingAboutActivity.class, about).setup().get();
        android.view.View title = screen.getSupportActionBar().getCustomView()
                .findViewById(com.sellarel.profile.R.id.actionbar_title);
        for (int i = 0; i < 5; i++) {
            title.performClick();
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        title.performClick();
        Intent dev = shadowOf(app).getNextStartedActivity();
        assertEquals(DevActivity.class.getName(), dev.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(DevActivity.class, dev).setup().get().isFinishing());
    }
}
