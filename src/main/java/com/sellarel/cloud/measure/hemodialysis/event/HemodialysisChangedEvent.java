package com.sellarel.cloud.measure.hemodialysis.event;

/**
 * Posted on the EventBus when the local hemodialysis records were added to, deleted from or synced.
 */
public class HemodialysisChangedEvent {
}
