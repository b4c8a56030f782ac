/*
 * Builds a share-dialog page for a monthly blood sugar table and sends it as a chat message.
 * prepareData takes a ReportEntity from TemporaryData, or builds an empty-state text. getView
 * inflates the monthly layout, sets the table icon and title, and builds a description and a
 * year/month label from the report's start date string. It also reads and clears the
 * "blood_sugar_table" TemporaryData entry. onTaskResult requests a table share URL for the
 * report's start date. setShareCallback sends the on-screen title and description, with
 * report_type 3 and the report's share date.
 */
package com.sellarel.cloud.measure.bloodsugar.share.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.rafy.R;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 血糖表格
 * 
 */
public class BloodSugarTablePage extends CloudShareDialogPage {
	private ReportEntity report;
	private Context context;
	private TextView titleView;
	private TextView unitView;
	private TextView valueView;
	private ImageView iconView;
	private TextView timeView;
	private String emptyMessage;
	/**
	 * Holds the value taken from the "blood_sugar_table" TemporaryData entry during getView.
	 */
	private String tableKey;

	public BloodSugarTablePage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView() {
		View view;
		if (report != null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_share_item_monthly, null);

			iconView = (ImageView) view.findViewById(R.id.iv_result_icon);
			titleView = (TextView) view.findViewById(com.sellarel.mchat.R.id.tv_title);
			unitView = (TextView) view.findViewById(R.id.tv_unit_1);
			valueView = (TextView) view.findViewById(R.id.tv_value_1);
			timeView = (TextView) view.findViewById(R.id.tv_measure_time);

			// The entry is read and then overwritten with null, so it is consumed once and a
			// second getView reads null.
			tableKey = (String) TemporaryData.get("blood_sugar_table");
			TemporaryData.save("blood_sugar_table", null);

			iconView.setImageResource(R.drawable.blood_sugar_table_group_chat);

			titleView.setText(R.string.blood_sugar_table);

			String targetYear;
			// 显示表头月份
			int currentYear = Calendar.getInstance().get(Calendar.YEAR);
			// startShareYYYYMMDD must have at least six characters, with a four-digit year first;
			// shorter text throws in substring and non-digits throw in Integer.valueOf.
			String backYear = report.startShareYYYYMMDD.substring(0, 4);
			// The year prefix appears only for other years; for "20230415" viewed in 2024,
			// share_year is formatted with "2023", while a current-year report gets an empty
			// prefix.
			if (currentYear != Integer.valueOf(backYear)) {
				targetYear = context.getString(R.string.share_year, backYear);
			} else {
				targetYear = "";
			}
			// The month is kept as text ("04") for the time label and parsed to an int (4) for the
			// description.
			String targetMonth = report.startShareYYYYMMDD.substring(4, 6);

			int month2Year = Integer.valueOf(report.startShareYYYYMMDD
					.substring(4, 6));

			// share_month_sugar_table receives the month number, total count and abnormal count,
			// after the optional year prefix.
			valueView
					.setText(targetYear
							+ String
									.format(context.getResources().getString(
											R.string.share_month_sugar_table),
											month2Year, report.totalCounts,
											report.abnormalCounts));
			// The time label joins the report's year with the report's two-digit month, for example
			// 2024 + "/" + "04".
			String time = backYear + "/" + targetMonth;

			timeView.setText("" + time);
		} else {
			view = new TextView(mContext);
			((TextView) view).setText(emptyMessage);
		}
		return view;
	}

	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			report = (ReportEntity) TemporaryData.get(ReportEntity.class
					.getName());
		} else {
			emptyMessage = context.getResources().getString(
					R.string.not_acquired_glu);
		}
	}

	@Override
	public void onTaskResult(TaskListener taskListener) {
		String token = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		// The request uses the report's start date string, the same value that getView parsed for
		// the year and month.
		GroupHelper.doTableShareUrlRecordTask(context, token, DeviceType2.BS.getKey(),
				report.startShareYYYYMMDD, null, taskListener);
	}

	@Override
	public void setShareCallback(TaskListener taskListener, IChat ichat,
			String url) {
		String content;
		JSONObject json = new JSONObject();
		try {
			// Title and description are read from views assigned in getView, so getView must have
			// run with a report first.
			json.put("title", titleView.getText().toString());
			json.put("url", url);
			// The time field carries shareDate, not the startShareYYYYMMDD used for display and
			// the URL request.
			json.put("time", report.shareDate);
			json.put("description", valueView.getText().toString());
			// report_type 3 marks a table share, though the message type passed below is 1, as in
			// the statistics page.
			json.put("report_type", 3);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		content = json.toString();
		MessageController.sendMessageWithAccount(context,
				AccountProxy.getInstance().getCurrentAccount(),
				ichat.getIChatInterlocutorIdServer(),
				content, Integer.valueOf(1),
				taskListener);
	}

}
