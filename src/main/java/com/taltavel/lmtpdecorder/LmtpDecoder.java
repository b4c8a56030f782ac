/*
 * Turns a raw byte stream into decoded frames. feed writes into a pipe, a ReadTask thread drains
 * the pipe into the FrameBuffer, and a DecodeTask thread takes whole frames and dispatches them by
 * type in handleFrame. Audio frames are ADPCM-decoded and handed to AudioPlayer and, while
 * recording, to a Recorder. Status frames become FrameInfo objects for the listener, and command
 * bytes built here go back out through the listener's onPcm. start must run before startDecoding,
 * because only startDecoding sets running, and feed drops data until then.
 */
package com.taltavel.lmtpdecorder;

import com.taltavel.lmtpdecorder.audio.Recorder;
import com.taltavel.lmtpdecorder.audio.RecorderStub;
import com.taltavel.lmtpdecorder.frame.CommandFactory;
import com.taltavel.lmtpdecorder.frame.Frame;
import com.taltavel.lmtpdecorder.frame.FrameBuffer;
import com.taltavel.lmtpdecorder.frame.FrameInfo;
import com.taltavel.lmtpdecorder.help.ADPCM;
import com.taltavel.lmtpdecorder.help.PollingThread;
import com.taltavel.lmtpdecorder.player.AudioPlayer;

