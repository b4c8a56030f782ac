package com.taltavel.lmtpdecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.taltavel.lmtpdecorder.frame.FrameInfo;
import com.taltavel.lmtpdecorder.help.ADPCM;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A CTG byte stream goes through the decoder as the fetal-monitor protocol feeds it, its sound recorded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LmtpDecoderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final BlockingQueue<FrameInfo> infos = new LinkedBlockingQueue<FrameInfo>();
    private LmtpDecoder decoder;

    @Before
    public void setUp() {
        decoder = new LmtpDecoder();
        decoder.setListener(new DecodeListener() {
            @Override public void onFrameInfo(FrameInfo info) { infos.add(info); }
            @Override public void onPcm(byte[] command) { }
        });
        assertTrue(decoder.start());
        decoder.startDecoding();
    }

    @After
    public void tearDown() {
        decoder.stop();
    }

    /** Heart-rate frame 0x13: sequence, FHR, TOCO, AFM, flags, power; byte 11 = sum of bytes 0..10. */
    private static byte[] heartRate(int seq, int fhr, int toco) {
        byte[] f = {0x55, (byte) 0xaa, 0x13, (byte) seq, (byte) (seq >> 8), (byte) fhr, (byte) toco, 7, 0,
                (byte) (2 | 4), (byte) (0x10 | 0x40 | 5), 0};
        int sum = 0;
        for (int i = 0; i < 11; i++) sum += f[i];
        f[11] = (byte) sum;
        return f;
    }

    /** 4-bit ADPCM frame 0x08: 100 payload bytes, then predictor 0 and step index 0 at 104..106. */
    private static byte[] sound() {
        byte[] f = new byte[107];
        f[0] = 0x55; f[1] = (byte) 0xaa; f[2] = 0x08;
        for (int i = 3; i < 103; i++) f[i] = 0x77;
        return f;
    }

    private void feed(byte[]... frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] f : frames) out.write(f, 0, f.length);
        out.write(new byte[108], 0, 108); // frames are cut only while more than 107 bytes wait
        byte[] bytes = out.toByteArray();
        decoder.feed(bytes, 0, bytes.length);
    }

    @Test
    public void decodesHeartRateAndRecordsSoundToMp3() throws Exception {
        File dir = tmp.newFolder();
        assertTrue(decoder.startRecording(dir, "ctg"));
        decoder.addPendingFmMark(); // movement marked by the user
        byte[][] frames = new byte[42][];
        frames[0] = heartRate(0, 140, 12);
        java.util.Arrays.fill(frames, 1, 41, sound()); // two seconds of sound
        frames[41] = heartRate(1, 142, 15);
        feed(frames);

        FrameInfo first = infos.poll(10, TimeUnit.SECONDS);
        FrameInfo second = infos.poll(10, TimeUnit.SECONDS);
        assertNotNull(second);
        decoder.stopRecording();

        assertEquals(140, first.fhr1);
        assertEquals(12, first.toco);
        assertEquals(7, first.afm);
        assertEquals(2, first.fhrSignal);
        assertEquals(1, first.afmFlag);
        assertEquals(5, first.devicePower);
        assertEquals(1, first.isHaveFhr1);
        assertEquals(0, first.isHaveFhr2);
        assertEquals(1, first.isHaveToco);
        assertEquals(1, first.fmFlag);
        assertEquals(142, second.fhr1);
        assertEquals(0, second.fmFlag);

        // the sound is kept as MP3 frames beside the WAV, which is dropped once recording stops
        assertFalse(new File(dir, "ctg.wav").exists());
        byte[] mp3 = Files.readAllBytes(new File(dir, "ctg.mp3").toPath());
        assertTrue(mp3.length > 0 && (mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0);
        // IMA steps from predictor 0, index 0: code 7 adds 11 (step 7), then 30 (step 16).
        short[] pcm = new short[200];
        ADPCM.decodeAdpcm(pcm, 0, sound(), 3, 100, (byte) 0, (byte) 0, (byte) 0);
        assertEquals(11, pcm[0]);
        assertEquals(41, pcm[1]);
    }

    @Test
    public void dropsNoiseAndBadChecksumAndResyncsAfterSequenceGapOrReset() throws Exception {
        byte[] corrupt = heartRate(1, 150, 0);
        corrupt[11]++;
        byte[] reset = {0x55, (byte) 0xaa, 0x30, 0, 0, 0, 0, 0};
        feed(new byte[] {0x11, 0x22}, heartRate(0, 140, 0), corrupt, heartRate(2, 160, 0), heartRate(3, 170, 0),
                reset, heartRate(0, 180, 0));

        assertEquals(140, infos.poll(10, TimeUnit.SECONDS).fhr1);
        // seq 1 fails its checksum, so seq 2 is out of order and only resyncs; seq 3 follows it.
        assertEquals(170, infos.poll(10, TimeUnit.SECONDS).fhr1);
        // the device's reset starts the sequence again at 0
        assertEquals(180, infos.poll(10, TimeUnit.SECONDS).fhr1);
        assertNull(infos.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void keepsReportingWhenTheSixteenBitSequenceWraps() throws Exception {
        feed(heartRate(65534, 140, 0), heartRate(65535, 150, 0), heartRate(0, 160, 0));

        // 65534 only syncs the decoder; 65535 is followed by 0
        assertEquals(150, infos.poll(10, TimeUnit.SECONDS).fhr1);
        assertEquals(160, infos.poll(10, TimeUnit.SECONDS).fhr1);
    }
}
