package com.sellarel.cloud.home;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.sellarel.TestBackend;
import com.sellarel.framework.data.bean.Account;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of the home tab, records tab, my page, push and upload share: an account that
 * registers and signs in as the app does, and the main tabs opened on one tab.
 */
public final class HomeSettingsFixture {

    private HomeSettingsFixture() {
    }

    public static Account signIn(String phone) throws Exception {
        return TestBackend.signIn(phone, "Homer", true);
    }

    /** The main tabs, opened as the splash screen opens them, showing the tab (0 home, 1 records, 2 my page). */
    public static Fragment openTab(int index) {
        MainTabsActivity.start(RuntimeEnvironment.getApplication());
        MainTabsActivity main = Robolectric.buildActivity(MainTabsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
    }

    /** Whether a shown TextView under the view holds this text. */
    public static boolean shows(View view, String text) {
        return com.sellarel.cloud.measure.MeasureGroupsFixture.find(view, TextView.class,
                t -> t.isShown() && t.getText().toString().contains(text)) != null;
    }
}
