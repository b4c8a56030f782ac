package com.sellarel.mcloud.background.abHelper;

/**
 * The native ECG analysis's answer for one sample (Decode.ecgAnalysis): the filtered sample, and
 * when an R wave was found, how many samples back it was and its width; rIndex and content are
 * filled by EcgAnalysis.
 */
public class EcgReply {

	public int fdatum;

	public int delay;

	public int rWidth;

	public int rIndex;

	public int content;
}
