package com.sellarel.cloud.measure.electrocardiogram1Channel;

import static com.sellarel.cloud.measure.MeasureGroupsFixture.step;
import static com.sellarel.cloud.measure.MeasureGroupsFixture.within;
import static com.sellarel.cloud.measure.MeasureGroupsFixture.laidOut;
import static com.sellarel.cloud.measure.MeasureGroupsFixture.find;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellarel.TestBackend;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.cloud.measure.electrocardiogram1Channel.cache.RecordDataCache;
import com.sellarel.cloud.measure.electrocardiogram.graph.TimeUtil;
import com.sellarel.cloud.measure.electrocardiogram1Channel.controller.EcgMonitor;
import com.sellarel.cloud.measure.electrocardiogram1Channel.controller.EcgReporter;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.rafy.R;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import devicesim.ShadowDecode;
import devicesim.ecg.PatchSimulator;
import devicesim.erouter.ShadowNativeDlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The single-lead patch opened as the home tab opens it, the patch stand-in answering the
 * app's worker behind the measuring service. The wearer picks the patch the search found and
 * starts monitoring; the patch beats at 100 a minute, which the screen shows; a mark before five
 * seconds is refused, a later one records a voice note; the record goes to the server ("ecg",
 * with the patch's record number) and its seconds up through the attachment; stopped after 70 s,
 * it is listed and its report gives the minute's heart rate.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(shadows = { ShadowNativeDlna.class, ShadowDecode.class },
        instrumentedPackages = { "com.sellarel.cloud.measure.erouter.dlna", "com.sellarel.mcloud.background.abHelper" })
public class EcgSingleLeadRecordTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.get();
    }

    @Test
    public void patchRecordIsMadeUploadedListedAndReported() throws Exception {
        Account me = MeasureGroupsFixture.signIn("13900000206");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        MeasureGroupsFixture.measureService();
        PatchSimulator patch = PatchSimulator.patch();
        short[] beat = new short[150]; // one R wave each 150 samples (0.6 s)
        beat[0] = 1200;
        patch.setRecording(beat);
        ModuleController<?> module = MeasureFactory.getModuleByType(DeviceType2.DCG1);
        MeasureActivity.launch(RuntimeEnvironment.getApplication(), module.getMeasureFragmentProxy());
        MeasureActivity measure = MeasureGroupsFixture.next(MeasureActivity.class);
        MeasureGroupsFixture.pickFoundDevice();
        View start = measure.findViewById(R.id.btn_measure);
        assertTrue(within(20000, () -> start.isEnabled() && EcgMonitor.getInstance().getStateCode() == 4));
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.DialogFragment) measure.getFragmentManager().findFragmentByTag("dialog")).getView()
                .findViewById(R.id.right_btn).performClick();
        assertTrue(within(20000, () -> step(measure) instanceof EcgMeasureFragment));

        measure.findViewById(R.id.buttn_say).performClick();
        assertEquals("监测时间小于5秒,无法标记异常", ShadowToast.getTextOfLatestToast());

        TextView rate = measure.findViewById(R.id.text_number);
        assertTrue(within(60000, () -> patch.recordSeconds() >= 20 && "100".contentEquals(rate.getText())));
        JsonObject record = MeasureGroupsFixture.synced("ecg", me).get(0);
        assertEquals("1", record.get("readme").getAsString());
        JsonObject file = TestBackend.get().records("file").get(0);
        assertEquals("ecg-" + record.get("recordid").getAsInt() + "-5265c00.bin", file.get("filename").getAsString());
        assertTrue(TestBackend.waitFor(() -> uploaded(file.get("url").getAsString()) >= 15 * 500));

        // a mark now records a voice note, its dialog showing until the mark is saved 15 s later
        measure.findViewById(R.id.buttn_say).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing() && note.findViewById(R.id.record_progress) != null);
        // the app times the record by the wall clock: 70 s of it, the patch's clock keeping pace
        while (System.currentTimeMillis() - RecordDataCache.startTime < 70000) {
            within(100, () -> false);
            Thread.sleep(95);
        }
        assertFalse(note.isShowing());
        measure.findViewById(R.id.text_stop).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(within(10000, () -> !patch.isMonitoring() && measure.isFinishing()));

        module.toDataCenter(measure);
        MeasureDataActivity centre = MeasureGroupsFixture.next(MeasureDataActivity.class);
        Date begin = new SimpleDateFormat("yyyyMMddHHmmss").parse(record.get("measureuid").getAsString().substring(0, 14));
        String time = new SimpleDateFormat("HH:mm:ss").format(begin) + "-";
        assertTrue(TestBackend.waitFor(() -> laidOut(centre, time) != null));
        ExpandableListView list = centre.findViewById(R.id.expandableListView_list);
        TextView row = find(list, time);
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertTrue(TestBackend.waitFor(() -> laidOut(centre, "从" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(begin)) != null));
        assertTrue(laidOut(centre, "平均心率100次/分钟，最高心率100次/分钟，最低心率100次/分钟") != null);
        assertTrue(TestBackend.waitFor(() -> MeasureGroupsFixture.synced("ecg", me).get(0).has("value_duration")));
    }

    /**
     * A record whose tachycardia (30 s from minute 1) the wearer also marked as felt: the report
     * gives its time once, though the felt-events list holds it too. Runs after the patch test (name
     * order), whose signed-in account the record cache keeps.
     */
    @Test
    public void reportGivesFeltTachycardiaTimeOnce() {
        RecordDataCache cache = RecordDataCache.getInstance();
        cache.closeRecord();
        Event tachycardia = new Event(TimeUtil.encodeTimeCode(60 * 1000), 0x4000000, 30);
        tachycardia.feel = 6;
        cache.addDeviceEvents(new Event[] { tachycardia }, true);
        try {
            EcgReporter reporter = EcgReporter.getInstance();
            reporter.buildEventsAndTimeList();
            assertEquals("心动过速总时长30秒", reporter.getArrhythmiaSummary());
        } finally {
            cache.closeRecord();
        }
    }

    /** The bytes the server holds for the attachment. */
    private static int uploaded(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes().length;
        } catch (Exception e) {
            return 0;
        }
    }
}
