/*
 * Builds the in-app share of a blood-oxygen report. prepareData reads the ReportEntity from
 * TemporaryData and formats the description. getView previews it as a card, onTaskResult asks
 * GroupHelper for a share link that matches shareType, and setShareCallback sends the card as a
 * JSON chat message. prepareData has to run first. getView falls back to plain text when no report
 * was stored, but onTaskResult and setShareCallback read report fields and expect the report to be
 * present.
 */
package com.sellarel.cloud.measure.bloodoxygen.share.internal;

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
 * The in-app share of a blood-oxygen report (the ReportEntity in TemporaryData), for the share
 * types of ShareDialogFactory: 1 a month (curYearMonth), 2 the recent readings up to measureUID,
 * 3 the trend curve, 4 the statistics, 5 the history list of a month. The chat gets a card with the
 * report's title, counts and link.
 */
public class BloodOxygenReportPage extends CloudShareDialogPage {

	/**
	 * Chosen once in the constructor; it decides both the title and which link request
	 * onTaskResult makes.
	 */
	private final int shareType;
	private ReportEntity report;
	private String title;
	private String description;

	public BloodOxygenReportPage(Context context, int shareType) {
		super(context);
		this.shareType = shareType;
		// 3 gives the curve title, 4 the statistics title, and any other value (1, 2, 5 or an
		// unknown one) the plain blood-oxygen title.
		title = context.getString(shareType == 3 ? R.string.curve_oxy : shareType == 4 ? R.string.stat_oxy : R.string.blood_oxygen);
	}

	@Override
	public void prepareData() {
		// Without a stored report, report and description stay null, and getView shows the no-data
		// text.
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			report = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
			// The description fills trend_hint with days, the measure name, the total count and
			// the abnormal count, and the same text appears in both the preview and the sent
			// message.
			description = mContext.getString(R.string.trend_hint, report.recentDay, mContext.getString(R.string.blood_oxygen),
					report.totalCounts, report.abnormalCounts);
		}
	}

	@Override
	public View getView() {
		if (report == null) {
			TextView textView = new TextView(mContext);
			textView.setText(mContext.getString(R.string.no_acquire_data, mContext.getString(R.string.blood_oxygen)));
			return textView;
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_monthly, null);
		((TextView) view.findViewById(com.sellarel.mchat.R.id.tv_title)).setText(title);
		((TextView) view.findViewById(R.id.tv_value_1)).setText(description);
		((TextView) view.findViewById(R.id.tv_measure_time)).setText(DateUtils.formatDate(report.shareDate));
		return view;
	}

	@Override
	public void onTaskResult(TaskListener listener) {
		String token = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		String type = DeviceType2.OXY.getKey();
		// Types 3 and 4 get the curve and statistics links, and 2 gets the recent readings up to
		// measureUID. Every other type, including 1 and 5, falls through to the month link by
		// curYearMonth.
		if (shareType == 3) {
			GroupHelper.doCurveShareUrlRecordTask(mContext, token, type, report.recentDay, report.measureUID,
					report.startShareYYYYMMDD, null, listener);
		} else if (shareType == 4) {
			GroupHelper.doStatShareUrlRecordTask(mContext, token, type, null, listener);
		} else if (shareType == 2) {
			GroupHelper.doShareUrlRecordTask(mContext, token, type, null, report.measureUID, null, listener);
		} else {
			// The record and measure-uid arguments stay null here; only the month selects the
			// data.
			GroupHelper.doShareUrlRecordTask(mContext, token, type, null, null, report.curYearMonth, listener);
		}
	}

	@Override
	public void setShareCallback(TaskListener listener, IChat chat, String url) {
		JSONObject json = new JSONObject();
		try {
			// The JSON carries the title, the link, the share date and the description, with
			// report_type fixed at 1.
			json.put("title", title);
			json.put("url", url);
			json.put("time", report.shareDate);
			json.put("description", description);
			json.put("report_type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent to the chat's server-side interlocutor id as message type 1; the single-reading
		// page uses 2.
		MessageController.sendMessageWithAccount(mContext, AccountProxy.getInstance().getCurrentAccount(),
				chat.getIChatInterlocutorIdServer(), json.toString(), Integer.valueOf(1), listener);
	}
}
