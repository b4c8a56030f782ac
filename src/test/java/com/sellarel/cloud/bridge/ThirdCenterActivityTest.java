package com.sellarel.cloud.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.sellarel.TestBackend;
import com.sellarel.cloud.bridge.event.BridgeStateEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 28: another app opens an mCloud:// link and gets the measured value back in its own scheme. */
@RunWith(RobolectricTestRunner.class)
public class ThirdCenterActivityTest {

    @Test
    public void measuredValueGoesBackToTheCaller() throws Exception {
        TestBackend.get();
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mCloud://measure?client_id=partner&module=oxy&serial=42"));
        ActivityController<ThirdCenterActivity> controller =
                Robolectric.buildActivity(ThirdCenterActivity.class, link).setup();
        ThirdCenterActivity activity = controller.get();
        assertTrue(TestBackend.waitFor(() -> BridgeProxy.getInstance().isInitialized()));

        // what a result screen posts when the bridge is ready
        BridgeProxy.getInstance().notifyState(new BridgeStateEvent(98, 72,
                BridgeProxy.getInstance().getData().getRequestId()));

        assertTrue(activity.isFinishing());
        Uri back = shadowOf(activity).getResultIntent().getData();
        assertEquals("partner", back.getScheme());
        assertEquals("98", back.getQueryParameter("oxygen"));
        assertEquals("72", back.getQueryParameter("rate"));
        assertEquals("42", back.getQueryParameter("serial"));
    }
}
