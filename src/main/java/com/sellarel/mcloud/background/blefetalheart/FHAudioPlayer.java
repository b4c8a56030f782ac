/*
 * Plays 16-bit mono PCM at 4000 Hz through a streaming AudioTrack on a dedicated looper thread.
 * play posts each sample array to that thread, whose handler starts playback if needed and writes
 * the samples while holding the player's monitor. uninit quits the looper, then stops and releases
 * the track under the same monitor, so a write already in progress finishes before the track is
 * released. play does nothing until init has run.
 */
package com.sellarel.mcloud.background.blefetalheart;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class FHAudioPlayer {

    private AudioTrack mAudioTrack;
    private PlayThread mPlayThread;

    private final static int SAMPLE_RATE = 4000;

    public void init() {
        int minBufSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufSize, AudioTrack.MODE_STREAM);
        mAudioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
        mPlayThread = new PlayThread();
        mPlayThread.start();
    }

    public void uninit() {
        if (mPlayThread != null) {
            mPlayThread.quit();
            mPlayThread = null;
        }

        synchronized (this) {
            if (mAudioTrack != null) {
                // A getState above 0 means the track was initialized; otherwise stop is skipped.
                if (mAudioTrack.getState() > 0) {
                    mAudioTrack.stop();
                }
                mAudioTrack.release();
                mAudioTrack = null;
            }
        }
    }

    public void play(short[] data) {
        if (mPlayThread != null) {
            mPlayThread.feed(data);
        }
    }

    private class PlayThread extends Thread {
        private Looper mLooper;
        private Handler mHandler;

        @Override
        public void run() {
            Looper.prepare();
            mLooper = Looper.myLooper();
            mHandler = new Handler(mLooper) {
                @Override
                public void handleMessage(Message msg) {
                    Bundle data = msg.getData();
                    if (data == null) {
                        return;
                    }
                    synchronized (FHAudioPlayer.this) {
                        // Samples that arrive after uninit, or while the track is uninitialized,
                        // are dropped.
                        if (mAudioTrack == null || mAudioTrack.getState() < 1) {
                            return;
                        }
                        if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                            mAudioTrack.play();
                        }

                        short[] sdata = data.getShortArray("data");
                        if (sdata != null) {
                            // In streaming mode this write can block until the track has buffer
                            // room, which keeps this thread at playback pace.
                            mAudioTrack.write(sdata, 0, sdata.length);
                        }
                    }
                }
            };
            Looper.loop();
        }

        public void feed(short[] data) {
            // The handler is created inside run, so data fed before the thread gets there is
            // dropped.
            if (mHandler == null) {
                return;
            }
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putShortArray("data", data);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }

        public void quit() {
            if (mLooper != null) {
                // Quitting the looper discards messages still queued, so unplayed samples are
                // lost.
                mLooper.quit();
                mLooper = null;
            }
        }
    }
}
