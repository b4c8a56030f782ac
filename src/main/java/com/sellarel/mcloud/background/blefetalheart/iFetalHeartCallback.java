package com.sellarel.mcloud.background.blefetalheart;

/**
 * Hears each fetal heart rate the rater finds: the smoothed frequency and the rate (/min).
 */
public interface iFetalHeartCallback {

	void onFetalHeart(double value, int heartRate);
}