import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * LMTP 解码器。
 *
 * 把外部通过 {@link #feed(byte[], int, int)} 推入的字节流，经管道输入流与
 * 轮询线程，由 {@link FrameBuffer} 拆分为 {@link Frame}，再解码为
 * {@link FrameInfo} / PCM 数据；{@link FrameInfo} 推送给
 * {@link DecodeListener}，PCM 交给 {@link AudioPlayer} 播放。
 */
public class LmtpDecoder {
	private PipedInputStream pipeIn = null;
	private PipedOutputStream pipeOut = null;
	private ReadTask readTask = null;
	private FrameBuffer frameBuffer = null;
	private DecodeTask decodeTask = null;
	private AudioPlayer audioPlayer = null;
	private DecodeListener listener = null;
	private boolean running = false;
	private boolean recordingActive = false;
	/**
	 * Counts of marks requested by callers but not yet attached to a FrameInfo; each count is
	 * consumed by one later FrameInfo on the decode thread.
	 */
	private int pendingFmMarks = 0;
	private int pendingTocoResets = 0;
	private int pendingFlagC = 0;
	/**
	 * Sequence number expected in the next type-3 frame; reset to 0 by type-5 and type-6 frames.
	 */
	private int lastSeq = 0;
	private boolean flagU = false;
	private RecorderStub unusedWriter = null;
	private Recorder recorder = null;

	public boolean flagA = false;
	public int valueB = 0;
	public int valueC = 0;
	public boolean flagD = false;
	public boolean flagE = false;
	public Timer timer = null;
	public TimerTask timerTask = null;

	/** 创建管道、帧缓冲并启动播放器。 */
	public boolean start() {
		// The pipe separates the caller's thread in feed from the reader thread; connect fails if
		// either end is already connected.
		pipeIn = new PipedInputStream();
		pipeOut = new PipedOutputStream();
		try {
			pipeOut.connect(pipeIn);
		} catch (IOException e) {
			e.printStackTrace();
			try { pipeIn.close(); pipeOut.close(); } catch (IOException e2) { e2.printStackTrace(); }
			pipeIn = null; pipeOut = null; running = false; return false;
		}
		frameBuffer = new FrameBuffer();
		audioPlayer = new AudioPlayer();
		audioPlayer.start();
		// running stays false here, so feed ignores input until startDecoding launches the reader
		// and decoder threads.
		running = false;
		return true;
	}

	/** 真正开始解码。 */
	public void startDecoding() {
		if (this.decodeTask != null) {
			this.decodeTask.cancel();
			this.decodeTask = null;
		}
		if (this.decodeTask == null) {
			this.decodeTask = new DecodeTask();
		}
		// a second start replaces the reader too: two readers on one pipe starve the writer
		if (this.readTask != null) {
			this.readTask.cancel();
		}
		this.readTask = new ReadTask();
		if (this.decodeTask != null) {
			this.decodeTask.start();
		}
		if (this.readTask != null) {
			this.readTask.start();
		}
		running = true;
	}

	/** 停止并释放资源。 */
	public void stop() {
		// This must precede clearing running, because stopRecording returns at once when running
		// is false and would leave the recorder open.
		stopRecording();
		running = false;
		if (this.readTask != null) { this.readTask.cancel(); this.readTask = null; }
		if (this.decodeTask != null) { this.decodeTask.cancel(); this.decodeTask = null; }
		try {
			if (pipeIn != null) { pipeIn.close(); pipeIn = null; }
			if (pipeOut != null) { pipeOut.close(); pipeOut = null; }
		} catch (IOException e) { e.printStackTrace(); }
		if (audioPlayer != null) audioPlayer.release();
	}

	/** 把一段原始字节流写入解码管道。 */
	public void feed(byte[] data, int offset, int length) {
		if (running) {
			try {
				// PipedOutputStream.write blocks while the pipe buffer is full, so feed can stall
				// the caller until ReadTask reads. flush wakes the reader.
				if (pipeOut != null && data.length > 0) {
					pipeOut.write(data, offset, length);
					pipeOut.flush();
				}
			} catch (IOException e) { e.printStackTrace(); }
		}
	}

	private void handleFrame(Frame frame) {
			int type = frame.type;
			switch (type) {
			case 1:
				// 100 字节 ADPCM 解码为 200 个样本
				short[] pcm100ms16k = new short[200];
				// Bytes 3..102 hold the ADPCM payload; bytes 104..106 are passed as the decoder's
				// starting parameters.
				ADPCM.decodeAdpcm(pcm100ms16k, 0, frame.data, 3, 100, frame.data[104], frame.data[105], frame.data[106]);
				playPcm(pcm100ms16k);
				DecodeStats.pcmFrames++;
				DecodeStats.pcmBlocks++;
				break;
			case 4: {
				// 100 字节 ADPCM 解码为 400 个样本
				short[] pcm10ms10k = new short[400];
				// Same payload layout as type 1, but decoded with the 10-bit variant into twice as
				// many samples, so playPcm writes two 200-sample blocks.
				ADPCM.decodeAdpcmFor10Or12BitAnd100ms(pcm10ms10k, 0, frame.data, 3, 100, frame.data[104], frame.data[105], frame.data[106], (byte) 10);
				playPcm(pcm10ms10k);
				DecodeStats.pcmFrames++;
				DecodeStats.pcmBlocks++;
			} break;
			case 2: {
					FrameInfo fi = new FrameInfo();
					fi.fhr1 = (frame.data[3] & 255);
					fi.toco = (frame.data[4] & 255);
					fi.afm = frame.data[5];
					fi.param2 = frame.data[6];
					// Byte 7: bits 0-1 fhrSignal, bit 2 afmFlag. Byte 8: low nibble devicePower, bits 4-7
					// isHaveFhr1, isHaveFhr2, isHaveToco, isHaveAfm.
					fi.fhrSignal = (byte) (frame.data[7] & 3);
					fi.afmFlag = (byte) ((frame.data[7] & 4) != 0 ? 1 : 0);
					fi.devicePower = (byte) (frame.data[8] & 15);
					fi.isHaveFhr1 = (byte) ((frame.data[8] & 16) != 0 ? 1 : 0);
					fi.isHaveFhr2 = (byte) ((frame.data[8] & 32) != 0 ? 1 : 0);
					fi.isHaveToco = (byte) ((frame.data[8] & 64) != 0 ? 1 : 0);
					fi.isHaveAfm = (byte) ((frame.data[8] & 128) != 0 ? 1 : 0);
					// Each pending counter adds its flag to at most one FrameInfo. For example,
					// two addPendingFmMark calls mark the next two FrameInfos.
					if (takePendingFmMark()) fi.fmFlag = 1;
					if (takePendingTocoReset()) fi.tocoFlag = 1;
					if (takePendingFlagC()) fi.hasFlagC = 1;
					if (listener != null) {
						listener.onFrameInfo(fi);
					}
				} break;
			case 3: {
					// 前 11 字节累加和须等于第 12 字节
					int sum = 0;
					// The sum uses signed byte values and only its low 8 bits are compared. For
					// example, 11 bytes summing to 0x1FE must be followed by 0xFE.
					for (int i = 0; i < 11; ++i) sum += frame.data[i];
					if ((byte) sum != frame.data[11]) break;
					// Little-endian 16-bit sequence: byte 3 = 0x34 and byte 4 = 0x12 give 0x1234 =
					// 4660.
					int seq = (frame.data[3] & 255) + ((frame.data[4] & 255) << 8);
					// Every checksum-valid type-3 frame triggers a reply: a stop command while
					// flagA is false, otherwise a read command echoing this frame's sequence.
					if (!flagA) { sendStartStop(false); }
					else { sendReadCommand(seq); }
					// 序号不连续时只重新同步，不上报本帧
					if (lastSeq != seq) {
						// Resynchronises on the received number, so the next frame is reported
						// only if it follows on directly. With & 0xFFFF, 65535 wraps to 0.
						lastSeq = (seq + 1) & 0xFFFF;
					} else {
						lastSeq = (seq + 1) & 0xFFFF;
						FrameInfo fi = new FrameInfo();
						// Same field layout as type 2, shifted two bytes later by the sequence
						// number; the status and presence bits come from bytes 9 and 10.
						fi.fhr1 = (frame.data[5] & 255);
						fi.toco = (frame.data[6] & 255);
						fi.afm = frame.data[7];
						fi.param2 = frame.data[8];
						fi.fhrSignal = (byte) (frame.data[9] & 3);
						fi.afmFlag = (byte) ((frame.data[9] & 4) != 0 ? 1 : 0);
						fi.devicePower = (byte) (frame.data[10] & 15);
						fi.isHaveFhr1 = (byte) ((frame.data[10] & 16) != 0 ? 1 : 0);
						fi.isHaveFhr2 = (byte) ((frame.data[10] & 32) != 0 ? 1 : 0);
						fi.isHaveToco = (byte) ((frame.data[10] & 64) != 0 ? 1 : 0);
						fi.isHaveAfm = (byte) ((frame.data[10] & 128) != 0 ? 1 : 0);
					if (takePendingFmMark()) fi.fmFlag = 1;
					if (takePendingTocoReset()) fi.tocoFlag = 1;
					if (takePendingFlagC()) fi.hasFlagC = 1;
						if (listener != null) {
							listener.onFrameInfo(fi);
						}
					}
				} break;
			case 5:
				// After types 5 and 6, lastSeq is 0, so the next type-3 frame is reported only if
				// its sequence is 0.
				resetState();
				flagU = true;
				lastSeq = 0;
				break;
			case 6:
				resetState();
				flagU = false;
				lastSeq = 0;
				break;
			default:
				break;
			}
	}

	class DecodeTask extends PollingThread {
		@Override public void onLoop() {
			// When no frame is ready, the task sleeps 10 ms so the polling loop does not spin.
			if (frameBuffer.hasFrame()) {
				Frame f = frameBuffer.nextFrame();
				if (f != null) LmtpDecoder.this.handleFrame(f);
			} else {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class ReadTask extends PollingThread {
		/**
		 * 107 bytes matches the highest index handleFrame reads from an audio frame (data[106]);
		 * FrameBuffer reassembles frames across chunks.
		 */
		byte[] buffer = new byte[107];
		int length = 0;

		@Override public void onLoop() {
			try {
				if (pipeIn != null && this.buffer.length > 0) {
					// Blocks until the pipe holds data and returns how many bytes were read, which
					// may be fewer than 107.
					this.length = pipeIn.read(this.buffer);
					frameBuffer.append(this.buffer, 0, this.length);
					try { Thread.sleep(10); } catch (InterruptedException e) { e.printStackTrace(); }
				}
			} catch (IOException e) { e.printStackTrace(); }
		}
	}

	public void playPcm(short[] pcm) {
		int totalLength = pcm.length;
		if (audioPlayer != null) {
			// AudioPlayer stores 200-sample blocks, so a 400-sample frame is written as two
			// blocks; the recorder instead gets the whole array at once.
			audioPlayer.write(pcm, 0, 200);
			if (400 == totalLength) audioPlayer.write(pcm, 200, 200);
		}
		if (recordingActive && recorder != null) {
			recorder.encode(pcm, 0, pcm.length);
		}
	}

	public boolean startRecording(File filePath, String name) {
		// Recording only starts while decoding is running; otherwise false is returned. A
		// recording already in progress is closed before the new one starts.
		if (!running) {
			recordingActive = false;
		} else {
			if (recordingActive && recorder != null) {
				recordingActive = false;
				recorder.stopRecording();
			}
			recorder = new Recorder();
			recorder.startWave(filePath, name);
			recordingActive = true;
		}
		return recordingActive;
	}

	public void stopRecording() {
		if (!running) return;
		if (recordingActive && recorder != null) {
			recordingActive = false;
			recorder.stopRecording();
		}
	}

	/**
	 * Synchronized because add* runs on caller threads while take* runs on the decode thread.
	 */
	private synchronized boolean takePendingFmMark() {
		if (pendingFmMarks > 0) { --pendingFmMarks; return true; }
		return false;
	}
	public synchronized void addPendingFmMark() { ++pendingFmMarks; }

	private synchronized boolean takePendingFlagC() {
		if (pendingFlagC > 0) { --pendingFlagC; return true; }
		return false;
	}

	private synchronized boolean takePendingTocoReset() {
		if (pendingTocoResets > 0) { --pendingTocoResets; return true; }
		return false;
	}
	public synchronized void addPendingTocoReset() { ++pendingTocoResets; }
	public void setListener(DecodeListener l) { this.listener = l; }

	public void sendTocoReset(int code) {
		// The command goes out through onPcm, which carries outgoing command bytes rather than
		// audio.
		if (listener != null) listener.onPcm(CommandFactory.channelCommand(code));
		// Queues a toco reset so that the next FrameInfo carries tocoFlag.
		addPendingTocoReset();
	}

	public void sendFhrVolume(int code) {
		if (listener != null) listener.onPcm(CommandFactory.modeCommand(code));
	}

	public void sendReadCommand(int seq) {
		if (listener != null) listener.onPcm(CommandFactory.readCommand(seq));
	}

	/**
	 * Clears flagE, valueC, flagD and valueB on each type-5 or type-6 frame.
	 */
	public void resetState() {
		flagE = false;
		valueC = 0;
		flagD = false;
		valueB = 0;
	}

	public void sendStartStop(boolean start) {
		if (listener != null) {
			byte[] command = CommandFactory.startStopCommand(start, 0);
			listener.onPcm(command);
		}
	}

}
