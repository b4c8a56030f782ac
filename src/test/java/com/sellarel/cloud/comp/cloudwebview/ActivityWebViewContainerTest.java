package com.sellarel.cloud.comp.cloudwebview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.sellarel.cloud.contact.PeopleFixture;
import com.sellarel.framework.network.EnvironmentConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 39: a web page of the API host opens in the web container, and once it has loaded the
 * container gives it the JS bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityWebViewContainerTest {

    @Test
    public void opensThePageAndGivesItTheBridge() throws Exception {
        PeopleFixture.signIn("13900001701", "Reader");

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityWebViewContainer.toKnowledge(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityWebViewContainer activity = Robolectric.buildActivity(ActivityWebViewContainer.class, intent).setup().get();
        WebView page = (WebView) activity.findViewById(com.sellarel.mchat.R.id.wvPage);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(EnvironmentConfig.getBaseUrl() + "/app/knowledge", url);

        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        String script = shadowOf(page).getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:"));
        assertTrue(script.contains("mCloudJSBridge"));
    }
}
