/*
 * Builds a share-dialog page for a blood sugar statistics report and sends it as a chat message.
 * prepareData takes a ReportEntity from TemporaryData under its class name, or builds an
 * empty-state text. getView inflates the monthly layout, fills the title and a description
 * formatted from the report's counts, and keeps the view references in fields. onTaskResult
 * requests a statistics share URL for the BS type. setShareCallback reads the title and
 * description back from those views, so getView must have run with a report before a share is
 * sent.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 血糖月统计
 * 
 */
public class BloodSugarStatisticsPage extends CloudShareDialogPage {
	/**
	 * Set by prepareData; null means getView shows emptyMessage.
	 */
	private ReportEntity report;
	private Context context;
	/**
	 * View references are assigned in getView and later read by setShareCallback.
	 */
	private TextView titleView;
	private TextView unitView;
	private TextView valueView;
	private TextView timeView;
	private ImageView iconView;
	private String emptyMessage;

	public BloodSugarStatisticsPage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView() {
		View view;
		if (report != null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_share_item_monthly, null);
			titleView = (TextView) view.findViewById(com.sellarel.mchat.R.id.tv_title);
			unitView = (TextView) view.findViewById(R.id.tv_unit_1);
			valueView = (TextView) view.findViewById(R.id.tv_value_1);
			timeView = (TextView) view.findViewById(R.id.tv_measure_time);
			iconView = (ImageView) view.findViewById(R.id.iv_result_icon);
			titleView.setText(R.string.stat_bs);

			// stat_describe receives the statistic name, then total count, abnormal count, month
			// total and month abnormal count, in that order, so its placeholders must follow the
			// same order.
			valueView.setText(String.format(context.getResources().getString(
					R.string.stat_describe), context.getString(R.string.stat_bs),
					report.totalCounts, report.abnormalCounts,
					report.monthTotalCounts, report.monthAbnormalCounts));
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
			// no_acquire_data is formatted with the statistic name, so the empty text names what
			// is missing.
			emptyMessage = context.getString(R.string.no_acquire_data,
					context.getString(R.string.stat_bs));
		}
	}

	@Override
	public void onTaskResult(TaskListener taskListener) {
		String token = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		String date = report.curYearMonth;
		// The result of the URL request reaches the caller through taskListener.
		GroupHelper.doStatShareUrlRecordTask(context, token, DeviceType2.BS.getKey(), null,
				taskListener);
	}

	@Override
	public void setShareCallback(TaskListener taskListener, IChat ichat,
			String url) {
		String content;
		JSONObject json = new JSONObject();
		try {
			// The message reuses the text already shown on screen instead of rebuilding it from
			// the report.
			json.put("title", titleView.getText().toString());
			json.put("url", url);
			json.put("description", valueView.getText().toString());
			// report_type 1 marks a statistics share; a failed put is only printed and the message
			// still goes out.
			json.put("report_type", 1);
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
