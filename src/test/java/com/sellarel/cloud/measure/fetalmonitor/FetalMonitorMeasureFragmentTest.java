package com.sellarel.cloud.measure.fetalmonitor;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.sellarel.TestBackend;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.FetalFixture;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.fetalmonitor.cache.FetalMonitorCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.blefetalmonitor.BleFetalMonitor;
import com.sellarel.mcloud.data.bean.dbtable.FetalMonitor;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.subscribe.event.RefreshEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 24: a CTG session on the BLE monitor from the records tab's entry; the saved trace is synced,
 * its detail opens, and the user's request for a doctor's reading reaches the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class FetalMonitorMeasureFragmentTest {

    /** Heart-rate frame 0x13 (sequence, FHR, TOCO, AFM, flags, power, checksum of bytes 0..10). */
    private static byte[] heartRate(int seq, int fhr, int toco) {
        byte[] f = {0x55, (byte) 0xaa, 0x13, (byte) seq, (byte) (seq >> 8), (byte) fhr, (byte) toco, 3, 0,
                (byte) (2 | 4), (byte) (0x10 | 0x40 | 5), 0};
        int sum = 0;
        for (int i = 0; i < 11; i++) sum += f[i];
        f[11] = (byte) sum;
        return f;
    }

    @Test
    public void sessionIsSavedSyncedShownAndSentForReading() throws Exception {
        Account me = FetalFixture.signIn("13900002401", false);
        MeasureGroupsFixture.measureService();
        Application app = RuntimeEnvironment.getApplication();
        ModuleController<?> module = MeasureFactory.getModuleByType(DeviceType2.FHM);
        MeasureActivity.launchWithFlags(app, module.getMeasureFragmentProxy(), !module.allowManualInput(), true, false);
        final MeasureActivity activity = Robolectric.buildActivity(MeasureActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        // the measuring service: the monitor's worker, its answers handed to the screen
        BleFetalMonitor worker = new BleFetalMonitor(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                activity.onMessage(msg);
            }
        }, null);
        int device = activity.getDevice().getParentTypeIntValue();
        activity.onMessage(Message.obtain(null, 100, device, 1012, "00:11:22:33:44:66"));
        activity.findViewById(R.id.btn_fetalheart_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment measuring = activity.getSupportFragmentManager().findFragmentById(R.id.measure_container);
        assertTrue(measuring instanceof FetalMonitorMeasureFragment);

        worker.pack(new Request(2, null));
        activity.findViewById(R.id.btn_fhr_start_record).performClick();
        worker.pack(new Request(6, null));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200)); // its answer: the recording's file
        activity.findViewById(R.id.move_add).performClick();
        for (int i = 0; i < 75; i++) {
            worker.unpack(0, heartRate(i, 135 + i % 10, 10 + i % 20));
            Thread.sleep(120);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int rate = Integer.parseInt(((android.widget.TextView) activity.findViewById(R.id.tv_fhr_heart_rate)).getText().toString());
        assertTrue(rate >= 135 && rate <= 144);
        assertTrue(activity.findViewById(R.id.btn_fhr_start_record).isEnabled());
        activity.findViewById(R.id.btn_fhr_start_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.measure_bottom_completeLL).performClick();

        FetalMonitorCache cache = new FetalMonitorCache();
        cache.setAccountAttached(me);
        assertTrue(TestBackend.waitFor(() -> !TestBackend.get().records("rec:fhm").isEmpty()));
        String uid = TestBackend.get().records("rec:fhm").get(0).get("measureuid").getAsString();
        assertTrue(TestBackend.waitFor(() -> cache.queryForMeasureUID(uid).getRecordID() != null));
        FetalMonitor saved = cache.queryForMeasureUID(uid);
        assertNotNull(saved.getWavAddress());

        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(MeasureDataActivity.class.getName(), detail.getComponent().getClassName());
        MeasureDataActivity shown = Robolectric.buildActivity(MeasureDataActivity.class, detail).setup().get();
        assertTrue(TestBackend.waitFor(() -> shown.findViewById(R.id.request_read) != null
                && shown.findViewById(R.id.request_read).isEnabled()));
        shown.findViewById(R.id.request_read).performClick();
        EventBus.getDefault().post(new RefreshEvent()); // the consult screen, once the request is sent
        final String recordId = String.valueOf(saved.getRecordID());
        assertTrue(TestBackend.waitFor(() -> TestBackend.get().records("commentAsk").stream()
                .anyMatch(r -> recordId.equals(r.get("record_id").getAsString()))));
    }
}
