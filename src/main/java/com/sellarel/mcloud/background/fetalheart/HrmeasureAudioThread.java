/*
 * Wraps HrmeasureAudio as a worker that BFactory registers for the fetal-heart device: init builds
 * it and posts an opened message, and sendTo maps commands to starting, stopping or file writing.
 * Starting runs recording, frequency processing and wave-data getting on three threads, and
 * writing runs on a fourth. stopRun tells each to stop and clears its reference so a later start
 * can run. Replies go out only as Handler messages delayed 100 ms, and init must come before any
 * command.
 */
package com.sellarel.mcloud.background.fetalheart;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.MeasureDevice;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.IWorker;

import java.util.HashMap;

public class HrmeasureAudioThread implements IWorker {
    private HrmeasureAudio mHrmeasureAudio;
    private Thread auidoRecordingThread;
    private Thread auidoDataProcessingThread;
    private Thread auidoDataWritingThread;
    private Thread audioWaveDataGettingThread;
    private Handler handler;
    /**
     * Set only by startWriteWave and cleared only by stopRun.
     */
    private boolean isWriteWave = false;//是否写入wave文件

    /**
     * Registers device id 5, child id 5, on the audio channel with auto-open; BFactory gets the
     * worker class, not an instance.
     */
    public static void loadclass() {
        MeasureDevice device = new MeasureDevice();
        device.type = DeviceType.FETAL_HEART;
        device.deviceId = 5;
        device.childDeviceIds = new int[]{5};
        device.channelType = BFactory.ChannelType.AUDIO;
        device.isAutoOpen = true;
        device.workerClass = HrmeasureAudioThread.class;
        BFactory.registerMeasureDevice(device);
    }

    public HrmeasureAudioThread(Context context, Handler handler) {
        this.handler = handler;
    }

    @Override
    public int init(String mDeviceMac, int index) {
        mHrmeasureAudio = new HrmeasureAudio(handler);
        onOpened();
        return 0;
    }

    /**
     * Commands 2 and 3 reply with the start or stop status, 6 replies from startWriteWave itself,
     * and others are ignored. Always returns 0.
     */
    @Override
    public int sendTo(int cmd, HashMap<?, ?> data) {
        switch (cmd) {
            case 2:
                reply(2, startRun(), null);
                break;
            case 3:
                reply(3, stopRun(), null);
                break;
            case 6:
                startWriteWave();
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Sends what 200, with arg2 echoing the command and obj mapping status (0 done, 1 refused) and
     * detail, which holds the file path for command 6.
     */
    private void reply(int cmd, int status, String detail) {
        Message msg = handler.obtainMessage();
        msg.what = 200;
        msg.arg1 = BFactory.getDeviceNum(DeviceType.FETAL_HEART);
        msg.arg2 = cmd;
        HashMap<String, Object> data = new HashMap<>();
        data.put("status", status);
        data.put("detail", detail);
        msg.obj = data;
        handler.sendMessageDelayed(msg, 100);
    }

    private void onOpened() {
        Message msg = handler.obtainMessage();
        msg.what = 1012;
        // The device number goes in both 16-bit halves: 3 gives 3 | 3 << 16 = 196611.
        msg.arg1 = BFactory.getDeviceNum(DeviceType.FETAL_HEART) | BFactory.getDeviceNum(DeviceType.FETAL_HEART) << 16;
        msg.arg2 = 0;
        handler.sendMessageDelayed(msg, 100);
    }

    private void onClosed() {
        Message msg = handler.obtainMessage();
        msg.what = 1014;
        msg.arg1 = BFactory.getDeviceNum(DeviceType.FETAL_HEART) | BFactory.getDeviceNum(DeviceType.FETAL_HEART) << 16;
        msg.arg2 = 0;
        handler.sendMessageDelayed(msg, 100);
    }

    @Override
    public int uninit() {
        // A later start needs init again, since the new threads call mHrmeasureAudio.
        stopRun();
        mHrmeasureAudio = null;
        return 0;
    }

    /**
     * Returns 1 and starts nothing if any of the three measuring threads is still referenced; the
     * writing thread is not checked. The recording thread gets maximum priority.
     */
    public int startRun() {
        if (auidoRecordingThread != null) {
            return 1;
        }
        if (auidoDataProcessingThread != null) {
            return 1;
        }
        if (audioWaveDataGettingThread != null) {
            return 1;
        }
        Runnable recordingRunnable = new Runnable() {
            @Override
            public void run() {
                mHrmeasureAudio.startRecord();
            }
        };
        auidoRecordingThread = new Thread(recordingRunnable, "auidoRecordingThread");
        auidoRecordingThread.setPriority(Thread.MAX_PRIORITY);
        auidoRecordingThread.start();

        Runnable audioProcessingRunnable = new Runnable() {
            @Override
            public void run() {
                mHrmeasureAudio.startAudioProcessingToGetFreq();
            }
        };
        auidoDataProcessingThread = new Thread(audioProcessingRunnable, "auidoDataProcessingThread");
        auidoDataProcessingThread.start();

        Runnable audioWaveRunnable = new Runnable() {
            @Override
            public void run() {
                mHrmeasureAudio.startAudioWaveDataGetting();
            }
        };
        audioWaveDataGettingThread = new Thread(audioWaveRunnable, "audioWaveDataGettingThread");
        audioWaveDataGettingThread.start();
        return 0;
    }

    /**
     * Refuses with status 1 while writing is active. The path is generated on the calling thread
     * so the reply can carry it at once, and startRun need not have run.
     */
    public int startWriteWave() {
        if (isWriteWave) {
            reply(6, 1, null);
            return 1;
        }
        isWriteWave = true;
        final String path = mHrmeasureAudio.generateFilePath();
        Runnable audioWritingRunnable = new Runnable() {
            @Override
            public void run() {
                mHrmeasureAudio.startWriting(path);
            }
        };
        auidoDataWritingThread = new Thread(audioWritingRunnable, "auidoDataWritingThread");
        auidoDataWritingThread.start();
        reply(6, 0, path);
        return 0;
    }

    /**
     * Each worker is told to stop through HrmeasureAudio, then its thread is interrupted and
     * cleared so startRun can start again; recording is only told to stop. With nothing running
     * this only logs.
     */
    public int stopRun() {
        if (auidoRecordingThread != null) {
            mHrmeasureAudio.stopRecording();
            auidoRecordingThread = null;
        }
        if (isWriteWave) {
            mHrmeasureAudio.stopWritingPcmAndSaveToWav();
            auidoDataWritingThread.interrupt();
            auidoDataWritingThread = null;
            isWriteWave = false;
        }
        if (auidoDataProcessingThread != null) {
            mHrmeasureAudio.stopAudioProcessingToGetFreq();
            auidoDataProcessingThread.interrupt();
            auidoDataProcessingThread = null;
        }
        if (audioWaveDataGettingThread != null) {
            mHrmeasureAudio.stopAudioWaveDataGetting();
            audioWaveDataGettingThread.interrupt();
            audioWaveDataGettingThread = null;
        }
        Log.d("Thread", "停止测量");
        return 0;
    }

    /**
     * Relay commands are not handled; both relay methods return 0.
     */
    @Override
    public int cancelRelay(int relay_cmd) {
        return 0;
    }

    @Override
    public int sendRelayTo(int cmd, HashMap<?, ?> data) {
        return 0;
    }
}
