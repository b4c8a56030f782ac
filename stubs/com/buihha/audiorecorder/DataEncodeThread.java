/*
 * Stand-in for the audiorecorder library (com.buihha.audiorecorder, an MP3 recorder over native
 * LAME; not served by any registry): the thread that takes PCM from the ring buffer
 * at each position notification of the AudioRecord, passes it through SimpleLame and writes it
 * to the output stream; a message 1 on its handler drains the rest and stops it.
 */
package com.buihha.audiorecorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class DataEncodeThread extends HandlerThread implements AudioRecord.OnRecordPositionUpdateListener {
    private static final String TAG = "DataEncodeThread";
    private static final int PROCESS_STOP = 1;

    private final RingBuffer ringBuffer;
    private final FileOutputStream outputStream;
    private final int bufferSize;
    private final byte[] mp3Buffer;
    private Handler handler;

    public DataEncodeThread(RingBuffer ringBuffer, FileOutputStream outputStream, int bufferSize) {
        super("DataEncodeThread");
        this.ringBuffer = ringBuffer;
        this.outputStream = outputStream;
        this.bufferSize = bufferSize;
        this.mp3Buffer = new byte[(int) (7200 + (bufferSize * 2 * 1.25))];
    }

    @Override
    public synchronized void start() {
        super.start();
        handler = new StopHandler(getLooper(), this);
    }

    public Handler getHandler() {
        if (handler == null) {
            throw new IllegalStateException("start() the thread first");
        }
        return handler;
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        processData();
    }

    private int processData() {
        short[] samples = new short[bufferSize];
        int count = ringBuffer.read(samples, bufferSize);
        if (count > 0) {
            int encoded = SimpleLame.encode(samples, samples, count, mp3Buffer);
            try {
                outputStream.write(mp3Buffer, 0, encoded);
            } catch (IOException e) {
                Log.e(TAG, "Unable to write to file", e);
            }
        }
        return count;
    }

    private void flushAndRelease() {
        int flushed = SimpleLame.flush(mp3Buffer);
        try {
            if (flushed > 0) {
                outputStream.write(mp3Buffer, 0, flushed);
            }
        } catch (IOException e) {
            Log.e(TAG, "Unable to write to file", e);
        } finally {
            SimpleLame.close();
        }
    }

    private static final class StopHandler extends Handler {
        private final DataEncodeThread encodeThread;

        StopHandler(Looper looper, DataEncodeThread encodeThread) {
            super(looper);
            this.encodeThread = encodeThread;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROCESS_STOP) {
                while (encodeThread.processData() > 0) {
                    // drain what is left
                }
                removeCallbacksAndMessages(null);
                encodeThread.flushAndRelease();
                getLooper().quit();
            }
        }
    }
}
