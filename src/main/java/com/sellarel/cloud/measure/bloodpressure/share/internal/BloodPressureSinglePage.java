/*
 * Shares one blood-pressure record. prepareData takes the record stored in TemporaryData under the
 * BloodPressure class name, and getView shows its values, time and state icon, or a no-data text.
 * onTaskResult asks GroupHelper for the record's share link by record ID. setShareCallback packs
 * values, state, time and that link into JSON and sends it to the chat for the current account.
 * prepareData must run first; only getView checks for a missing record, and the share calls expect
 * one.
 */
package com.sellarel.cloud.measure.bloodpressure.share.internal;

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
import com.sellarel.cloud.measure.bloodpressure.BloodPressureModule;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.rafy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Share-dialog page for one blood pressure record kept in TemporaryData; it sends the record to a
 * chat as JSON with report_type 2.
 */
public class BloodPressureSinglePage extends CloudShareDialogPage {

	/**
	 * Null until prepareData runs, and still null after it when nothing was stored.
	 */
	private BloodPressure pressure;

	public BloodPressureSinglePage(Context context) {
		super(context);
	}

	@Override
	public void prepareData() {
		pressure = (BloodPressure) TemporaryData.get(BloodPressure.class.getName());
	}

	@Override
	public View getView() {
		if (pressure == null) {
			TextView view = new TextView(mContext);
			// no_acquire_data is formatted with the blood pressure name.
			view.setText(mContext.getString(R.string.no_acquire_data, mContext.getString(R.string.blood_pressure)));
			return view;
		}
		// The ear-temperature single layout is reused, filled with title, pressure pair, rate,
		// time and state icon.
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_ear_temperature_single, null);
		((TextView) view.findViewById(com.sellarel.mchat.R.id.tv_title)).setText(R.string.blood_pressure);
		((TextView) view.findViewById(R.id.tv_value_1)).setText(
				mContext.getString(R.string.bp_value_section, pressure.getHigh().intValue(), pressure.getLow().intValue()));
		((TextView) view.findViewById(R.id.tv_value_2)).setText(String.valueOf(pressure.getRate()));
		((TextView) view.findViewById(R.id.tv_measure_time)).setText(DateUtils.formatDateTime(pressure.getMeasureTime()));
		((ImageView) view.findViewById(R.id.iv_result_icon)).setImageResource(BloodPressureModule.resourcesMatch2Share(pressure.getAbnormal()));
		return view;
	}

	@Override
	public void onTaskResult(TaskListener listener) {
		// The token comes from the account current at the time of sharing.
		String token = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		// The same call MeasureReportPage makes, but with the record ID in the slot it leaves null
		// and null for the measure UID and month.
		GroupHelper.doShareUrlRecordTask(mContext, token, DeviceType2.BP.getKey(), pressure.getRecordID(), null, null, listener);
	}

	@Override
	public void setShareCallback(TaskListener listener, IChat chat, String url) {
		// report_type 2 sets this apart from MeasureReportPage's report messages, which use 1; the
		// same number is passed as the message type below.
		JSONObject json = new JSONObject();
		try {
			json.put("type", DeviceType2.BP.getKey());
			json.put("value1", pressure.getHigh());
			json.put("value2", pressure.getLow());
			json.put("value3", pressure.getRate());
			// Sent as a long, so getMeasureTime must not be null here.
			json.put("time", pressure.getMeasureTime().longValue());
			json.put("state", pressure.getAbnormal());
			json.put("url", url);
			json.put("report_type", 2);
		} catch (JSONException e) {
			// A JSONException only skips the remaining keys; the message is still sent with what
			// was put.
			e.printStackTrace();
		}
		// Goes to the chat's server-side interlocutor id as message type 2.
		MessageController.sendMessageWithAccount(mContext, AccountProxy.getInstance().getCurrentAccount(),
				chat.getIChatInterlocutorIdServer(), json.toString(), Integer.valueOf(2), listener);
	}
}
