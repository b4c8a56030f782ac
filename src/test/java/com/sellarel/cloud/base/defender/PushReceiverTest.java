/*
 * Delivers three messages through JPushInterface, two of type medicine_push and one of an unknown
 * type. It waits for exactly two notifications and checks their titles in delivery order. It then
 * sends the second notification's content intent and follows the chain of started activities by
 * building each one in turn: splash screen, then main tabs. It checks that the main tabs started
 * PushDialogActivity with that reminder's text, flagged silent.
 */
package com.sellarel.cloud.base.defender;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sellarel.TestBackend;
import com.sellarel.cloud.dialog.PushDialogActivity;
import com.sellarel.cloud.home.HomeSettingsFixture;
import com.sellarel.cloud.home.MainTabsActivity;
import com.sellarel.cloud.login.SplashScreenActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: two medicine reminders that the push service delivers show as two notifications (a
 * message of no known type shows none); opening one starts the app from the splash screen, and the
 * main tabs show its reminder dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.get();
    }

    @Test
    public void pushedReminderIsNotifiedAndOpensItsDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeSettingsFixture.signIn("13900000701");
        // The pushid 30 and 31 reminders are the ones that should appear, and their titles become
        // the notification titles checked below.
        JPushInterface.deliverMessage(app, "Check pressure", "Before breakfast", "{\"type\":\"medicine_push\",\"pushid\":\"30\"}");
        JPushInterface.deliverMessage(app, "Unknown", "ignored", "{\"type\":\"no_such_type\",\"pushid\":\"29\"}");
        JPushInterface.deliverMessage(app, "Take 2 pills", "Metformin at noon", "{\"type\":\"medicine_push\",\"pushid\":\"31\"}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waiting for exactly two notifications also shows that the no_such_type message added
        // none.
        assertTrue(TestBackend.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 2));
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals("Check pressure", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("Take 2 pills", shadowOf(shown.get(1)).getContentTitle().toString());

        // The body is empty because each call removes one started intent; the loop ends once the
        // queue is empty.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops what signing in started
        }
        // Sends the second notification's PendingIntent, which belongs to the "Take 2 pills"
        // reminder.
        shown.get(1).contentIntent.send();
        // A one-element array lets the lambdas below store the intent they find, since a lambda
        // may only capture effectively final locals.
        final Intent[] next = {null};
        assertTrue(TestBackend.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(SplashScreenActivity.class.getName(), next[0].getComponent().getClassName());
        // Building the splash screen runs it, and it in turn starts the main tabs checked next.
        Robolectric.buildActivity(SplashScreenActivity.class, next[0]).setup();
        assertTrue(TestBackend.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(MainTabsActivity.class.getName(), next[0].getComponent().getClassName());
        Robolectric.buildActivity(MainTabsActivity.class, next[0]).setup();
        Intent dialog;
        // Skips intents that have no component or name another class, and stops at the dialog or
        // when the queue runs out.
        do {
            dialog = shadowOf(app).getNextStartedActivity();
        } while (dialog != null && (dialog.getComponent() == null
                || !PushDialogActivity.class.getName().equals(dialog.getComponent().getClassName())));
        assertEquals("Take 2 pills", dialog.getStringExtra("key_content"));
        // The dialog opened from a tapped notification carries key_silence set to true.
        assertTrue(dialog.getBooleanExtra("key_silence", false));
    }
}
