/*
 * Keeps at most one open Event per type bit and closes them as the per-second type mask changes.
 * update is fed each second's mask and returns the events that ended on that call; buildEventList
 * returns the still-open ones with their duration so far. Open events live in a map keyed by type,
 * and startSecond holds the latest second seen.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.cache;

import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.util.CompactTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventTracker {

	private Map<Integer, Event> events;

	private int startSecond;

	public EventTracker() {
		events = new HashMap<Integer, Event>();
	}

	public void clear() {
		events.clear();
		startSecond = -1;
	}

	public ArrayList<Event> buildEventList() {
		if (startSecond <= 0) {
			// With no second seen yet (0 after construction, -1 after clear), the reference second
			// comes from the wall clock since RecordDataCache.startTime.
			startSecond = (int) ((System.currentTimeMillis() - RecordDataCache.startTime) / 1000);
		}

		ArrayList<Event> list = new ArrayList<Event>();
		for (int type : Event.ALL_TYPES) {
			if (events.get(type) != null) {
				Event event = events.get(type);
				event.duration = (short) (startSecond - (int) (CompactTime
						.unpack(event.timeStamp) / 1000));
				if (event.duration < 0)
					event.duration = 0;
				list.add(event);
			}
		}
		return list;
	}

	public ArrayList<Event> update(int second, int type, int feel, int noise) {
		if(second>startSecond)
			startSecond=second;

		ArrayList<Event> list = new ArrayList<Event>();
		Event event;
		for (int eventType : Event.ALL_TYPES) {
			if ((type & eventType) != 0) {

				if (events.get(eventType) == null) {
					// 新建
					event = new Event();
					event.setPreviousSec(second);
					// The start is backdated by noise seconds and clamped at 0, in milliseconds:
					// second 100 with noise 3 starts at 97 s.
					event.timeStamp = CompactTime
							.pack((long) ((second - noise < 0 ? 0 : second
									- noise) * 1000));

					event.type = eventType;
					event.feel |= feel;
					event.duration = (short) noise;
					events.put(eventType, event);
				} else {
					// 事件
					event = events.get(eventType);
					event.setPreviousSec(second);
					// The cut-off fits the short duration field, since 28800 is below 32767.
					if ((second - (int) (CompactTime.unpack(event.timeStamp) / 1000)) > 28800) {// 当一次事件持续大于8小时时保存事件
						event.duration = (short) (second - (int) (CompactTime
								.unpack(event.timeStamp) / 1000));

						events.remove(eventType);
						list.add(event);

					}
				}

			} else if (events.get(eventType) != null) {
				event = events.get(eventType);
				event.feel |= feel;

				event.duration = (short) (second - (int) (CompactTime
						.unpack(event.timeStamp) / 1000));
				if (event.duration < 0)
					event.duration = 0;
				// An event whose bit is clear closes once it has lasted 5 seconds and
				// isEventRunning is false; started at 97 and cleared at 110, it closes with
				// duration 13.
				if (event.duration >= 5
						&& !event.isEventRunning(second)) {

					events.remove(eventType);
					list.add(event);
				}
			}
		}
		return list;
	}

}
