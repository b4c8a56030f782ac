/*
 * Decodes IMA-style ADPCM into 16-bit samples, keeping the predictor and step index as local state
 * that each code updates in turn. Both decoders start from the frame's three state bytes and write
 * into the caller's out array, which must have room for every sample.
 */
package com.taltavel.lmtpdecorder.help;

/**
 * IMA/DVI ADPCM 解码。
 *
 * 每个声音帧带 3 字节起始状态：预测值（16 位，低字节在前）和步长索引。
 */
public class ADPCM {
	private static final int[] INDEX_TABLE_4BIT = {
			-1, -1, -1, -1, 2, 4, 6, 8,
			-1, -1, -1, -1, 2, 4, 6, 8 };

	private static final int[] INDEX_TABLE_2BIT = { -1, 2, -1, 2 };

	private static final int[] STEP_TABLE = {
			7, 8, 9, 10, 11, 12, 13, 14, 16, 17,
			19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
			50, 55, 60, 66, 73, 80, 88, 97, 107, 118,
			130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
			337, 371, 408, 449, 494, 544, 598, 658, 724, 796,
			876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
			2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358,
			5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
			15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767 };

	/**
	 * 4 位 ADPCM：每字节两个样本（低半字节在前），length 字节解码为 2 * length 个 16 位样本。
	 */
	public static void decodeAdpcm(short[] out, int outOffset, byte[] in, int inOffset, int length,
			byte predLow, byte predHigh, byte stepIndex) {
		// The cast to short sign-extends, so a low byte of 0x00 with a high byte of 0x80 gives
		// -32768.
		int predictor = (short) ((predLow & 0xff) | ((predHigh & 0xff) << 8));
		int index = clamp(stepIndex, 0, 88);
		int o = outOffset;
		for (int i = 0; i < length; i++) {
			int b = in[inOffset + i] & 0xff;
			for (int half = 0; half < 2; half++) {
				int code = half == 0 ? (b & 0x0f) : (b >> 4);
				int step = STEP_TABLE[index];
				// The difference is step/8, plus step, step/2 and step/4 for code bits 4, 2 and 1.
				// With step 7 and code 7: 0 + 7 + 3 + 1 = 11.
				int diff = step >> 3;
				if ((code & 4) != 0) diff += step;
				if ((code & 2) != 0) diff += step >> 1;
				if ((code & 1) != 0) diff += step >> 2;
				predictor = (code & 8) != 0 ? predictor - diff : predictor + diff;
				predictor = clamp(predictor, -32768, 32767);
				// The index drops by one after a small code and rises by up to eight after a large
				// one, always staying within 0 to 88.
				index = clamp(index + INDEX_TABLE_4BIT[code], 0, 88);
				out[o++] = (short) predictor;
			}
		}
	}

	/**
	 * 2 位 ADPCM（符号位 + 1 位幅度）：每字节四个样本（低位在前），length 字节解码为 4 * length 个样本。
	 * 预测值按 bits 位（10 或 12）有符号采样计算，输出左移到 16 位。
	 */
	public static void decodeAdpcmFor10Or12BitAnd100ms(short[] out, int outOffset, byte[] in, int inOffset, int length,
			byte predLow, byte predHigh, byte stepIndex, byte bits) {
		// For 12 bits the range is -2048 to 2047, and a shift of 4 maps 2047 to 32752.
		int max = (1 << (bits - 1)) - 1;
		int min = -(1 << (bits - 1));
		int shift = 16 - bits;
		int predictor = clamp((short) ((predLow & 0xff) | ((predHigh & 0xff) << 8)), min, max);
		int index = clamp(stepIndex, 0, 88);
		int o = outOffset;
		for (int i = 0; i < length; i++) {
			int b = in[inOffset + i] & 0xff;
			for (int k = 0; k < 4; k++) {
				int code = (b >> (2 * k)) & 3;
				int step = STEP_TABLE[index];
				// Magnitude bit 0 gives half a step and bit 1 gives one and a half. With step 7,
				// code 0 adds 3, code 1 adds 10, and codes 2 and 3 subtract those amounts.
				int diff = ((2 * (code & 1) + 1) * step) >> 1;
				predictor = (code & 2) != 0 ? predictor - diff : predictor + diff;
				predictor = clamp(predictor, min, max);
				index = clamp(index + INDEX_TABLE_2BIT[code], 0, 88);
				out[o++] = (short) (predictor << shift);
			}
		}
	}

	private static int clamp(int v, int lo, int hi) {
		return v < lo ? lo : (v > hi ? hi : v);
	}
}
