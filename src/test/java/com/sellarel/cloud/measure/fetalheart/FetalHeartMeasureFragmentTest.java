/*
 * Drives fetal heart measurement with a simulated Doppler that JackLine connects to the headset
 * jack, so the app's measuring service hears a steady 140 beats a minute. The main test runs the
 * whole measure, record, save and sync cycle twice in a row. It then checks the two uploads
 * against the server's files, the stored record's rates and MP3 file, the detail screen and the
 * data centre list. The other three tests stop the worker thread and the wave thread directly, and
 * open the detail of a record that was never stored. After each test the simulated microphone
 * source is cleared, so one test's sound does not carry over into the next.
 */
package com.sellarel.cloud.measure.fetalheart;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellarel.OtherPartsFixture;
import com.sellarel.TestBackend;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.home.HomeSettingsFixture;
import com.sellarel.cloud.measure.FetalFixture;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.cloud.measure.fetalheart.cache.FetalHeartCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.background.fetalheart.HrmeasureAudio;
import com.sellarel.mcloud.background.fetalheart.HrmeasureAudioThread;
import devicesim.JackLine;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.upload.UploadCache;
import com.sellarel.mcloud.upload.UploadEvent;
import com.sellarel.mcloud.util.MeasureUidUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import devicesim.DopplerSimulator;
import devicesim.ShadowDecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Doppler on the headset jack, from the records tab's entry. It plays a heart beating
 * at 140 a minute on the microphone line; the app's measuring service works the rate out of the
 * sound and records it as MP3. Stopping before 14 s is refused; the record is saved with its sound,
 * synced, its recording uploaded, shown in the detail and listed in the data centre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { JackLine.class, ShadowDecode.class },
        instrumentedPackages = "com.sellarel.mcloud.background.abHelper")
public class FetalHeartMeasureFragmentTest {

