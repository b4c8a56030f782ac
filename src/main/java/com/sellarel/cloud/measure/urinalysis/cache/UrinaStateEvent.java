package com.sellarel.cloud.measure.urinalysis.cache;

/**
 * The urine test guide's step, posted on the EventBus: the guide posts the page it shows, a page
 * posts the next step when its animation ends (3, past the last page, ends the guide).
 */
public class UrinaStateEvent {

	public int state;
}
