/*
 * Opens the app recommendation from a bare Activity built with Robolectric, finds the channel grid
 * in the chooser dialog, and clicks the SMS channel's view. The resulting intent is read from the
 * activity's shadow.
 */
package com.sellarel.cloud.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;

import com.sellarel.cloud.contact.PeopleFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recommending the app offers WeChat, moments, SMS and e-mail; the SMS carries the
 * recommend page of the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class AppShareTest {

    @Test
    public void recommendsTheAppBySms() throws Exception {
        PeopleFixture.signIn("13900001601", "Sharer");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The shadow telephony service reports a ready SIM, the state in which the SMS path is
        // exercised.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);

        new AppShare(activity).execute();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        GridView channels = find(chooser.getWindow().getDecorView());
        // The grid offers four channels.
        assertEquals(4, channels.getAdapter().getCount());

        // Position 2 is SMS, the third of the four in the offered order.
        channels.getAdapter().getView(2, null, channels).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The body must carry the recommend path with the nickname given at sign-in; the body
        // itself is the message shown on failure.
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("/app/recommend?nickname=Sharer"));
    }

    /** The share chooser's grid of channels within the view. */
    public static GridView find(View view) {
        // The predicate accepts every GridView, so a grid found in the view is taken without
        // further checks.
        return com.sellarel.cloud.measure.MeasureGroupsFixture.find(view, GridView.class, grid -> true);
    }
}
