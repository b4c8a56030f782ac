package com.taltavel.lmtpdecorder;

/**
 * 解码统计。
 */
public class DecodeStats {
	/** 已解码的 PCM 帧数（块数）。 */
	public static int pcmFrames;
	/** 已解码的 ADPCM 块数。 */
	public static int pcmBlocks;
}
