package com.sellarel.mcloud.background.ecgAnalysis;

/**
 * The native ECG analysis's answer for a stretch of wave (Decode.ecgAnalysisArray): heart rate,
 * the event found (0 none), how far into the stretch it started, and the signal quality (0-100).
 */
public class EcgResult {

	public int heartRate;

	public int event;

	public int eventDelay;

	public int quality;
}
