/*
 * Builds the share-dialog page for a single ECG waveform segment and sends it into a chat.
 * prepareData takes the EcgSegment stored in TemporaryData under its class name, or else a
 * not-acquired message. getView shows the segment's time, a fixed 30s duration and its event type,
 * or else that message. onTaskResult requests a wave share URL for the segment, and
 * setShareCallback sends the URL with the event description as a JSON chat message. Both of these
 * read segment directly, so prepareData must have found one first.
 */
package com.sellarel.cloud.measure.electrocardiogram.share.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgReporter;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.rafy.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EcgWaveSinglePage extends CloudShareDialogPage {

	private Context context;
	/**
	 * Null unless prepareData found a segment, and getView branches on it.
	 */
	private EcgSegment segment;
	private String emptyMessage;

	public EcgWaveSinglePage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView() {
		if (segment != null) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.ecg_wave_share, null);
			// The header row is made visible explicitly for this share card.
			view.findViewById(com.sellarel.subscribe.R.id.rl_header).setVisibility(View.VISIBLE);
			TextView timeText = (TextView) view
					.findViewById(R.id.tv_monitor_time);
			TextView durationText = (TextView) view
					.findViewById(R.id.tv_duration_time);
			TextView typeText = (TextView) view
					.findViewById(R.id.tv_irregular_rhythm);

			// measureTime is in seconds; for example, 3600 becomes 3,600,000 ms before formatting.
			timeText.setText(formatMeasureTime(segment.getMeasureTime() * 1000));
			durationText.setText("30s");
			typeText.setText(EcgReporter.TypeAndTime.describeType(segment.getEventType()));
			return view;
		} else {
			TextView view = new TextView(mContext);
			view.setText(emptyMessage);
			return view;
		}
	}
	/**
	 * Uses the device's default locale and time zone, producing month/day followed by 24-hour
	 * hours:minutes.
	 */
	private String formatMeasureTime(long timeMillis) {
		Date date = new Date(timeMillis);
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd HH:mm");
		return formatter.format(date);
	}

	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(EcgSegment.class.getName())) {
			this.segment = (EcgSegment) TemporaryData
					.get(EcgSegment.class.getName());
		} else {
			emptyMessage = context.getResources().getString(
					R.string.not_acquired_bs_s);
		}
	}

	@Override
	public void onTaskResult(TaskListener listener) {
		String authToken = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		String type = "ecg";
		// The wave share request identifies the segment by its parent record ID, its segment ID
		// and its duration together.
		Integer id = segment.getRecordID();
		GroupHelper.doWaveShareUrlRecordTask(mContext, authToken, type, id,
				segment.getSegmentId(), segment.getDuration(), null, listener);
	}

	@Override
	public void setShareCallback(TaskListener listener,
			IChat targetChatLine, String url) {
		// Unlike the report page, value1 carries the event-type description and no value2 is sent.
		// Time stays in seconds.
		JSONObject data = new JSONObject();
		try {
			data.put("type", "ecg");
			data.put("value1",
					EcgReporter.TypeAndTime.describeType(segment.getEventType()));
			data.put("time", segment.getMeasureTime().longValue());
			data.put("url", url);
			data.put("report_type", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MessageController.sendMessageWithAccount(context, AccountProxy
				.getInstance().getCurrentAccount(), targetChatLine
				.getIChatInterlocutorIdServer(), data.toString(),
				2, listener);
	}

}
