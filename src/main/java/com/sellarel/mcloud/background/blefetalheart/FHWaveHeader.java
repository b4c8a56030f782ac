package com.sellarel.mcloud.background.blefetalheart;

import com.sellarel.mcloud.background.fetalheart.HrmeasureWaveHeader;

/**
 * The WAVE header of a Doppler recording: 4000 Hz mono 16-bit PCM. The sizes start at 0; the
 * recorder rewrites them when the file is closed.
 */
public class FHWaveHeader extends HrmeasureWaveHeader {

	public FHWaveHeader() {
		FmtHdrLeth = 16;
		FormatTag = 1;
		Channels = 1;
		SamplesPerSec = 4000;
		BitsPerSample = 16;
		BlockAlign = (short) (Channels * BitsPerSample / 8);
		AvgBytesPerSec = BlockAlign * SamplesPerSec;
		fileLength = 36;
		DataHdrLeth = 0;
	}
}
