package com.dalravik.communicate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.dalravik.core.AudioConfig;
import com.dalravik.core.AudioFrame;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

/** The ear thermometer on the headset jack: command 2 goes out as tones, the answer comes back on the mic line. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioCommunicaterTest {
    private AudioCommunicater communicater;

    @After
    public void tearDown() {
        if (communicater != null) communicater.release();
        ShadowAudioRecord.clearSource();
    }

    /** The device's tones: 32 samples a bit, half waves + then - for 0, - then + for 1, 0x7E around the bytes. */
    private static int synth(short[] out, int at, int... bytes) {
        int[] framed = new int[bytes.length + 2];
        framed[0] = 0x7E;
        System.arraycopy(bytes, 0, framed, 1, bytes.length);
        framed[framed.length - 1] = 0x7E;
        for (int b : framed) {
            for (int i = 7; i >= 0; i--) {
                int first = ((b >> i) & 1) == 0 ? 1 : -1;
                for (int k = 0; k < 16; k++) {
                    short v = (short) (6000 * Math.sin(Math.PI * k / 16));
                    out[at + k] = (short) (first * v);
                    out[at + 16 + k] = (short) (-first * v);
                }
                at += 32;
            }
        }
        return at;
    }

    @Test
    public void sendsMeasureCommandAndReadsTemperatureAnswer() throws Exception {
        final BlockingQueue<AudioFrame> frames = new LinkedBlockingQueue<AudioFrame>();
        communicater = new AudioCommunicater(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()),
                new AudioDataListener.DataAnalyzeCallback() {
                    @Override public void dataAnalyze(AudioFrame frame) { frames.add(frame); }
                }, "test") {
            @Override public void configure() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("测量类型", "EarTemperatureMachine");
                AudioConfig.apply(map);
            }
        };
        communicater.configure();

        // The mic hears the command's own tones (echo), then the thermometer's answer:
        // command 0x32, status 0x04, value 0, 36 and 52 hundredths; these bytes need no stuffing.
        short[] command = new OutputBufferMaker(32, 2).getBuffer(2);
        final short[] mic = new short[20000];
        System.arraycopy(command, 0, mic, 500, command.length);
        int[] answer = {5, 0x32, 0x04, 0x00, 36, 52, 0};
        for (int i = 1; i < 6; i++) answer[6] ^= answer[i];
        answer[6] ^= 0xFF;
        synth(mic, 500 + command.length + 1000, answer);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int pos = 0;
            @Override public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) data[offset + i] = pos < mic.length ? mic[pos++] : 0;
                return size;
            }
        });

        communicater.start(2);

        AudioFrame echo = frames.poll(10, TimeUnit.SECONDS);
        assertNotNull(echo);
        assertEquals(1, echo.function);
        assertEquals(0x32, echo.command);
        AudioFrame reply = frames.poll(10, TimeUnit.SECONDS);
        assertNotNull(reply);
        assertEquals(3, reply.function);
        assertEquals(0x32, reply.command);
        assertEquals(0x04, reply.status);
        assertArrayEquals(new short[] {36, 52}, reply.data);
        assertEquals(36.52f, (float) reply.data[0] + (float) (reply.data[1] * 0.01), 0.001f);
    }
}
