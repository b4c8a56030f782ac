/*
 * Turns raw microphone samples into response frames. onAudioData collects loud stretches into a
 * burst, and decode splits that burst at pauses and reads the sign of each half bit. decodeHalves
 * pairs the halves into bits, deframe strips the flags and the stuffing, and emit packs bytes,
 * classifies them through PacketAnalyzer and calls back. The burst buffer, the pre-roll and the
 * quiet counter carry over between calls, so one instance must get the samples of one stream in
 * order.
 */
package com.dalravik.communicate;

import com.dalravik.analysis.PacketAnalyzer;
import com.dalravik.analysis.ResponsePacket;
import com.dalravik.common.CommandTable;
import com.dalravik.core.AudioFrame;
import com.dalravik.core.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 从麦克风样本中解出设备应答。
 *
 * 设备与 OutputBufferMaker 用同一种调制：每位 32 个样本，前后两个半周期反相（0 为先正后负，
 * 1 为先负后正）；包以 0x7E 标志开始和结束，中间每五个连续 1 后插入一个 0。
 * 一段声音之后静默三位以上即解码这段声音（其中的短暂停顿处重新对齐），每个包经 PacketAnalyzer 解析后交给回调。
 */
public class DataAnalyzer implements AudioDataListener {
	private static final String TAG = "DataAnalyzer";
	private static final int SAMPLES_PER_BIT = 32;
	private static final int HALF = SAMPLES_PER_BIT / 2;
	/** 低于此幅度的样本算静默。 */
	private static final int LEVEL = 512;
	/**
	 * Three quiet bits, 96 samples or about 2.2 ms, end a burst.
	 */
	private static final int GAP = 3 * SAMPLES_PER_BIT;
	/**
	 * Up to eight quiet samples are kept before a burst, so the start of the first half-wave is
	 * not cut off.
	 */
	private static final int PRE_ROLL = 8;
	/**
	 * Caps a burst at 88200 samples, two seconds, so an unbroken tone still gets decoded.
	 */
	private static final int MAX_BURST = 44100 * 2;

	private final DataAnalyzeCallback callback;
	private final PacketAnalyzer packetAnalyzer = new PacketAnalyzer();
	private short[] burst = new short[4096];
	private int burstLength = 0;
	private int quiet = 0;
	private final short[] preRoll = new short[PRE_ROLL];
	private int preRollCount = 0;

	public DataAnalyzer(DataAnalyzeCallback callback) {
		this.callback = callback;
	}

	@Override
	public synchronized void onAudioData(short[] samples, int length) {
		for (int i = 0; i < length; i++) {
			short s = samples[i];
			boolean loud = Math.abs(s) >= LEVEL;
			// A burst opens at the first loud sample and takes the kept pre-roll samples in front
			// of it.
			if (burstLength == 0) {
				if (!loud) {
					// keep the last quiet samples, the start of the first half-wave is among them
					System.arraycopy(preRoll, 1, preRoll, 0, PRE_ROLL - 1);
					preRoll[PRE_ROLL - 1] = s;
					preRollCount = Math.min(preRollCount + 1, PRE_ROLL);
					continue;
				}
				System.arraycopy(preRoll, PRE_ROLL - preRollCount, burst, 0, preRollCount);
				burstLength = preRollCount;
				quiet = 0;
			}
			// Doubles the buffer when it is full; growth stops because the burst is decoded once
			// MAX_BURST is reached.
			if (burstLength == burst.length) {
				burst = java.util.Arrays.copyOf(burst, burst.length * 2);
			}
			burst[burstLength++] = s;
			quiet = loud ? 0 : quiet + 1;
			if (quiet >= GAP || burstLength >= MAX_BURST) {
				// Trailing quiet samples are dropped; for example, with 500 samples and quiet at
				// 96, only the first 404 are decoded.
				decode(burst, burstLength - quiet);
				burstLength = 0;
				preRollCount = 0;
			}
		}
	}

	private void decode(short[] x, int n) {
		int p = 0;
		while (true) {
			int s = p;
			while (s < n && Math.abs(x[s]) < LEVEL) s++;
			// No loud sample is left, so this burst is finished.
			if (s >= n) return;
			// back to the zero crossing where the first half-wave starts
			while (s > p && x[s - 1] != 0 && (x[s - 1] > 0) == (x[s] > 0)) s--;

			// sign of each half bit; the slot edge follows the zero crossings, so slow clock drift is absorbed
			List<Integer> halves = new ArrayList<Integer>();
			p = s;
			// Reads half-bit slots of 16 samples each; a slot whose sum is below 16*512/2 = 4096
			// in magnitude counts as a pause and ends this run.
			while (p + HALF <= n) {
				long sum = 0;
				for (int k = 0; k < HALF; k++) sum += x[p + k];
				if (Math.abs(sum) < (long) HALF * LEVEL / 2) break;
				int sign = sum > 0 ? 1 : -1;
				halves.add(sign);
				int next = p + HALF;
				// Moves the next slot start to a crossing out of the current sign within three
				// samples, trying the nearest first; if there is none it stays exactly 16 on.
				for (int d = 0; d <= 3; d++) {
					if (crossesAt(x, n, next - d, sign)) { next -= d; break; }
					if (crossesAt(x, n, next + d, sign)) { next += d; break; }
				}
				p = next;
			}
			// Steps past the slot that failed, so the next search always starts further on.
			p += HALF;
			decodeHalves(halves);
		}
	}

