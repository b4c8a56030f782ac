/*
 * Builds a share-dialog page for a weight trend report and sends it into a chat. prepareData takes
 * a ReportEntity from TemporaryData, keyed by its class name, or else sets a "no data" message.
 * getView then shows either that message or a card with the share date and a trend summary.
 * onTaskResult asks GroupHelper for a share URL for the report, and setShareCallback wraps that
 * URL, together with the card's title and summary text, into a JSON chat message. Call order
 * matters: prepareData runs before getView, and getView must build the report card before
 * setShareCallback reads its text views.
 */
package com.sellarel.cloud.measure.weight.share.internal;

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

public class WeightCurvePage extends CloudShareDialogPage {
	/**
	 * Null when TemporaryData held no report, in which case getView shows emptyMessage;
	 * onTaskResult and setShareCallback read this field's members directly.
	 */
	private ReportEntity report;
	private String emptyMessage;

	private TextView unitView;
	private TextView valueView;
	private TextView titleView;
	private TextView timeView;

	private Context context;

	public WeightCurvePage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView() {
		View view;
		if (report == null) {
			TextView textView = new TextView(mContext);
			textView.setText(emptyMessage);
			view = textView;
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.dialog_share_item_recently, null);
			titleView = (TextView) view.findViewById(com.sellarel.mchat.R.id.tv_title);
			unitView = (TextView) view.findViewById(R.id.tv_unit_1);
			valueView = (TextView) view.findViewById(R.id.tv_value_1);
			timeView = (TextView) view.findViewById(R.id.tv_measure_time);

			// shareDate is treated as seconds. The 1000L literal makes the multiplication use long
			// arithmetic, so a large second count does not wrap as an int product would.
			String date = DateUtils.format(report.shareDate * 1000L, DateUtils.SHARE_DATE_FORMAT);
			timeView.setText(date + "");

			titleView.setText(R.string.curve_weight);
			// The trend_hint format takes four arguments in this order: the recent day count, the
			// localized weight label, the total measurement count and the abnormal count.
			valueView.setText(
					context.getString(R.string.trend_hint, report.recentDay, context.getString(R.string.curve_weight),
							report.totalCounts, report.abnormalCounts));
		}

		return view;
	}

	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			report = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
		} else {
			emptyMessage = context.getString(R.string.no_acquire_data, context.getString(R.string.curve_weight));
		}
	}

	@Override
	public void onTaskResult(TaskListener listener) {

		String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		// period picks the trend type: 1 gives "bodyFat", 2 gives "muscleContent", and 0 or any
		// other value leaves it null.
		String trendType = null;
		if (report.period != 0) {
			if (report.period == 1) {
				trendType = "bodyFat";
			} else if (report.period == 2) {
				trendType = "muscleContent";
			}
		}

		GroupHelper.doWeightCurveShareUrlRecordTask(mContext, accessToken, DeviceType2.WEIGHT.getKey(),
				report.recentDay, trendType, report.measureUID, report.startShareYYYYMMDD, null, listener);
	}

	@Override
	public void setShareCallback(TaskListener listener, IChat chat, String result) {

		// If a put throws, only the stack trace is printed, and the message is still sent with the
		// fields added before the failure. Here report_type is 0 and the message type passed on is
		// 1.
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("title", titleView.getText().toString());
			jObject.put("url", result);
			jObject.put("time", report.shareDate);
			jObject.put("description", valueView.getText().toString());
			jObject.put("report_type", 0);
		} catch (JSONException e) {
			e.printStackTrace();

		}

		MessageController.sendMessageWithAccount(context, AccountProxy.getInstance().getCurrentAccount(), chat
				.getIChatInterlocutorIdServer(), jObject.toString(), Integer.valueOf(1), listener);

	}
}
