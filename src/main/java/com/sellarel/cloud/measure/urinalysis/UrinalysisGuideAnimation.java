package com.sellarel.cloud.measure.urinalysis;

/**
 * A page of the urine test guide that plays its animation when shown.
 */
public interface UrinalysisGuideAnimation {

	/**
	 * Starts the page's animation; after the user paged by hand it does not move the guide on.
	 */
	void startAnimation(boolean stopped);
}
