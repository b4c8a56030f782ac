/*
 * Builds the in-app chat card for sharing a monthly fetal heart report. prepareData reads the
 * report from TemporaryData or, if absent, prepares a no-data message; getView inflates the
 * monthly card or shows that message; onTaskResult requests a share link by month;
 * setShareCallback sends the link to the chat partner as a JSON message. prepareData must run
 * before the others, and setShareCallback reads views that only getView assigns.
 */
package com.sellarel.cloud.measure.fetalheart.share.internal;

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
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.rafy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 胎心列表内部分享
 */
public class FetalHeartListPage extends CloudShareDialogPage {

	private TextView title, unit, measureTime, value;
	private ImageView icon;
	private String message;
	private ReportEntity report;
	/**
	 * Start of the report month in seconds since the epoch, computed in getView and reused as the
	 * "time" field of the sent message.
	 */
	private long time;
	private Context context;

	public FetalHeartListPage(Context mContext) {
		super(mContext);
		this.context = mContext;
	}

	@Override
	public View getView() {
		View view;
		if (report != null) {

			view = (LayoutInflater.from(mContext).inflate(
					R.layout.dialog_share_item_monthly, null));

			title = (TextView) view.findViewById(com.sellarel.mchat.R.id.tv_title);
			unit = (TextView) view.findViewById(R.id.tv_unit_1);
			value = (TextView) view.findViewById(R.id.tv_value_1);
			measureTime = (TextView) view.findViewById(R.id.tv_measure_time);

			icon = (ImageView) view.findViewById(R.id.iv_result_icon);

			// The year-month is parsed to a Date and its milliseconds are divided by 1000, so the
			// value is in seconds.
			time = DateUtils
					.parseDate(report.curYearMonth,
							DateUtils.FORMAT_YEAR_MONTH)
					.getTime() / 1000L;

			title.setText(R.string.list_fh);

			String timeText = DateUtils.formatTime(time);

			measureTime.setText("" + timeText);

		} else {

			// Fallback view when prepareData found no report: a plain text view showing message.
			TextView t = new TextView(mContext);
			t.setText(message);
			view = t;
		}
		return view;
	}

	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			report = (ReportEntity) TemporaryData.get(ReportEntity.class
					.getName());
		} else {
			// The list name is inserted into the no-data text; report stays null, so the other
			// overrides return early.
			message = context.getString(R.string.no_acquire_data, context.getString(R.string.list_fh));
		}

	}

	@Override
	public void onTaskResult(TaskListener taskCallback) {
		if (report == null) {
			return;
		}
		// 向服务器请求生成网页分享链接
		final String token = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();

		final String record_time = report.curYearMonth;

		// Unlike the external share, no progress dialog is passed to this link request.
		GroupHelper.doShareUrlRecordTask(context, token,
				DeviceType2.FH.getKey(), null, null, record_time,
				taskCallback);

	}

	/**
	 * 将分享链接以消息形式发送给会话对象
	 * 
	 * @param url
	 */
	@Override
	public void setShareCallback(TaskListener cb, IChat IChat, String url) {
		// title is assigned only in getView, so this guard also stops sending before the card view
		// exists.
		if (report == null || title == null) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("title", title.getText().toString());
			json.put("url", url);
			json.put("time", time);
			json.put("description", value.getText().toString());
			// The same 4 is passed as the message type argument below; the single-record page uses
			// 2.
			json.put("report_type", 4);
		} catch (JSONException e) {
			// A JSON failure is only printed; the message is still sent with whatever fields were
			// added.
			e.printStackTrace();
		}

		MessageController.sendMessageWithAccount(context,
				AccountProxy.getInstance().getCurrentAccount(),
				IChat.getIChatInterlocutorIdServer(), json.toString(),
				Integer.valueOf(4), cb);
	}
}