    @After
    public void pullOut() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void heardRateIsRecordedSavedSyncedAndShown() throws Exception {
        Account me = FetalFixture.signIn("13900002301", false);
        // Storage is reported as mounted before measuring, because the saved sound file is read
        // back from disk at the end.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        MeasureGroupsFixture.measureService();
        Application app = RuntimeEnvironment.getApplication();
        DopplerSimulator doppler = DopplerSimulator.doppler(app);
        JackLine.connect(doppler);
        doppler.setHeartRate(140);
        ModuleController<?> module = MeasureFactory.getModuleByType(DeviceType2.FH);
        MeasureDataActivity detail = null;
        // On each pass the synced "fh" count must reach the pass number, so the second pass proves
        // a second record was made rather than the first one counted again.
        for (int n = 1; n <= 2; n++) { // two measurements: each recording reaches the server
            MeasureActivity.launchWithFlags(app, module.getMeasureFragmentProxy(), !module.allowManualInput(), true, false);
            MeasureActivity activity = MeasureGroupsFixture.next(MeasureActivity.class);

            doppler.plugIn();
            // The start button is pressed only after the plug-in has brought the activity's audio
            // state to 4.
            assertTrue(JackLine.await(() -> activity.audioState == 4));
            activity.findViewById(R.id.btn_fetalheart_start).performClick();
            assertTrue(JackLine.await(() -> MeasureGroupsFixture.step(activity) instanceof FetalHeartMeasureFragment));
            TextView rate = activity.findViewById(R.id.tv_fhr_heart_rate);
            assertTrue(JackLine.await(() -> "140".contentEquals(rate.getText())));

            activity.findViewById(R.id.btn_fhr_start_record).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The second press comes right after recording starts, well under the minimum time, so
            // the page must still be the measuring fragment.
            activity.findViewById(R.id.btn_fhr_start_record).performClick(); // too soon: still recording
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(MeasureGroupsFixture.step(activity) instanceof FetalHeartMeasureFragment);
            long begin = System.currentTimeMillis();
            // Waiting 14.5 s leaves a margin over the 14 s minimum before the press that stops the
            // recording.
            assertTrue(JackLine.await(() -> System.currentTimeMillis() - begin > 14500));
            activity.findViewById(R.id.btn_fhr_start_record).performClick();
            assertTrue(JackLine.await(() -> MeasureGroupsFixture.step(activity) instanceof FetalHeartReportFragment));
            FetalHeartCache stored = new FetalHeartCache(); // as kept if the user leaves the report by back
            stored.setAccountAttached(me);
            // The record is read straight from the cache as the report shows it, before the user
            // completes it.
            FetalHeart ended = stored.getSource(1001).get(0);
            // Forcing a parse fills the heart-rate time array before it is read.
            ended.setForceParse(true);
            // Each rate time appears once when the distinct count equals the size; a repeated
            // entry would make the distinct count smaller.
            assertEquals(ended.getHrTimeArray().stream().distinct().count(), ended.getHrTimeArray().size()); // each rate once
            activity.findViewById(R.id.measure_bottom_completeLL).performClick();
            // The pass number is copied into an effectively final local so the lambda can read it.
            int measured = n;
            assertTrue(TestBackend.waitFor(() -> MeasureGroupsFixture.synced("fh", me).size() == measured));
            // Each pass keeps the detail screen that opens after completion; the last one is
            // checked after the loop.
            detail = MeasureGroupsFixture.next(MeasureDataActivity.class);
        }
        assertTrue(TestBackend.waitFor(() -> UploadCache.query(me, UploadEvent.STATUS_DONE).size() == 2));
        List<JsonObject> files = OtherPartsFixture.owned(TestBackend.get(), "file", me);
        assertEquals(2, files.size());
        for (UploadEntity uploaded : UploadCache.query(me, UploadEvent.STATUS_DONE)) {
            // Each finished upload's URL must match one of the two files the server holds for the
            // account.
            assertTrue(files.stream().anyMatch(f -> f.get("url").getAsString().equals(uploaded.getUrl())));
        }

        String uid = MeasureGroupsFixture.synced("fh", me).get(0).get("measureuid").getAsString();
        FetalHeartCache cache = new FetalHeartCache();
        cache.setAccountAttached(me);
        FetalHeart saved = cache.queryForMeasureUID(uid);
        saved.setForceParse(true);
        assertEquals(140, saved.getRateMin().intValue());
        // The Doppler plays a constant rate, so the lowest and highest stored rates are both 140.
        assertEquals(140, saved.getRateMax().intValue());
        byte[] sound = Files.readAllBytes(new File(saved.getWavAddress()).toPath());
        // The stored sound must have an .mp3 name, be longer than 1000 bytes, and start with the
        // byte 0xFF, which is how an MP3 frame header begins.
        assertTrue(saved.getWavAddress().endsWith(".mp3") && sound.length > 1000 && (sound[0] & 0xff) == 0xff);

        View shown = detail.getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> HomeSettingsFixture.shows(shown, "140")));
        module.toDataCenter(detail);
        ExpandableListView months = MeasureGroupsFixture.firstMonth(MeasureGroupsFixture.next(MeasureDataActivity.class));
        // The first month's group holds both measurements, so it has 2 children.
        assertEquals(2, months.getExpandableListAdapter().getChildrenCount(0));
    }

    /** The Doppler's worker, stopped (command 3) while it measures, ends the thread that works the rate out of the sound. */
    @Test
    public void stoppedDopplerWorkerEndsItsRateThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JackLine.connect(DopplerSimulator.doppler(app));
        // The handler adds replies on the main looper while the wait reads them, so the list is a
        // copy-on-write one.
        List<Integer> replies = new CopyOnWriteArrayList<>();
        HrmeasureAudioThread worker = new HrmeasureAudioThread(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.arg2);
            }
        });
        worker.init(null, 0);
        worker.sendTo(2, null);
        // Command 2 sets measuring going; a reply whose arg2 is GETWAVEDATA shows sound is being
        // processed before the stop is sent.
        assertTrue(JackLine.await(() -> replies.contains(HrmeasureAudio.GETWAVEDATA)));
        worker.sendTo(3, null);
        // Command 3 has to end the thread with this exact name, so the wait lasts until no live
        // thread carries it.
        assertTrue(JackLine.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t ->
                t.getName().equals("auidoDataProcessingThread"))));
    }

    /** The wave thread, stopped as the worker stops it (flag, then interrupt) while it waits for sound, ends. */
    @Test
    public void waveThreadStoppedWhileWaitingEnds() throws Exception {
        HrmeasureAudio audio = new HrmeasureAudio(new Handler(Looper.getMainLooper()));
        Thread wave = new Thread(audio::startAudioWaveDataGetting);
        wave.start();
        // With no sound source set, the thread blocks; it is stopped only after it is seen in the
        // WAITING state, so the stop lands while it waits.
        assertTrue(JackLine.await(() -> wave.getState() == Thread.State.WAITING));
        audio.stopAudioWaveDataGetting();
        // The flag alone does not wake a waiting thread; the interrupt does, and the thread then
        // sees the flag and returns.
        wave.interrupt();
        wave.join(2000);
        assertFalse(wave.isAlive());
    }

    /** The detail of a record no longer stored (deleted meanwhile) closes instead of crashing. */
    @Test
    public void detailOfARecordNoLongerStoredCloses() throws Exception {
        FetalFixture.signIn("13900002302", false);
        ModuleController<?> module = MeasureFactory.getModuleByType(DeviceType2.FH);
        // A freshly created measure UID was never saved, so the detail is opened for a record that
        // is not stored.
        module.toSingleDetail(Robolectric.buildActivity(Activity.class).setup().get(), MeasureUidUtil.createMeasureUID(), false);
        assertTrue(MeasureGroupsFixture.next(MeasureDataActivity.class).isFinishing());
    }
}
