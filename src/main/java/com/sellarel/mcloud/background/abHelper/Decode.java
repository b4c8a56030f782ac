/*
 * Declares static native entry points backed by the library "measure", which is loaded once when
 * the class initializes. If that load fails, class initialization fails and none of these methods
 * can be called.
 */
package com.sellarel.mcloud.background.abHelper;

import com.sellarel.mcloud.background.ecgAnalysis.EcgResult;

public class Decode {

	public static final int OUT_SAMPLE_RATE = 44100;
	public static final int INPUT_SAMPLE_RATE = 4000;

	static {
		System.loadLibrary("measure");
	}

	/**
	 * Description :压缩
	 * 
	 * @FileName: Decode.java
	 */
	public static native byte[] hoffmanCompression(byte b);

	/**
	 * Description :解压缩
	 * 
	 * @FileName: Decode.java
	 */
	public static native byte[] hoffmanDecompression(byte b);

	public static native void hoffmanInit();

	/**
	 * Description :解码
	 * 
	 * @FileName: Decode.java
	 */
	public native static Reply[] decode(byte[] org, int packetType, int cmdType);

	/**
	 * Description :获得针对特定command的数组
	 * 
	 * @FileName: Decode.java
	 */
	public native static int[] getSend(int packetType, int cmdType);

	/**
	 * @return double[]
	 * @FileName: Decode.java
	 */
	public native static double[] biasedXcorr(double[] org, double[] analyzeType, int delay);

	public native static double qualifyCvs(double[] mDataDoubles);

	public native static double qualifyXcorr(double[] mDataDoubles);

	public native static int analysis(int packageType, int packet, int len, int frameState);

	public native static int[] handleShift(int[] temp);

	public native static int[] zeroPhaseFilter(int[] temp);

	public static native double[] fhapDeal(long addr, double d);

	/**
	 * Returns a long value; fhapDeal and fhapFree take a long addr argument of the same type.
	 */
	public static native long fhapNew();

	public static native void fhapFree(long addr);

	public static native void fhapResample(double[] mDataDoubles, double[] z);

	/** 心电初始化 */
	public static native int ecgInit(int length);

	/** 心电单次分析 */
	public static native EcgReply ecgAnalysis(int length, int hr);

	/** 心电重置 */
	public static native int ecgReset(int length);

	/** 心电反初始化 */
	public static native int ecgUninit(int length);

	/** 心电完整分析并返回结果 */
	public static native EcgResult ecgAnalysisArray(int hr, byte[] datas, int qi, int qos);
}
