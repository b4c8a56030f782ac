/*
 * Drives a headset-jack device over audio. The constructor registers the plug receiver, start()
 * launches one recording thread that feeds every read to DataAnalyzer, and start(cmd) also plays a
 * command waveform. stop() ends the thread and releases the track, and release() additionally
 * unregisters the receiver, so it must be the last call. The recording thread and the AudioTrack
 * are the shared state, and the synchronized methods guard them.
 */
package com.dalravik.communicate;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Process;

import com.dalravik.core.AudioConfig;
import com.dalravik.core.DebugLog;
import com.dalravik.storage.AudioDataSaver;

/**
 * 耳机口设备的音频链路：命令以音频从耳机线送出（OutputBufferMaker），
 * 设备应答从麦克风线录入，由 DataAnalyzer 解出后交给回调。
 */
public abstract class AudioCommunicater {
	/**
	 * Playback and recording both use this rate, so a 32-sample bit lasts about 0.73 ms on either
	 * side.
	 */
	private static final int SAMPLE_RATE = 44100;

	protected Context context;
	protected Handler handler;
	protected String tag;
	private final DataAnalyzer analyzer;
	private final Context appContext;
	private final LocalAudioManager localAudioManager;
	private RecordThread recordThread = null;
	private AudioTrack audioTrack = null;

	public AudioCommunicater(Context context, Handler handler, AudioDataListener.DataAnalyzeCallback callback, String tag) {
		this.context = context;
		this.handler = handler;
		this.tag = tag;
		this.analyzer = new DataAnalyzer(callback);
		// 监听耳机口插拔；configure() 里要用到 LocalAudioManager.getInstance()
		this.appContext = context.getApplicationContext();
		this.localAudioManager = new LocalAudioManager(appContext, handler);
		appContext.registerReceiver(localAudioManager, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}

	/** 写入 AudioConfig（测量类型等）。 */
	public abstract void configure();

	public void resume(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/** 开始录音，监听设备应答。 */
	public synchronized void start() {
		// Only one recording thread exists at a time; calling again while it runs does nothing.
		if (recordThread == null) {
			recordThread = new RecordThread();
			recordThread.start();
		}
	}

	/** 发送命令 cmd（CommandTable 中的命令号）并监听应答。 */
	public void start(int cmd) {
		// Recording is started first so that it is listening while the command plays.
		start();
		OutputBufferMaker maker = OutputBufferMaker.getInstance();
		// With no shared maker instance, a new one is built for this call.
		if (maker == null) {
			maker = new OutputBufferMaker(32, 2);
		}
		short[] buffer = maker.getBuffer(cmd);
		// A command number the maker does not know gives null; nothing is played, but recording
		// stays on.
		if (buffer == null) {
			DebugLog.logError(tag, "no output buffer for command " + cmd);
			return;
		}
		play(buffer);
	}

	private synchronized void play(short[] buffer) {
		// Each command replaces the previous track, which is released even if it is still playing.
		if (audioTrack != null) {
			audioTrack.release();
		}
		// Sizes the track buffer in bytes, at two per 16-bit sample, and never smaller than the
		// whole command, so the command fits in it.
		int size = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT), buffer.length * 2);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
		audioTrack.play();
		audioTrack.write(buffer, 0, buffer.length);
		DebugLog.log(tag, "command sent: " + buffer.length + " samples");
	}

	/** 停止录音与播放。 */
	public synchronized void stop() {
		if (recordThread != null) {
			RecordThread old = recordThread;
			old.running = false;
			// Clearing the field before the join lets start() create a fresh thread as soon as
			// stop() returns.
			recordThread = null;
			// 等待旧录音线程释放麦克风，再允许新的录音开始
			if (old != Thread.currentThread()) {
				// The join only happens when stop() runs on another thread; called from the
				// recording thread itself, it would wait on itself forever.
				try {
					old.join();
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the caller can still see it.
					Thread.currentThread().interrupt();
				}
			}
		}
		if (audioTrack != null) {
			audioTrack.release();
			audioTrack = null;
		}
	}

	/** 耳机口是否插着设备（由 LocalAudioManager 按 ACTION_HEADSET_PLUG 记下）。 */
	public boolean getHeadsetPlugState() {
		return LocalAudioManager.isDeviceInserted();
	}

	public void release() {
		// After this call the receiver is unregistered, so a second release() would fail in
		// unregisterReceiver.
		stop();
		appContext.unregisterReceiver(localAudioManager);
	}

	private class RecordThread extends Thread {
		/**
		 * Volatile, so the loop sees the false that stop() writes without taking a lock.
		 */
		volatile boolean running = true;

		@Override
		public void run() {
			// The priority comes from AudioConfig, which is -19 unless configure() set another
			// value.
			Process.setThreadPriority(AudioConfig.getRecordPriority());
			int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT), 4096);
			AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
			AudioDataSaver saver = new AudioDataSaver();
			// size is in bytes, and each 16-bit sample takes two.
			short[] samples = new short[size / 2];
			record.startRecording();
			while (running) {
				int n = record.read(samples, 0, samples.length);
				// A read of zero or a negative error code is skipped, and the loop simply reads
				// again.
				if (n > 0) {
					analyzer.onAudioData(samples, n);
					// When saving is on, each sample is written as one decimal line.
					if (saver.isReady()) {
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < n; i++) sb.append(samples[i]).append('\n');
						saver.write(sb.toString());
					}
				}
			}
			// Only this thread releases the recorder and the saver, after its loop ends; stop()
			// joins it for that reason.
			record.stop();
			record.release();
			saver.close();
		}
	}
}