	private void decodeHalves(List<Integer> halves) {
		// two equal halves in a row lie on both sides of a bit boundary
		int phase = -1;
		for (int i = 0; i + 1 < halves.size(); i++) {
			if (halves.get(i).equals(halves.get(i + 1))) { phase = (i + 1) % 2; break; }
		}
		// A run in which every half alternates gives no alignment and is dropped.
		if (phase < 0) return;
		List<Integer> bits = new ArrayList<Integer>();
		for (int i = phase; i + 1 < halves.size(); i += 2) {
			int a = halves.get(i), b = halves.get(i + 1);
			// Equal halves inside one pair are not a valid bit; they are marked -1, which deframe
			// treats as a break.
			bits.add(a == b ? -1 : (a > 0 ? 0 : 1));
		}
		deframe(bits);
	}

	private static boolean crossesAt(short[] x, int n, int c, int sign) {
		// True when the signal leaves the given sign at c: x[c-1] is on that side, and x[c] is at
		// zero or past it.
		return c > 0 && c < n && x[c - 1] * sign > 0 && x[c] * sign <= 0;
	}

	/** 找 0x7E 标志，去掉填充的 0，两个标志之间的位按高位在前组成字节。 */
	private void deframe(List<Integer> bits) {
		int i = 0;
		int reg = 0;
		for (; i < bits.size(); i++) {
			int b = bits.get(i);
			// Shift register of the last eight bits; an invalid bit clears it, so a flag must be
			// eight valid bits in a row.
			reg = b < 0 ? 0 : ((reg << 1) | b) & 0xFF;
			if (reg == CommandTable.FLAG) { i++; break; }
		}
		// No opening flag was found, so there is nothing to decode.
		if (reg != CommandTable.FLAG) return;

		List<Integer> d = new ArrayList<Integer>();
		int ones = 0;
		for (; i < bits.size(); i++) {
			int b = bits.get(i);
			// An invalid bit abandons the rest of the run, along with any packet still in
			// progress.
			if (b < 0) {
				return;
			} else if (b == 1) {
				// Six 1s in a row can only be a flag, because stuffing limits data to five.
				if (++ones == 6) {
					// a flag: its leading 0 and five 1s went into d
					d = d.subList(0, Math.max(0, d.size() - 6));
					// Only whole bytes, at least one, are emitted; two flags back to back leave d
					// empty, and nothing is sent.
					if (d.size() >= 8 && d.size() % 8 == 0) emit(d);
					d = new ArrayList<Integer>();
					ones = 0;
					// Skipping that 0 keeps it out of the next packet's bits.
					i++; // the flag's closing 0
				} else {
					d.add(1);
				}
			} else {
				// A 0 right after five 1s is stuffing and is dropped.
				if (ones != 5) d.add(0);
				ones = 0;
			}
		}
	}

	private void emit(List<Integer> d) {
		ResponsePacket packet = new ResponsePacket();
		packet.data.add(CommandTable.FLAG);
		// Bits are packed high bit first, so 0,0,0,0,0,0,1,1 becomes 3.
		for (int i = 0; i < d.size(); i += 8) {
			int v = 0;
			for (int k = 0; k < 8; k++) v = (v << 1) | d.get(i + k);
			packet.data.add((short) v);
		}
		packet.data.add(CommandTable.FLAG);
		AudioFrame frame = packetAnalyzer.parse(packet);
		if (frame == null) {
			// The type codes follow ResponsePacket: no frame is an error, function 1 an echo and 2
			// a status; otherwise a command low nibble of 1 gives status with ID, and anything
			// else gives status with result.
			packet.type = -1;
		} else if (frame.function == 1) {
			packet.type = 255;
		} else if (frame.function == 2) {
			packet.type = 21;
		} else {
			packet.type = (frame.command & 0x0F) == 1 ? 1 : 22;
		}
		DebugLog.log(TAG, packetAnalyzer.describe(packet));
		// Only frames that parsed reach the callback; rejected packets are only logged.
		if (frame != null && callback != null) {
			callback.dataAnalyze(frame);
		}
	}
}
