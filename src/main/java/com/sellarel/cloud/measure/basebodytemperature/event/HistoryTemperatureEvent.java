package com.sellarel.cloud.measure.basebodytemperature.event;

import com.sellarel.cloud.measure.basebodytemperature.beans.TemperatureListItem;

import java.util.ArrayList;

/**
 * Posted on the EventBus when the thermometer sent its stored readings (command 5): the ones newer
 * than the last import, which the measure page offers to import.
 */
public class HistoryTemperatureEvent {

	public final ArrayList<TemperatureListItem> items;

	public HistoryTemperatureEvent(ArrayList<TemperatureListItem> items) {
		this.items = items;
	}
}
