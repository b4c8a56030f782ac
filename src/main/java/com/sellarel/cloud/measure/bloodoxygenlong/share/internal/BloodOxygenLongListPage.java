/*
 * Supplies the in-app chat share dialog page for a monthly blood-oxygen list. prepareData must run
 * first: it loads the ReportEntity from TemporaryData or, if none is stored, builds an error
 * message. getView then either inflates the monthly layout filled from the report or shows that
 * message as plain text. onTaskResult requests a share URL for the report's month.
 * setShareCallback reads the views and measureTime set by getView and sends a JSON message to the
 * chosen chat partner.
 */
package com.sellarel.cloud.measure.bloodoxygenlong.share.internal;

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
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.rafy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血氧长期列表分享
 *
 */
public class BloodOxygenLongListPage extends CloudShareDialogPage {

	private TextView titleView;
	private TextView unitView;
	private TextView valueView;
	private TextView timeView;
	private ImageView iconView;
	
	private Context context;
	
	
	private ReportEntity report;
	private String errorMessage;
	
	/**
	 * Start of the report month in seconds; getView sets it and setShareCallback sends it as the
	 * message time.
	 */
	private long measureTime;
	
	
	public BloodOxygenLongListPage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView() {
		View view = null;

		if (report != null) {

			view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_monthly, null);

			titleView = (TextView) view.findViewById(com.sellarel.mchat.R.id.tv_title);
			unitView = (TextView) view.findViewById(R.id.tv_unit_1);
			valueView = (TextView) view.findViewById(R.id.tv_value_1);
			timeView = (TextView) view.findViewById(R.id.tv_measure_time);
			iconView = (ImageView) view.findViewById(R.id.iv_result_icon);
			
			
			// getTime gives milliseconds, and dividing by 1000 turns that into seconds, which is
			// the value passed to formatDate below.
			measureTime = DateUtils.parse(report.curYearMonth, DateUtils.YEAR_MONTH_PATTERN).getTime()/1000;
			
			titleView.setText(R.string.list_oxyl);

			String dateText = DateUtils.formatDate(measureTime);
			timeView.setText(dateText + "");


		} else {
			TextView tv = new TextView(mContext);
			tv.setText(errorMessage);
			view = tv;
		}

		return view;
	}

	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			report = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
		} else {
			// Names the list through the list_oxyl string. getView shows this text whenever report
			// stays null.
			errorMessage = context.getString(R.string.no_acquire_data, context.getString(R.string.list_oxyl));
		}
	}

	@Override
	public void onTaskResult(TaskListener taskListener) {
		
		final String currentAccessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		String type = DeviceType2.OXYL.getKey();
		String curYearMonth = report.curYearMonth;

		// Uses the same type and month as the external share, but completion goes to the dialog's
		// taskListener and no progress dialog is shown.
		GroupHelper.doShareUrlRecordTask(context, currentAccessToken, type, null, null, curYearMonth, taskListener);
		
	}

	@Override
	public void setShareCallback(TaskListener taskListener, IChat iChat, String url) {
		// A JSONException only prints its stack trace, and the message is still sent with whatever
		// keys were added before the failure.
		final JSONObject mesg = new JSONObject();
		try {
			mesg.put("title", titleView.getText().toString());
			mesg.put("url", url);
			mesg.put("time", measureTime);
			mesg.put("description", valueView.getText().toString());
			mesg.put("report_type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Sent through the current account to the server id of the chosen chat partner.
		MessageController.sendMessageWithAccount(context, AccountProxy.getInstance().getCurrentAccount(),
				iChat.getIChatInterlocutorIdServer(), mesg.toString(), Integer.valueOf(1), taskListener);
		
	}

}
