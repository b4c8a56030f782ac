/*
 * Covers customer service in two Robolectric tests. The first goes from a bare launching activity
 * through the phone screen's call to the chat screen's sends. The second covers a call tap made
 * before the call permission is held. Started intents are read from each activity's shadow, and
 * the chat list is polled until the server's conversation has arrived.
 */
package com.sellarel.mchat;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.sellarel.TestBackend;
import com.sellarel.cloud.contact.PeopleFixture;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.widget.pulltorefresh.PullToRefreshRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Customer service. The entry of the settings opens the phone screen, whose button calls
 * the service; the chat screen sends what is typed and shows the conversation the server keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class MChatActivityTest {

    @Test
    public void callsAndChatsWithTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account me = PeopleFixture.signIn("13900001501", "Asker");

        // A bare Activity acts as the caller of launch, so the intent that launch starts can be
        // read from its shadow.
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        // Service id 0 leads to the phone screen rather than to the chat, as the next assertion
        // checks.
        MChatActivity.launch(settings, me, 0, "rafy");
        Intent phoneIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(MPhoneActivity.class.getName(), phoneIntent.getComponent().getClassName());
        // The permission is granted before the tap, so the phone screen starts the call at once
        // instead of asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        MPhoneActivity phone = Robolectric.buildActivity(MPhoneActivity.class, phoneIntent).setup().get();
        phone.findViewById(R.id.phone).performClick();
        Intent call = shadowOf(phone).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());

        Intent chatIntent = new Intent(app, MChatActivity.class);
        chatIntent.putExtra("service_id", 7);
        chatIntent.putExtra("service_assistant", "rafy");
        // The cast picks putExtra's Parcelable overload for the account.
        chatIntent.putExtra("Account:current_account", (android.os.Parcelable) me);
        MChatActivity chat = Robolectric.buildActivity(MChatActivity.class, chatIntent).setup().get();
        EditText input = (EditText) chat.findViewById(R.id.send_text);
        for (String text : new String[]{"hello", "are you there"}) {
            input.setText(text);
            chat.findViewById(R.id.send).performClick();
        }
        final RecyclerView list = ((PullToRefreshRecyclerView) chat.findViewById(R.id.session)).getRefreshableView();
        // The list must show two items for the two messages sent. The count comes from the
        // server's conversation, so it is polled rather than read once.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2));
    }

    /** A tap without the call permission asks for it; granting it in the system dialog places the call. */
    @Test
    public void callIsPlacedOnceThePermissionIsGranted() throws Exception {
        MPhoneActivity phone = Robolectric.buildActivity(MPhoneActivity.class).setup().get();
        phone.findViewById(R.id.phone).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(phone).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // The loop drains every intent started so far, so a call started behind any other activity
        // would still fail the test.
        for (Intent started; (started = shadowOf(phone).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CALL, started.getAction()); // only the permission dialog so far
        }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The system dialog's answer is delivered by hand with the request code and permissions
        // the screen asked with. The grant just above keeps the application's permission state in
        // line with that answer.
        phone.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(phone).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
    }
}
