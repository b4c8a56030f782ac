/*
 * Variant of the event row that builds its lists from ECG segments instead of events. Each segment
 * gets the time code segmentId << 16, and segments whose event type and feel are both 0 are
 * skipped. updateSegment inserts one segment in place so the lists stay in descending time order.
 * The overridden showEvents rebuilds the row statically on every size change instead of appending
 * an animated item through the handler.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.sellarel.cloud.measure.electrocardiogram.EcgScreenProtectActivity;
import com.sellarel.cloud.measure.electrocardiogram.cache.EcgRecordCache;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgReporter;
import com.sellarel.cloud.measure.electrocardiogram.graph.TimeUtil;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;

public class EventSegmentAnimList extends EventAnimList {

	public EventSegmentAnimList(View parentView) {
		super(parentView);
	}

	/**
	 * 载入这段时间内的事件记录。
	 */
	@Override
	public void loadEvents(EcgRecordCache cache) {
		// Rebuilds the lists from cache.segments; segment id 5 gives time code 5 << 16 = 327680.
		// As in the base class, the last segment becomes index 0 and lastTimeStamp is never
		// lowered.
		timeStamps.clear();
		eventTexts.clear();

		int event_size = cache.segments.size();
		Log.e("EventSegmentAnimList", "event size =" + event_size);
		for (int i = 0; i < event_size; i++) {
			EcgSegment segment = cache.segments.valueAt(i);
			if (segment != null) {
				int timeStamp = segment.getSegmentId() << 16;
				int evtType = segment.getEventType();
				int evtFeel = segment.getFeelType();

				if (evtType == 0 && evtFeel == 0) {
					continue;
				}
				timeStamps.addFirst(timeStamp);

				String feelText = EcgReporter.TypeAndTime.describeFeel(evtFeel);
				String evText = EcgReporter.TypeAndTime.describeType(evtType);

				if (feelText.length() > 0 && evText.length() > 0) {
					evText = feelText + "," + evText;
				} else if (feelText.length() > 0 && evText.length() == 0) {
					evText = feelText;
				}
				eventTexts.addFirst(evText);

				if (timeStamp > lastTimeStamp) {
					lastTimeStamp = timeStamp;

				}
			}
		}
	}

	/**
	 * 按时间顺序加入一个片段的事件记录。
	 */
	public void updateSegment(EcgSegment segment) {
		// Recovers the newest segment id by shifting back. While lastTimeStamp is still -1 this
		// yields -1, so the first segment with id 0 or more always goes to the head.
		int lastETS = lastTimeStamp >> 16;
		int segementId = segment.getSegmentId();
		int timeStamp = segment.getSegmentId() << 16;

		int evtType = segment.getEventType();
		int evtFeel = segment.getFeelType();

		if (evtType == 0 && evtFeel == 0) {
			return;
		}

		String feelText = EcgReporter.TypeAndTime.describeFeel(evtFeel);
		String evText = EcgReporter.TypeAndTime.describeType(evtType);

		if (feelText.length() > 0 && evText.length() > 0) {
			evText = feelText + "," + evText;
		} else if (feelText.length() > 0 && evText.length() == 0) {
			evText = feelText;
		}

		// A segment newer than any seen is put at the head and becomes the reference for later
		// calls.
		if (segementId > lastETS) {
			lastTimeStamp = segementId << 16;
			lastEventType = segment.getEventType();
			timeStamps.addFirst(timeStamp);
			eventTexts.addFirst(evText);
			Log.e("EventSegmentAnimList", "updateSegment lastETS =" + segementId);

		} else {
			// Otherwise the newest-first list is walked. An equal code means the segment is
			// already present and nothing changes; the first smaller code marks the insertion
			// point, and reaching the end appends. Ids 10, 8, 5 with 7 arriving stop at 5 with i =
			// 2, giving 10, 8, 7, 5.
			int i = 0;
			for (Integer time : timeStamps) {
				if (time == timeStamp) {
					return;
				}
				if (time < timeStamp) {
					break;
				}
				i++;
			}
			timeStamps.add(i, timeStamp);
			eventTexts.add(i, evText);
			Log.e("EventSegmentAnimList", "updateSegment index =" + i);

		}
	}

	@Override
	public void showEvents(Activity mContext, View.OnClickListener onClickListener) {
		// Same early exits, posting and unchanged-size shortcut as the base class, but every
		// change of size clears the container and rebuilds up to the three newest items directly.
		// Only the single-item case attaches slideInAnim, and nothing is sent to the handler.
		if (timeStamps.size() <= 0) {
			return;
		}

		if (eventContainer == null) {
			return;
		}

		animLayout.setVisibility(View.VISIBLE);
		eventContainer.setVisibility(View.VISIBLE);

		Object[] objectEvt = { timeStamps, eventTexts };
		TimeUtil.decodeTimeCode(timeStamps.get(0));

		EcgScreenProtectActivity.postMessage(2, objectEvt);
		final int size = timeStamps.size();

		if (lastSize == size) {
			refreshLastText();
			return;
		}

		lastSize = size;
		lastText = eventTexts.getFirst();

		if (size == 1) { // 一个事件
			clearAnimations();
			eventContainer.removeAllViews();
			animState = 1;
			View view = createEventItem(mContext, onClickListener, slideInAnim, eventTexts.get(0), timeStamps.get(0),size);
			eventContainer.addView(view);
		} else if (size == 2) {

			clearAnimations();
			eventContainer.removeAllViews();
			animState = 2;
			View view = createEventItem(mContext, onClickListener, null, eventTexts.get(1), timeStamps.get(1),size);
			eventContainer.addView(view);
			view = createEventItem(mContext, onClickListener, null, eventTexts.get(0), timeStamps.get(0),size);
			eventContainer.addView(view);

		} else {

			clearAnimations();
			eventContainer.removeAllViews();
			animState = 3;
			View view = createEventItem(mContext, onClickListener, null, eventTexts.get(2), timeStamps.get(2),size);
			eventContainer.addView(view);

			view = createEventItem(mContext, onClickListener, null, eventTexts.get(1), timeStamps.get(1),size);
			eventContainer.addView(view);

			view = createEventItem(mContext, onClickListener, null, eventTexts.get(0), timeStamps.get(0),size);
			eventContainer.addView(view);

		}

		if (size > 0) {
			animLayout.setVisibility(View.VISIBLE);
			checkLayout.setVisibility(View.GONE);
		} else {
			animLayout.setVisibility(View.GONE);
			checkLayout.setVisibility(View.VISIBLE);
		}
	}

}
