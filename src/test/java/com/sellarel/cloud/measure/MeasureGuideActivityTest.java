/*
 * Signs in, binds the measuring service and opens the ear thermometer's measuring flow. With no
 * active network, the video guide only raises a toast and starts nothing, while the picture guide
 * opens MeasureGuideActivity. Its WebView's last URL is fetched directly to confirm the server
 * returns the expected page. A fetal movement session is then saved and its detail opened, and the
 * measure reference and more data rows are clicked to check the screens they start.
 */
package com.sellarel.cloud.measure;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.home.WebViewActivity;
import com.sellarel.cloud.measure.fetalmovement.controller.FetalMovementMeasureController;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.rafy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The measuring guide opened from the ear thermometer's connect step (the video guide is
 * refused without a network), and the reading offered under a result (the measure reference and
 * the module's more data); the backend serves the pages they load.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureGuideActivityTest {

    /** The page the server gives for the address. */
    private static String served(String url) throws Exception {
        // Fetches the address directly, since the WebView only records the URL; this shows the
        // backend really returns the page.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void guideFromTheConnectStepAndReadingUnderTheResult() throws Exception {
        FetalFixture.signIn("13900002701", false);
        // Binds the measuring service to MeasureServiceManager's connection, as the app does at
        // start, before any measuring screen needs it.
        MeasureGroupsFixture.measureService();
        Application app = RuntimeEnvironment.getApplication();
        ModuleController<?> ear = MeasureFactory.getModuleByType(DeviceType2.ET);
        MeasureActivity.launchWithFlags(app, ear.getMeasureFragmentProxy(), false, true, true);
        // Waits for MeasureActivity's intent in the queue and builds that screen from it.
        MeasureActivity measuring = MeasureGroupsFixture.next(MeasureActivity.class);

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the video guide is refused.
        shadowOf(network).setActiveNetworkInfo(null);
        measuring.findViewById(R.id.iv_user_guide_video).performClick();
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
        // Null confirms the refused click started no screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        measuring.findViewById(R.id.iv_user_guide_picture).performClick();
        MeasureGuideActivity shownGuide = MeasureGroupsFixture.next(MeasureGuideActivity.class);
        // laidOut runs the looper for 100 ms and then searches the views for the title; instanceof
        // also fails when it finds nothing.
        assertTrue(MeasureGroupsFixture.laidOut(shownGuide, "耳温计使用流程") instanceof TextView);
        WebView page = shownGuide.binding.guideWebView;
        // The help page loaded is the one for the ear thermometer module.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/knowledge/help/et/index.html"));
        assertTrue(served(shadowOf(page).getLastLoadedUrl()).contains("<h1>et "));

        // a counted session that was saved: its result detail offers the reading
        FetalMovementMeasureController counting = new FetalMovementMeasureController();
        // The session starts 30 minutes ago, so the movements appended below fall inside it.
        FetalMovement movement = counting.createMovement(System.currentTimeMillis() - 30 * 60 * 1000L);
        // Seconds, not milliseconds: now - 900 and now - 300 are 15 and 5 minutes ago.
        int now = (int) (System.currentTimeMillis() / 1000);
        counting.appendMovementData(movement, System.currentTimeMillis(), 3, Arrays.asList(now - 900, now - 300), true);
        ModuleController<?> movements = MeasureFactory.getModuleByType(DeviceType2.FM);
        // Only queues the detail screen's intent; it is built from that intent on the next line.
        movements.toSingleDetail(measuring, movement.getMeasureUID(), false);
        MeasureDataActivity result = Robolectric.buildActivity(MeasureDataActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Lets the detail screen finish loading the saved session before its rows are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        result.findViewById(R.id.rl_crdf_measure_ref).performClick();
        // The measure reference opens WebViewActivity, and its url extra is fetched to check the
        // fetal movement page.
        Intent reference = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), reference.getComponent().getClassName());
        assertTrue(served(reference.getStringExtra("url")).contains("<h1>fm "));
        result.findViewById(R.id.rl_crdf_more_data).performClick();
        Intent more = shadowOf(app).getNextStartedActivity();
        // More data opens another MeasureDataActivity rather than a web page.
        assertEquals(MeasureDataActivity.class.getName(), more.getComponent().getClassName());
    }
}
