/*
 * Shares one blood-oxygen reading. prepareData reads the BloodOxygen from TemporaryData, and
 * getView previews SpO2, pulse, time and a state icon. onTaskResult requests a share link for the
 * record's ID, and setShareCallback sends the values with that link as a JSON chat message.
 * onTaskResult returns without requesting when there is no reading, but setShareCallback reads the
 * reading and expects it to be present.
 */
package com.sellarel.cloud.measure.bloodoxygen.share.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.rafy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The in-app share of one blood-oxygen reading (stored in TemporaryData under the BloodOxygen
 * class name): a card with SpO2, pulse and time, sent to a chat with the record's share link.
 */
public class BloodOxygenSinglePage extends CloudShareDialogPage {

	/**
	 * Null until prepareData finds a reading stored under the BloodOxygen class name.
	 */
	private BloodOxygen bloodOxygen;

	public BloodOxygenSinglePage(Context context) {
		super(context);
	}

	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(BloodOxygen.class.getName())) {
			bloodOxygen = (BloodOxygen) TemporaryData.get(BloodOxygen.class.getName());
		}
	}

	@Override
	public View getView() {
		if (bloodOxygen == null) {
			TextView textView = new TextView(mContext);
			textView.setText(mContext.getString(R.string.no_acquire_data, mContext.getString(R.string.blood_oxygen)));
			return textView;
		}
		// Reuses the single-reading card layout of ear temperature: value 1 is SpO2, value 2 is
		// pulse.
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_ear_temperature_single, null);
		((TextView) view.findViewById(com.sellarel.mchat.R.id.tv_title)).setText(R.string.blood_oxygen);
		((TextView) view.findViewById(R.id.tv_value_1)).setText(bloodOxygen.getOxygen() + "%");
		((TextView) view.findViewById(R.id.tv_value_2)).setText(String.valueOf(bloodOxygen.getRate()));
		((TextView) view.findViewById(R.id.tv_measure_time)).setText(DateUtils.formatDateTime(bloodOxygen.getMeasureTime()));
		((ImageView) view.findViewById(R.id.iv_result_icon)).setImageResource(
				MeasureFactory.getRecordStateResourceId(DeviceType2.OXY, bloodOxygen));
		return view;
	}

	@Override
	public void onTaskResult(TaskListener listener) {
		// With no reading no request is made, and this method never calls the listener.
		if (bloodOxygen == null) {
			return;
		}
		// Only the record ID selects the data; the measure uid and the month are null, unlike the
		// report page.
		GroupHelper.doShareUrlRecordTask(mContext, AccountProxy.getInstance().getCurrentAccount().getAccessToken(),
				DeviceType2.OXY.getKey(), bloodOxygen.getRecordID(), null, null, listener);
	}

	@Override
	public void setShareCallback(TaskListener listener, IChat chat, String url) {
		JSONObject json = new JSONObject();
		try {
			// The values are sent as strings, while time and state are the reading's raw measure
			// time and abnormal flag.
			json.put("type", DeviceType2.OXY.getKey());
			json.put("value1", "" + bloodOxygen.getOxygen());
			json.put("value2", "" + bloodOxygen.getRate());
			json.put("time", bloodOxygen.getMeasureTime());
			json.put("state", bloodOxygen.getAbnormal());
			json.put("url", url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Message type 2 marks a single reading; the report page sends type 1.
		MessageController.sendMessageWithAccount(mContext, AccountProxy.getInstance().getCurrentAccount(),
				chat.getIChatInterlocutorIdServer(), json.toString(), Integer.valueOf(2), listener);
	}
}
