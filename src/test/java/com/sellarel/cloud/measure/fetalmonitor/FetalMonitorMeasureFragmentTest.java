/*
 * Runs one fetal monitor session end to end against the simulated BLE monitor and the test
 * backend. The monitor's rate and pressure are set before the measure screen opens, so the first
 * readings already carry them. The steps depend on order: the device is picked, the session
 * started, recording begun, a movement tapped and one felt, recording ended and the result
 * completed. After that the trace must reach the server, the local cache and its sound file. The
 * detail screen then sends a reading request, and the data centre lists the record under the
 * current month.
 */
package com.sellarel.cloud.measure.fetalmonitor;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sellarel.TestBackend;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.FetalFixture;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.cloud.measure.fetalmonitor.cache.FetalMonitorCache;
import com.sellarel.framework.data.bean.Account;
import devicesim.JackLine;
import com.sellarel.mcloud.data.bean.dbtable.FetalMonitor;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.subscribe.event.RefreshEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Locale;

import devicesim.FetalMonitorSimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A CTG session on the BLE monitor from the records tab's entry. The search finds the
 * monitor stand-in, the mother picks it; it hears 138 beats a minute, reads a pressure of 25 and
 * feels a movement, and plays the heart's sound. The session can't be ended before enough samples;
 * the saved trace is synced with its MP3, listed in the data centre under its month's days, and
 * from its detail the mother asks a doctor to read it.
 */
@RunWith(RobolectricTestRunner.class)
public class FetalMonitorMeasureFragmentTest {

    @Test
    public void sessionIsSavedSyncedShownAndSentForReading() throws Exception {
        // Signs in the test account; the returned Account ties the cache queries and the
        // synced-record lookups below to this user.
        Account me = FetalFixture.signIn("13900002401", false);
        // Marks external storage as mounted; the saved sound file is read back from the path the
        // record stores.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // Turns on the BLE system feature so the measure screen takes its Bluetooth path instead
        // of failing the feature check.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        MeasureGroupsFixture.measureService();
        FetalMonitorSimulator monitor = FetalMonitorSimulator.monitor();
        monitor.setHeartRate(138);
        monitor.setToco(25);
        // The same module supplies the fragment proxy for the launch and, at the end, the route
        // into the data centre.
        ModuleController<?> module = MeasureFactory.getModuleByType(DeviceType2.FHM);
        MeasureActivity.launchWithFlags(app, module.getMeasureFragmentProxy(), !module.allowManualInput(), true, false);
        MeasureActivity activity = MeasureGroupsFixture.next(MeasureActivity.class);

        MeasureGroupsFixture.pickFoundDevice();
        // Waits until bluetoothState reaches 2 before the start button is pressed.
        assertTrue(JackLine.await(() -> activity.bluetoothState == 2));
        activity.findViewById(R.id.btn_fetalheart_start).performClick();
        assertTrue(JackLine.await(() -> MeasureGroupsFixture.step(activity) instanceof FetalMonitorMeasureFragment));
        // the screen shows the monitor's readings (its decoder has taken up their sequence)
        TextView rate = activity.findViewById(R.id.tv_fhr_heart_rate);
        assertTrue(JackLine.await(() -> "138".contentEquals(rate.getText())));

        // Begins recording; the same button ends it later, once it is enabled again.
        activity.findViewById(R.id.btn_fhr_start_record).performClick();
        // Just after recording starts there are too few samples, so the button is disabled and the
        // session can't be ended yet.
        assertFalse(activity.findViewById(R.id.btn_fhr_start_record).isEnabled()); // not to be ended yet
        activity.findViewById(R.id.move_add).performClick();
        // A movement from the device on top of the tapped one, so the movement counter should read
        // 2.
        monitor.feelMovement();
        assertTrue(JackLine.await(() -> activity.findViewById(R.id.btn_fhr_start_record).isEnabled()));
        assertEquals("25", ((TextView) activity.findViewById(R.id.tv_toco)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_move)).getText().toString());
        activity.findViewById(R.id.btn_fhr_start_record).performClick();
        // Drains the main looper so whatever the end-of-recording tap posts has run before the
        // complete button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.measure_bottom_completeLL).performClick();

        FetalMonitorCache cache = new FetalMonitorCache();
        cache.setAccountAttached(me);
        // Waits for exactly one synced "fhm" record for this account, then uses its measureuid to
        // find the local row.
        assertTrue(TestBackend.waitFor(() -> MeasureGroupsFixture.synced("fhm", me).size() == 1));
        String uid = MeasureGroupsFixture.synced("fhm", me).get(0).get("measureuid").getAsString();
        // The cache row gets its record id only after the server accepts the upload, so the check
        // polls until that id is set.
        assertTrue(TestBackend.waitFor(() -> cache.queryForMeasureUID(uid).getRecordID() != null));
        FetalMonitor saved = cache.queryForMeasureUID(uid);
        byte[] sound = Files.readAllBytes(new File(saved.getWavAddress()).toPath());
        // Requires a real MP3 with more than 1000 bytes: MPEG audio frames start with a 0xFF sync
        // byte.
        assertTrue(saved.getWavAddress().endsWith(".mp3") && sound.length > 1000 && (sound[0] & 0xff) == 0xff);

        MeasureDataActivity shown = MeasureGroupsFixture.next(MeasureDataActivity.class);
        assertTrue(TestBackend.waitFor(() -> shown.findViewById(R.id.request_read) != null
                && shown.findViewById(R.id.request_read).isEnabled()));
        shown.findViewById(R.id.request_read).performClick();
        // The request tap alone is not enough here; the posted RefreshEvent lets the flow after
        // sending move on.
        EventBus.getDefault().post(new RefreshEvent()); // the consult screen, once the request is sent
        final String recordId = String.valueOf(saved.getRecordID());
        // Passes once the backend holds a "commentAsk" record whose record_id matches the saved
        // trace.
        assertTrue(TestBackend.waitFor(() -> TestBackend.get().records("commentAsk").stream()
                .anyMatch(r -> recordId.equals(r.get("record_id").getAsString()))));
        module.toDataCenter(shown);
        ExpandableListView months = MeasureGroupsFixture.firstMonth(MeasureGroupsFixture.next(MeasureDataActivity.class));
        assertEquals(1, months.getExpandableListAdapter().getChildrenCount(0));
        View monthRow = months.getExpandableListAdapter().getGroupView(0, true, null, months);
        Calendar now = Calendar.getInstance(); // the month row: its first and last day
        // For example, in a 30-day month numbered 04 the expected text is "04.01-04.30": the month
        // twice, day 01, then the month's last day.
        assertEquals(String.format(Locale.CHINA, "%1$tm.01-%1$tm.%2$d", now, now.getActualMaximum(Calendar.DAY_OF_MONTH)),
                ((TextView) monthRow.findViewById(R.id.tv_fhr_history_list_month_start)).getText().toString());
    }
}
