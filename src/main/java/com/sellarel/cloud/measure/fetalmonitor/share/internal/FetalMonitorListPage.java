/*
 * Builds a share card for a monthly fetal-movement report taken from TemporaryData, and shares it
 * either as a share-URL request or as a chat message. prepareData must run first: it loads the
 * report stored under the ReportEntity class name or, if there is none, builds an empty-data hint.
 * getView then inflates the card, or a plain hint label when there is no report. setShareCallback
 * reads the title and value back from the views that getView created, so it does nothing until
 * getView has run with a report present.
 */
package com.sellarel.cloud.measure.fetalmonitor.share.internal;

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
 * 胎动评估
 * 
 */
public class FetalMonitorListPage extends CloudShareDialogPage {

	private TextView titleView;
	private TextView unitView;
	private TextView valueView;
	private ImageView iconView;
	private TextView timeView;
	/**
	 * Set only by prepareData; while it is null, getView shows the hint and the share methods
	 * return early.
	 */
	private ReportEntity report;
	private String emptyHint;
	private long measureTime;
	private Context context;

	public FetalMonitorListPage(Context context) {
		super(context);
		this.context = context;

	}

	@Override
	public View getView() {
		View view = null;
		if (report != null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_monthly, null);
			titleView = (TextView) view.findViewById(R.id.tv_title);
			unitView = (TextView) view.findViewById(R.id.tv_unit_1);
			valueView = (TextView) view.findViewById(R.id.tv_value_1);
			timeView = (TextView) view.findViewById(R.id.tv_measure_time);
			iconView = (ImageView) view.findViewById(R.id.iv_result_icon);

			// curYearMonth is parsed with the year-month pattern and the millisecond result is
			// divided by 1000, so measureTime is in seconds; the same value is later sent as the
			// message time.
			measureTime = DateUtils.parse(report.curYearMonth,DateUtils.YEAR_MONTH_FORMAT).getTime()/1000;
			titleView.setText(R.string.list_fm);
			String timeString = DateUtils.formatTime(measureTime);
			timeView.setText(timeString+"");
		} else {
			TextView textView = new TextView(this.mContext);
			textView.setText(emptyHint);
			view = textView;
		}
		return view;
	}

	@Override
	public void onTaskResult(TaskListener taskListener) {
		if (report == null) {
			return;
		}
		String token = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		// The report's year-month string goes in the QR-code argument and the record ID is null,
		// so the share request is keyed by month rather than by a stored record.
		String qrCode = report.curYearMonth;
		DeviceType2 type = DeviceType2.FHM;
		
		GroupHelper.doShareUrlRecordTask(context, token, type.getKey(), null,
				null, qrCode, taskListener);

	}

	@Override
	public void setShareCallback(TaskListener mTaskListener,IChat iChat, String urlServer) {
		// titleView stays null until getView has inflated the card, so this check also stops the
		// method from running before the view exists.
		if (report == null || titleView == null) {
			return;
		}
		JSONObject jsonObject=new JSONObject();
		try {
			// Title and description are read back from the card's views, so the message carries
			// whatever those views hold at this moment.
			jsonObject.put("title", titleView.getText().toString());
			jsonObject.put("url", urlServer);
			jsonObject.put("time", measureTime);
			jsonObject.put("description", valueView.getText().toString());
			// The value 4 is given both here and as the message-type argument below, so changing
			// one means changing the other.
			jsonObject.put("report_type", 4);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MessageController.sendMessageWithAccount(context, AccountProxy.getInstance().getCurrentAccount(), iChat.getIChatInterlocutorIdServer(),
				jsonObject.toString(),4, mTaskListener);
		
	}

	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			report = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
		}else{
			// The hint is a format string with the report's display name substituted in.
			emptyHint = context.getString(R.string.no_acquire_data,
					context.getString(R.string.list_fm));
		}
	}

	

}
