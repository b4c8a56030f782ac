/*
 * Runs one exchange end to end over the shadowed jack line. The thermometer is connected to
 * JackLine and the communicater sends command 2. Frames decoded from the reply arrive through the
 * callback and go into a blocking queue that the test waits on.
 */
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

import devicesim.JackLine;
import devicesim.JackMeterSimulator;

/** The ear thermometer on the headset jack: command 2 goes out as tones, the answer comes back on the mic line. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = JackLine.class)
public class AudioCommunicaterTest {
    private AudioCommunicater communicater;

    @After
    public void tearDown() {
        if (communicater != null) communicater.release();
        // Resets ShadowAudioRecord's input so that the next test starts without this one's source.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void sendsMeasureCommandAndReadsTemperatureAnswer() throws Exception {
        JackMeterSimulator thermometer = JackMeterSimulator.earThermometer(RuntimeEnvironment.getApplication());
        thermometer.setTemperature(36.52);
        JackLine.connect(thermometer);
        final BlockingQueue<AudioFrame> frames = new LinkedBlockingQueue<AudioFrame>();
        communicater = new AudioCommunicater(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()),
                new AudioDataListener.DataAnalyzeCallback() {
                    @Override public void dataAnalyze(AudioFrame frame) { frames.add(frame); }
                }, "test") {
            // Overridden to apply a single setting that selects the ear thermometer as the
            // measurement type; the test calls configure itself before start.
            @Override public void configure() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("测量类型", "EarTemperatureMachine");
                AudioConfig.apply(map);
            }
        };
        communicater.configure();

        // Sends command 2, which the connected thermometer answers with a temperature frame.
        communicater.start(2);

        // the thermometer's answer: command 0x32, status 0x04, value 0, 36 and 52 hundredths
        AudioFrame reply = frames.poll(10, TimeUnit.SECONDS);
        // poll waits up to ten seconds for the frame decoded off the test thread and gives null on
        // timeout, which this assert reports.
        assertNotNull(reply);
        assertEquals(0x32, reply.command);
        assertEquals(0x04, reply.status);
        assertArrayEquals(new short[] {36, 52}, reply.data);
    }
}
