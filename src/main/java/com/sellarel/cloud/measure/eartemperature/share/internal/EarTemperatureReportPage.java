package com.sellarel.cloud.measure.eartemperature.share.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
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
 * Share page (to a chat) of a temperature report: the ReportEntity the report screen stored in
 * TemporaryData under its class name, with a title and a one-line summary. The pages differ in the
 * title, the summary and the share link they ask the server for (onTaskResult).
 */
public abstract class EarTemperatureReportPage extends CloudShareDialogPage {

	protected ReportEntity report;

	protected Context context;

	private TextView titleView, valueView;

	public EarTemperatureReportPage(Context context) {
		super(context);
		this.context = context;
	}

	protected abstract String getTitle();

	protected abstract String getDescription();

	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			report = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
		}
	}

	@Override
	public View getView() {
		if (report == null) {
			TextView view = new TextView(mContext);
			view.setText(context.getString(R.string.no_acquire_data, context.getString(R.string.body_temperature)));
			return view;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_item_recently, null);
		titleView = (TextView) view.findViewById(com.sellarel.mchat.R.id.tv_title);
		valueView = (TextView) view.findViewById(R.id.tv_value_1);
		// shareDate is in seconds.
		((TextView) view.findViewById(R.id.tv_measure_time))
				.setText(DateUtils.formatDate(report.shareDate * 1000, DateUtils.SHARE_DATE_FORMAT));
		titleView.setText(getTitle());
		valueView.setText(getDescription());
		return view;
	}

	@Override
	public void setShareCallback(TaskListener result, IChat chat, String url) {
		JSONObject json = new JSONObject();
		try {
			json.put("title", titleView.getText().toString());
			json.put("url", url);
			json.put("time", report.shareDate);
			json.put("description", valueView.getText().toString());
			json.put("report_type", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reports go as message type 1; a single record as type 2.
		MessageController.sendMessageWithAccount(context, AccountProxy.getInstance().getCurrentAccount(),
				chat.getIChatInterlocutorIdServer(), json.toString(), Integer.valueOf(1), result);
	}

	protected String getAccessToken() {
		return AccountProxy.getInstance().getCurrentAccount().getAccessToken();
	}

	/** The report's month (curYearMonth) as a day text. */
	protected String getMonthText() {
		return DateUtils.formatDate(DateUtils.parseDate(report.curYearMonth, DateUtils.YEAR_MONTH_FORMAT).getTime(),
				DateUtils.DAY_FORMAT);
	}
}
