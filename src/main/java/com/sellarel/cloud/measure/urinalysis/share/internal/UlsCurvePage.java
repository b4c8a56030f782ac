/*
 * Chat share page for a trend report. prepareData takes the ReportEntity from TemporaryData, or
 * builds an empty-data message when none is there. getView draws either that message or a card
 * with the title, trend text and share date. onTaskResult requests the share link for the same
 * report. setShareCallback wraps the title and text shown on the card, the link and the share time
 * into JSON and sends it as a chat message. setShareCallback reads the views that getView filled,
 * so getView must run before it.
 */
package com.sellarel.cloud.measure.urinalysis.share.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.rafy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Share page (to a chat) for the urine test trend of one item, described by the ReportEntity in
 * TemporaryData.
 */
public class UlsCurvePage extends CloudShareDialogPage {

	private ReportEntity report;

	/**
	 * Set only when no report is found; getView then shows it.
	 */
	private String emptyMessage;

	/**
	 * Kept so setShareCallback sends exactly the text the card shows.
	 */
	private TextView titleView, valueView;

	public UlsCurvePage(Context context) {
		super(context);
	}

	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			report = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
		} else {
			emptyMessage = mContext.getString(R.string.no_acquire_data, mContext.getString(R.string.urine_curve_ua));
		}
	}

	@Override
	public View getView() {
		// Without a report, the page is a bare text view holding the message.
		if (report == null) {
			TextView view = new TextView(mContext);
			view.setText(emptyMessage);
			return view;
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_recently, null);
		titleView = (TextView) view.findViewById(com.sellarel.mchat.R.id.tv_title);
		valueView = (TextView) view.findViewById(R.id.tv_value_1);
		titleView.setText(R.string.urine_curve_ua);
		// The same trend text UlsCurveShare builds; the date on the next line treats shareDate as
		// seconds, hence times 1000.
		valueView.setText(mContext.getString(R.string.urine_trend_ua, report.startShareYYYYMMDD.substring(4, 6),
				report.startShareYYYYMMDD.substring(6, 8), report.recentDay, report.activityValue, report.totalCounts));
		((TextView) view.findViewById(R.id.tv_measure_time)).setText(DateUtils.formatDate(report.shareDate * 1000, DateUtils.SHARE_DATE_FORMAT));
		return view;
	}

	@Override
	public void onTaskResult(TaskListener result) {
		// No progress view is used here, so null is passed, and the given TaskListener receives
		// the link.
		GroupHelper.doCurveShareUrlRecordTask(mContext, AccountProxy.getInstance().getCurrentAccount().getAccessToken(),
				DeviceType2.URINE.getKey(), report.recentDay, report.measureUID, report.startShareYYYYMMDD, null, result);
	}

	@Override
	public void setShareCallback(TaskListener result, IChat chat, String url) {
		JSONObject json = new JSONObject();
		try {
			json.put("title", titleView.getText().toString());
			json.put("url", url);
			// The raw shareDate in seconds, not the millisecond value used for display.
			json.put("time", report.shareDate);
			json.put("description", valueView.getText().toString());
			// The trend page sends 0; UlsStatisticsPage sends 1.
			json.put("report_type", 0);
		} catch (JSONException e) {
			// A JSON error is only printed, and the message is still sent with the fields put so
			// far.
			e.printStackTrace();
		}
		// reports go as message type 1
		MessageController.sendMessageWithAccount(mContext, AccountProxy.getInstance().getCurrentAccount(),
				chat.getIChatInterlocutorIdServer(), json.toString(), Integer.valueOf(1), result);
	}
}
