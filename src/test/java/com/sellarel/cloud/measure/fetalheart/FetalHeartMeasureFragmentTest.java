package com.sellarel.cloud.measure.fetalheart;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Messenger;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.sellarel.TestBackend;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.FetalFixture;
import com.sellarel.cloud.measure.MeasureServiceManager;
import com.sellarel.mcloud.background.MMeasureService;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.fetalheart.cache.FetalHeartCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.rafy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 23: the Doppler on the headset jack, from the records tab's entry: live rate, a recording,
 * the result saved, synced with its sound, and shown in the detail.
 */
@RunWith(RobolectricTestRunner.class)
public class FetalHeartMeasureFragmentTest {

    /** What the measuring service hands on from the Doppler's worker: command, status, detail. */
    private static Message reply(MeasureActivity activity, int command, String detail) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("status", 0);
        map.put("detail", detail);
        return Message.obtain(null, 200, activity.getDevice().getParentTypeIntValue(), command, map);
    }

    @Test
    public void recordingIsSavedSyncedAndPlayedInTheDetail() throws Exception {
        Account me = FetalFixture.signIn("13900002301", false);
        // the measuring service's end of the link: the Doppler's answers are handed to the screen below
        Messenger service = new Messenger(new Handler(Looper.getMainLooper()));
        for (ServiceConnection c : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            if (c.getClass().getName().startsWith(MeasureServiceManager.class.getName())) {
                c.onServiceConnected(new ComponentName(RuntimeEnvironment.getApplication(), MMeasureService.class), service.getBinder());
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        ModuleController<?> module = MeasureFactory.getModuleByType(DeviceType2.FH);
        MeasureActivity.launchWithFlags(app, module.getMeasureFragmentProxy(), !module.allowManualInput(), true, false);
        MeasureActivity activity = Robolectric.buildActivity(MeasureActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.btn_fetalheart_start).isEnabled());
        activity.findViewById(R.id.btn_fetalheart_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment measuring = activity.getSupportFragmentManager().findFragmentById(R.id.measure_container);
        assertTrue(measuring instanceof FetalHeartMeasureFragment);

        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        activity.onMessage(reply(activity, 2, "141"));
        activity.findViewById(R.id.btn_fhr_start_record).performClick();
        File wav = new File(app.getCacheDir(), "fh-test.wav");
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write(new byte[44 + 800]);
        }
        activity.onMessage(reply(activity, 6, wav.getPath()));
        for (int i = 0; i < 15; i++) {
            activity.onMessage(reply(activity, 2, String.valueOf(138 + i % 5)));
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.findViewById(R.id.btn_fhr_start_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.measure_container)
                instanceof FetalHeartReportFragment);
        activity.findViewById(R.id.measure_bottom_completeLL).performClick();

        assertTrue(TestBackend.waitFor(() -> !TestBackend.get().records("rec:fh").isEmpty()));
        String uid = TestBackend.get().records("rec:fh").get(0).get("measureuid").getAsString();
        FetalHeartCache cache = new FetalHeartCache();
        cache.setAccountAttached(me);
        FetalHeart saved = cache.queryForMeasureUID(uid);
        saved.setForceParse(true);
        assertEquals(wav.getPath(), saved.getWavAddress());
        assertTrue(saved.getRateMin() >= 138 && saved.getRateMax() <= 142);

        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(MeasureDataActivity.class.getName(), detail.getComponent().getClassName());
        MeasureDataActivity shown = Robolectric.buildActivity(MeasureDataActivity.class, detail).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof FetalHeartDetailsFragment && f.getView() != null));
    }
}
