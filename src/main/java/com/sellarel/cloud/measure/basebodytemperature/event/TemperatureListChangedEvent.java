package com.sellarel.cloud.measure.basebodytemperature.event;

/**
 * Posted on the EventBus when the last reading read from the device has been taken off the list.
 */
public class TemperatureListChangedEvent {
}
