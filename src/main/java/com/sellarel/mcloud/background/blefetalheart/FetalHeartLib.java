package com.sellarel.mcloud.background.blefetalheart;

/**
 * Base of the Doppler sample decoders: the sample rate a decoder was opened with and the listener
 * of the rates found in the samples.
 */
public abstract class FetalHeartLib {

	protected int sampleRate;

	protected iFetalHeartCallback callback;

	public void setCallback(iFetalHeartCallback callback) {
		this.callback = callback;
	}

	/** Opens the decoder for samples at this rate (Hz). */
	protected void fhInit(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	protected void fhUninit() {
		sampleRate = 0;
	}
}
