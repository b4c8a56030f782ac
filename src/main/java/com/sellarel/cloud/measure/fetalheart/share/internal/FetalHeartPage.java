/*
 * Builds the in-app chat card for sharing one fetal heart measurement. prepareData takes the
 * measurement from TemporaryData or sets a not-acquired message; getView fills a card with
 * measuring time, duration, average rate and unit; onTaskResult looks up the cached record for the
 * measurement's UID to request a share link; setShareCallback sends the measurement values and the
 * link to the chat partner as JSON. When prepareData found no measurement, getView shows the
 * message and the other two return early.
 */
package com.sellarel.cloud.measure.fetalheart.share.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.measure.fetalheart.FetalHeartModule;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.rafy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FetalHeartPage extends CloudShareDialogPage {

	/**
	 * Public fields, assigned only in getView, so they stay null until it runs.
	 */
	public TextView measureTime, measureType, hint,
			value, continueTime, unit;
	private TextView movementTitle;
	private ImageView icon;
	private String message;
	private FetalHeart fetalHeart;
	private Context context;

	public FetalHeartPage(Context mContext) {
		super(mContext);
		this.context = mContext;
	}

	@Override
	public View getView() {
		View view;
		if (fetalHeart != null) {

			view = (LayoutInflater.from(mContext).inflate(
					R.layout.dialog_share_item_fetal_heart, null));

			value = (TextView) view.findViewById(com.sellarel.profile.R.id.tv_value);

			measureTime = (TextView) view.findViewById(R.id.tv_measure_time);

			measureType = (TextView) view.findViewById(R.id.tv_measure_type);

			hint = (TextView) view.findViewById(com.sellarel.mchat.R.id.tv_hint);

			movementTitle = (TextView) view
					.findViewById(R.id.tv_movement_title);

			unit = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_unit);

			continueTime = (TextView) view.findViewById(R.id.tv_continue_time);

			icon = (ImageView) view.findViewById(R.id.iv_result_icon);

			// The measure time is stored in seconds, so it is multiplied by 1000 for the
			// millisecond-based formatter.
			measureTime.setText(DateUtils.formatDate(fetalHeart
					.getMeasureTime().longValue() * 1000L, DateUtils.FORMAT_MEASURE_TIME));
			continueTime.setText(formatDuration(fetalHeart));
			measureType.setText(R.string.module_fetaldoppler);
			hint.setText(R.string.average_fetal_heart_rate);
			unit.setText(" " + context.getString(R.string.heart_rate_unit));
			// A null average shows 0; otherwise the integer part is shown, and rint leaves an
			// already whole value unchanged.
			value.setText("" + (int) Math.rint(fetalHeart.getAvgFetal() == null ? 0.0 : fetalHeart.getAvgFetal().intValue()));// 保留默认0
			icon.setImageResource(R.drawable.ic_fhr_heart);
			// The fetal movement heading in the shared layout is hidden for this card.
			movementTitle.setVisibility(View.GONE);

		} else {

			TextView t = new TextView(mContext);
			t.setText(message);
			view = t;
		}
		return view;
	}

	/**
	 * @deprecated 更新胎音时长格式化
	 * @param fh
	 * @return
	 */
	@Deprecated
	private String formatDuration(FetalHeart fh) {

		String durationString = "";

		if (null != fh && null != fh.getMeasureDuration()) {

			/**
			 * 秒
			 */
			int mSecond = fh.getMeasureDuration().intValue() % 60;

			/**
			 * 小时
			 */
			int hour = fh.getMeasureDuration().intValue() / 3600;

			/**
			 * 分钟
			 */
			int minute = fh.getMeasureDuration().intValue() % 3600 / 60;

			// With 3725 seconds this gives "1" plus the hour text, "02" plus the minute text and
			// "05" plus the second text; minutes and seconds under 10 get a leading zero. Minutes
			// are left out when 0, so 3605 seconds gives hours and "05" seconds only; seconds are
			// always shown.
			if (hour != 0) {

				durationString += hour+context.getResources().getString(R.string.hour);
			}

			if (minute != 0) {
				durationString +=(minute<10?"0"+minute:minute)+ context.getResources().getString(R.string.min) ;
			}
			durationString +=(mSecond<10?"0"+mSecond:mSecond) +context.getResources().getString(R.string.Second);
		} else {
			durationString = "--";
		}

		return durationString;
	}

	@Override
	public void prepareData() {

		if (TemporaryData.containsKey(FetalHeart.class.getName())) {
			fetalHeart = (FetalHeart) TemporaryData
					.get(FetalHeart.class.getName());
			// Writes the same object back under its key so the entry still maps to it after the
			// read.
			TemporaryData.save(FetalHeart.class.getName(), fetalHeart);
		} else {
			// fetalHeart stays null here, which sends getView to the text fallback and makes the
			// other two overrides return early.
			message = context.getResources().getString(R.string.not_acquired_fhr);
		}
	}

	@Override
	public void onTaskResult(TaskListener taskCallback) {
		if (fetalHeart == null) {
			return;
		}
		final String token = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();

		String mDeviceKey = DeviceType2.FH.getKey();

		String measureUID = fetalHeart.getMeasureUID();

		// Gets the fetal heart module for the current account so its cache can map the measurement
		// UID to a server record id.
		FetalHeartModule fetalHeartMoudle = (FetalHeartModule) DefaultModuleManager
				.getInstance().createModule(
						AccountProxy.getInstance().getCurrentAccount(),
						FetalHeartModule.class.getCanonicalName(), true);
		// The record id comes from the cached row found by measure UID, not from the object held
		// in fetalHeart.
		Integer record_uid = fetalHeartMoudle.getCacheController()
				.queryByMeasureUID(measureUID).getRecordID();

		// Only the record id identifies the link; the time argument is null and no progress dialog
		// is passed.
		GroupHelper.doShareUrlRecordTask(context, token, mDeviceKey,
				record_uid, null, null, taskCallback);

	}

	/**
	 * 将分享链接以消息形式发送给会话对象
	 * 
	 * @param url
	 */
	@Override
	public void setShareCallback(TaskListener cb, IChat IChat, String url) {
		if (fetalHeart == null) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("type", "fh");
			json.put("value1_avg", fetalHeart.getAvgFetal());
			// Time and duration are sent as stored, without the millisecond conversion used in
			// getView.
			json.put("time", fetalHeart.getMeasureTime().longValue());
			json.put("value_duration", fetalHeart.getMeasureDuration());
			json.put("url", url);
			// The same 2 is passed as the message type below; the monthly list page uses 4.
			json.put("report_type", 2);
		} catch (JSONException e) {
			// If a put fails, the exception is printed and the message is still sent with the
			// fields added so far.
			e.printStackTrace();
		}

		MessageController.sendMessageWithAccount(context,
				AccountProxy.getInstance().getCurrentAccount(),
				IChat.getIChatInterlocutorIdServer(), json.toString(),
				Integer.valueOf(2), cb);
	}
}
