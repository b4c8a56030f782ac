/*
 * Wraps the Decode ECG routines in a lazily created singleton. analysisWave keeps the last
 * sequence number for each analysis id and resets the decoder when the sequence jumps.
 * analysisBuffer collects packed R-peak entries and keeps the filtered samples, while
 * handleBaseLineShift runs an 80-sample moving-average high-pass filter.
 */
package com.sellarel.mcloud.background.ecgAnalysis;

import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.abHelper.EcgReply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EcgAnalysis {

	private static final int SAMPLE_RATE = 250;

	private Map<Integer, Integer> mAnalysis = new HashMap<Integer, Integer>();

	private static EcgAnalysis ecgAnalysis = null;

	public static EcgAnalysis getInstance() {
		if (ecgAnalysis == null) {
			ecgAnalysis = new EcgAnalysis();
		}
		return ecgAnalysis;
	}

	/**
	 * data must hold at most 250 samples, because each filtered value goes into the 250-slot
	 * filterData. A peak's index is offset*250 + i - delay, e.g. offset 2, i 10, delay 5 gives
	 * 505. It is packed with rWidth shifted into bit 30 and above.
	 */
	public int[] analysisBuffer(int offset, int[] data) {

		List<EcgReply> result = new ArrayList<EcgReply>();

		for (int i = 0; i < data.length; i++) {
			EcgReply er = Decode.ecgAnalysis(data[i], 0);
			filterData[i] = er.fdatum;
			if (er.delay != 0) {
				er.rIndex = offset * SAMPLE_RATE + i - er.delay;
				er.content = er.rIndex | er.rWidth << 30;
				result.add(er);
			}
		}

		int[] r = new int[result.size()];
		for (int i = 0; i < r.length; i++) {
			r[i] = result.get(i).content;
		}

		return r;
	}

	/**
	 * analysisWave needs this call first, since it reads the stored sequence, which starts at 0.
	 */
	public int initAnalysis(int id) {
		int result = Decode.ecgInit(id);
		mAnalysis.put(result, 0);
		return result;
	}

	public int uninitAnalysis(int id) {
		return Decode.ecgUninit(id);
	}

	public EcgResult analysisWave(int id, int seq, byte[] data, int HR, int screen) {

		int lastSeq = mAnalysis.get(id);

		// The decoder is reset when a sequence is skipped (last 5, then 7) or when the sequence
		// drops more than 60 below the last one.
		if (lastSeq > 0 && seq > lastSeq + 1) {
			Decode.ecgReset(id);
		}

		if (seq < lastSeq - 60) {
			Decode.ecgReset(id);
		}

		mAnalysis.put(id, seq);

		return Decode.ecgAnalysisArray(id, data, HR, screen);
	}

	private int[] filterData = new int[SAMPLE_RATE];

	public int[] getFilterData() {
		return filterData;
	}

	public int[] handleBaseLineShift(int[] data) {
		int[] result = new int[data.length];
		hpfilt(0, 1);
		for (int i = 0; i < data.length; i++) {
			result[i] = hpfilt(data[i], 0);
		}
		return result;
	}

	private long highPassState;
	private int HPBUFFER_LGTH = 80;
	private int[] dataHFlt = new int[HPBUFFER_LGTH];
	private int ptr2;
	
	/**
	 * Keeps a running sum over an 80-slot ring and returns the sample 40 positions back minus the
	 * ring's average. reset=1 clears the ring and the sum first.
	 */
	private int hpfilt(int m_data, int reset) {
		if (reset == 1) {
			int infi;// 高通滤波器清零
			for (ptr2 = 0, infi = 0; infi < HPBUFFER_LGTH; infi++) {
				dataHFlt[ptr2++] = 0;
			}
			ptr2 = 0;
			highPassState = 0;
		}

		highPassState += m_data - dataHFlt[ptr2];
		int fidx;
		fidx = ptr2 - HPBUFFER_LGTH / 2;

		if (fidx < 0) {
			fidx += HPBUFFER_LGTH;
		}
		int data = (int) (dataHFlt[fidx] - highPassState / HPBUFFER_LGTH);
		dataHFlt[ptr2++] = m_data;
		if (ptr2 == HPBUFFER_LGTH) {
			ptr2 = 0;
		}

		return data;

	}

}
