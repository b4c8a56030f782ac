/*
 * Builds a share card for a single fetal-movement measurement, and shares it either as a share-URL
 * record request or as a chat message. prepareData loads the FetalMonitor stored in TemporaryData
 * under its class name, or sets a fixed empty-data hint when there is none. getView, onTaskResult
 * and setShareCallback all read that monitor, and they fall back to the hint or return early when
 * it is null. The card shows the measure time, a formatted duration, the average value, and fixed
 * movement labels and icon. onTaskResult resolves the measurement's record ID through the
 * fetal-monitor module's cache before sending, while setShareCallback sends the raw fields as
 * JSON.
 */
package com.sellarel.cloud.measure.fetalmonitor.share.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.measure.fetalmonitor.FetalMonitorModule;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.FetalMonitor;
import com.sellarel.mcloud.rafy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FetalMonitorPage extends CloudShareDialogPage {

	public TextView valueView;
	public TextView timeView;
	public TextView typeView;
	public TextView hintView;
	public TextView unitView;
	public TextView durationView;
	private TextView movementTitleView;
	private ImageView iconView;
	/**
	 * Null until prepareData finds a stored measurement.
	 */
	private FetalMonitor monitor;
	private String emptyHint;
	private Context context;

	public FetalMonitorPage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView() {
		View view;
		if (monitor != null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_fetal_heart, null);
			valueView = (TextView) view.findViewById(R.id.tv_value);
			timeView = (TextView) view.findViewById(R.id.tv_measure_time);
			typeView = (TextView) view.findViewById(R.id.tv_measure_type);
			hintView = (TextView) view.findViewById(R.id.tv_hint);
			movementTitleView = (TextView) view.findViewById(R.id.tv_movement_title);
			unitView = (TextView) view.findViewById(R.id.tv_unit);
			durationView = (TextView) view.findViewById(R.id.tv_continue_time);
			iconView = (ImageView) view.findViewById(R.id.iv_result_icon);

			// The measure time is stored in seconds, so it is converted to milliseconds before it
			// is formatted as a date and time.
			timeView.setText(DateUtils.format(
					monitor.getMeasureTime().longValue() * 1000L,DateUtils.DATE_TIME_FORMAT));
			durationView.setText(formatDuration(monitor));
			typeView.setText(R.string.fetal_moven);
			// The layout is shared with the fetal-heart card, so its movement title is hidden and
			// the type label, hint, unit and icon are switched to movement wording.
			movementTitleView.setVisibility(View.GONE);
			hintView.setText(R.string.average_fetal_movement);
			unitView.setText(" "
					+ context
							.getString(R.string.heart_movement_unit));
			iconView.setImageResource(R.drawable.ic_fhr_move);

			// A null average shows as 0; otherwise intValue() drops any fraction before rint, so
			// the card always shows a whole number.
			valueView.setText((""
					+ (int) Math.rint(monitor.getRateAvg() == null ? 0 : monitor
							.getRateAvg().intValue())));
		} else {
			TextView textView = new TextView(this.mContext);
			textView.setText(emptyHint);
			view = textView;
		}

		return view;
	}

	/**
	 * 格式化数据
	 */
	@Deprecated
	private String formatDuration(FetalMonitor monitor) {
		// Returns the placeholder "--" when there is no monitor or no duration to format.
		if (monitor == null || monitor.getMeasureDuration() == null) {
			return "--";
		}

		// Splits the total seconds into hours, minutes and seconds; for example, 3725 gives 1
		// hour, 2 minutes and 5 seconds and formats as 1时02分05秒.
		int totalSecond = monitor.getMeasureDuration();
		int second = totalSecond % 60;// 秒
		int hour = totalSecond / 3600;// 小时
		int minute = (totalSecond % 3600) / 60;// 分钟
		String result = "";
		// A zero hour or zero minute part is left out rather than shown, so 65 seconds gives
		// 01分05秒 and 3605 seconds gives 1时05秒; the seconds part is always shown, padded to two
		// digits.
		if (hour != 0) {
			result = hour + "时";
		}
		if (minute != 0) {
			result = result + (minute < 10 ? "0" : "") + minute + "分";
		}

		return result + (second < 10 ? "0" : "") + second + "秒";
	}

	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(FetalMonitor.class.getName())) {
			monitor = (FetalMonitor) TemporaryData.get(FetalMonitor.class
					.getName());
			TemporaryData.save(FetalMonitor.class.getName(), monitor);
		}else{
			emptyHint = "未获取到胎动数据";
		}
	}

	@Override
	public void onTaskResult(TaskListener taskListener) {
		if (monitor == null) {
			return;
		}
		String token = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		// The measurement UID is used to find the cached record; the share request carries that
		// record's ID, not the UID, and the QR-code argument is left null.
		String qrCode = this.monitor.getMeasureUID();
		DeviceType2 type = DeviceType2.FHM;

		// The module is obtained for the current account through the module manager, and its cache
		// controller maps the UID to the stored record.
		FetalMonitorModule module = (FetalMonitorModule) DefaultModuleManager
				.getInstance().createModule(
						AccountProxy.getInstance().getCurrentAccount(),
						FetalMonitorModule.class.getCanonicalName(), true);
		Integer recordId = module.getCacheController().findByMeasureUID(qrCode)
				.getRecordID();
		GroupHelper.doShareUrlRecordTask(context, token, type.getKey(), recordId,
				null, null, taskListener);

	}

	@Override
	public void setShareCallback(TaskListener mTaskListener,IChat iChat, String urlServer) {
		if (monitor == null) {
			return;
		}
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("type", "fm");
			jsonObject.put("value1_avg", monitor.getRateAvg());
			// Unlike the card, the JSON gets the time in stored seconds, the duration as raw
			// seconds without formatting, and the average without rounding.
			jsonObject.put("time", monitor.getMeasureTime().longValue());
			jsonObject.put("value_duration", monitor.getMeasureDuration());
			jsonObject.put("url", urlServer);
			// The same 2 is passed here and as the message-type argument below, so keep the two in
			// step.
			jsonObject.put("report_type", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MessageController.sendMessageWithAccount(context, AccountProxy.getInstance().getCurrentAccount(), iChat.getIChatInterlocutorIdServer(),
				jsonObject.toString(), 2,mTaskListener);
	}
}
