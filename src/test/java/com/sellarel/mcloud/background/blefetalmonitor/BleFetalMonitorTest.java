package com.sellarel.mcloud.background.blefetalmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sellarel.mcloud.background.abHelper.Request;
import com.taltavel.lmtpdecorder.DecodeListener;
import com.taltavel.lmtpdecorder.frame.FrameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Job 24, the device end: the BLE monitor's stream goes through the worker as the measure screen
 * drives it (start, record, frames, stop), and the recording it names is the one written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleFetalMonitorTest {

    /** Heart-rate frame 0x13 (sequence, FHR, TOCO, AFM, flags, power, checksum of bytes 0..10). */
    private static byte[] heartRate(int seq, int fhr, int toco) {
        byte[] f = {0x55, (byte) 0xaa, 0x13, (byte) seq, (byte) (seq >> 8), (byte) fhr, (byte) toco, 3, 0,
                (byte) (2 | 4), (byte) (0x10 | 0x40 | 5), 0};
        int sum = 0;
        for (int i = 0; i < 11; i++) sum += f[i];
        f[11] = (byte) sum;
        return f;
    }

    /** 4-bit ADPCM heart sound, frame 0x08. */
    private static byte[] sound() {
        byte[] f = new byte[107];
        f[0] = 0x55; f[1] = (byte) 0xaa; f[2] = 0x08;
        for (int i = 3; i < 103; i++) f[i] = 0x77;
        return f;
    }

    @Test
    public void ctgSessionGivesRatesContractionsAndTheNamedRecording() throws Exception {
        // Recordings are named by the second: a mounted card keeps them in this test's own folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final List<Message> replies = new ArrayList<Message>();
        Handler app = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        };
        BleFetalMonitor worker = new BleFetalMonitor(app, null);
        final BlockingQueue<FrameInfo> frames = new LinkedBlockingQueue<FrameInfo>();
        BleFetalMonitor.getActor().init(new DecodeListener() {
            @Override public void onFrameInfo(FrameInfo info) { frames.add(info); }
            @Override public void onPcm(byte[] command) { }
        }, null);

        worker.pack(command(2));                       // start
        worker.pack(command(6));                       // record
        BleFetalMonitor.getActor().setFM();            // the mother marks a movement
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (byte[] f : new byte[][]{heartRate(0, 138, 10), sound(), sound(), heartRate(1, 141, 22)}) {
            stream.write(f, 0, f.length);
        }
        stream.write(new byte[108], 0, 108);
        byte[] bytes = stream.toByteArray();
        worker.unpack(0, bytes);

        FrameInfo first = frames.poll(10, TimeUnit.SECONDS);
        FrameInfo second = frames.poll(10, TimeUnit.SECONDS);
        assertNotNull(second);
        worker.pack(command(3));                       // stop
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertEquals(138, first.fhr1);
        assertEquals(10, first.toco);
        assertEquals(1, first.fmFlag);
        assertEquals(141, second.fhr1);
        assertEquals(22, second.toco);

        String recording = null;
        for (Message m : replies) {
            if (m.arg2 == 6) recording = (String) ((HashMap<?, ?>) m.obj).get("detail");
        }
        assertNotNull(recording);
        File file = new File(recording);
        assertTrue(recording, file.isFile());
        assertEquals(44 + 2 * 200 * 2, file.length());
    }

    private static Request command(int code) {
        return new Request(code, null);
    }
}
