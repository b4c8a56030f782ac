/*
 * Links the recording loop's sample reads to the analyzer and to its callback for decoded frames.
 */
package com.dalravik.communicate;

import com.dalravik.core.AudioFrame;

/**
 * 接收录音线程读到的样本。
 */
public interface AudioDataListener {
	void onAudioData(short[] samples, int length);

	/** 每解出一个应答包回调一次。 */
	interface DataAnalyzeCallback {
		void dataAnalyze(AudioFrame frame);
	}
}
