/*
 * Simulates a crash by handing an exception straight to the default uncaught-exception handler. It
 * then checks what that handler leaves behind: a log file under sellarel/log on external storage
 * holding the exception message, and a scheduled alarm. The alarm's intent must target
 * ErrorLogActivity and carry the stack text in its stackLog extra. A temporary security manager
 * turns the process exit into an exception so the checks can run.
 */
package com.sellarel.cloud.dialog;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An uncaught exception writes a crash log under sellarel/log and schedules the error
 * log screen with that log.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorLogActivityTest {

    @Test
    @SuppressWarnings("removal")
    public void crashIsWrittenAndShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The log is looked for on external storage, so storage is reported as mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app ends its process after a crash; here that exit is refused so that the test goes on.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Every other permission check passes, so the exit is the only thing refused.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("crash-801"));
        } catch (SecurityException exited) {
            // the app asked to exit
        } finally {
            // Cleared in finally, so later tests run without the security manager even if the
            // handler throws something else.
            System.setSecurityManager(null);
        }

        File[] logs = new File(Environment.getExternalStorageDirectory(), "sellarel/log").listFiles();
        assertNotNull(logs);
        // Exactly one log file is expected, and it must hold the exception's message.
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("crash-801"));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm carries a PendingIntent, and its shadow gives back the intent saved into it.
        Intent scheduled = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ErrorLogActivity.class.getName(), scheduled.getComponent().getClassName());
        assertTrue(scheduled.getStringExtra("stackLog").contains("crash-801"));
    }
}
