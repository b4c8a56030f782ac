package com.sellarel.mchat;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class TmpPhoneProbeTest {
    @Test
    public void probe() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        MPhoneActivity phone = Robolectric.buildActivity(MPhoneActivity.class).setup().get();
        phone.findViewById(R.id.phone).performClick();
        Intent call = shadowOf(phone).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
    }
}
