/*
 * Plays 16-bit mono PCM at 4000 Hz and absorbs jitter between frame arrival and playback through a
 * ring buffer. write stores 200-sample blocks, while the AudioTrack's periodic notification every
 * 320 frames (80 ms) plays one 320-sample block, stretches the last sample during underrun, or
 * skips ahead on overrun. start must run first: it primes the track with silence so that
 * notifications begin.
 */
package com.taltavel.lmtpdecorder.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.Arrays;

/**
 * 音频播放与平滑补偿。
 */
public class AudioPlayer {
	public AudioTrack track = null;
	public final int ringSize = 40;
	/** 环形缓冲按 320 样本划分的播放槽数。 */
	public final int playSlots = 25;
	/** 环形缓冲：写入按 200 样本一块（40 块），播放按 320 样本一块（25 块）。 */
	public short[] ring = new short[8000];
	public short[] silence = new short[320];
	public boolean awaitingData = false;
	/**
	 * writtenBlocks counts 200-sample blocks and playedBlocks counts 320-sample blocks; their
	 * sample difference is the buffered amount. The slot fields are the wrapping positions in
	 * ring.
	 */
	public int writtenBlocks = 0;
	public int playedBlocks = 0;
	public int writeSlot = 0;
	public int readSlot = 0;
	public int notifyCount = 0;

	public short lastSample = 0;
	public boolean primed = false;
	public int bufferLevel = 0;

	public void start() {
		int minBufSize = AudioTrack.getMinBufferSize(4000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		int bufferSize = minBufSize * 1;
		track = new AudioTrack(AudioManager.STREAM_MUSIC, 4000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				bufferSize, AudioTrack.MODE_STREAM);
		track.setPositionNotificationPeriod(320);
		track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
			@Override
			public void onMarkerReached(AudioTrack arg0) { }

			@Override
			public void onPeriodicNotification(AudioTrack arg0) {
				// While awaitingData is true, write() has not run since start(), so zeros keep the
				// notifications going.
				if (awaitingData) {
					Arrays.fill(silence, (short) 0);
					track.write(silence, 0, 320);
				} else {
					// For example, 8 written and 3 played gives 1600 - 960 = 640 buffered samples,
					// enough for one 320-sample block.
					bufferLevel = writtenBlocks * 200 - playedBlocks * 320;
					if (!primed) {
						// Playback waits until 1280 samples (four play blocks) are buffered, then
						// runs until fewer than 320 remain.
						if (bufferLevel >= 320 * 4) primed = true; else bufferLevel = 0;
					} else {
						if (bufferLevel < 320) { bufferLevel = 0; primed = false; }
					}
					// Above 2880 samples, all counters are reset and a silent block is played,
					// dropping the backlog.
					if (bufferLevel > 720 * 4) {
						writtenBlocks = 0; playedBlocks = 0; writeSlot = 0; readSlot = 0; notifyCount = 0; primed = false;
						Arrays.fill(silence, (short) 0);
						track.write(silence, 0, 320);
					} else if (bufferLevel >= 320) {
						track.write(ring, readSlot * 320, 320);
						++playedBlocks; ++readSlot;
						// lastSample is taken after the increment, so it is the final sample of
						// the block just played; on wrap that is index 7999.
						if (readSlot == playSlots) { lastSample = ring[readSlot * 320 - 1]; readSlot = 0; }
						else { lastSample = ring[readSlot * 320 - 1]; }
					} else {
						// During underrun the last played value is held rather than zero, which
						// avoids a step in the waveform.
						Arrays.fill(silence, lastSample);
						if (track != null && silence != null) track.write(silence, 0, 320);
					}
				}
				++notifyCount;
			}
		});
		writtenBlocks = 0; playedBlocks = 0; writeSlot = 0; readSlot = 0; notifyCount = 0; awaitingData = true;
		track.play();
		Arrays.fill(silence, (short) 0);
		// Three silent blocks are queued so that the track plays and fires notifications before
		// any data arrives.
		track.write(silence, 0, 320);
		track.write(silence, 0, 320);
		track.write(silence, 0, 320);
	}

	public void write(short[] pcm, int offset, int length) {
		System.arraycopy(pcm, offset, ring, writeSlot * 200, length);
		++writtenBlocks; ++writeSlot;
		// 40 blocks × 200 = 8000 samples, so writer and reader wrap at the same array end.
		if (writeSlot == ringSize) writeSlot = 0;
		awaitingData = false;
	}

	public void release() {
		if (track != null) track.release();
	}
}
