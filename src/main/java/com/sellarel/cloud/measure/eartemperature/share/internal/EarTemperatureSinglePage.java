/*
 * Shares one ear-temperature record to a chat. prepareData takes the record that was left in
 * TemporaryData. getView renders the record, or a no-data text when none was stored. onTaskResult
 * asks GroupHelper for a share link by record ID, and setShareCallback sends the record with that
 * link as a message. All three steps use the same temperature field, so prepareData has to run
 * before the others.
 */
package com.sellarel.cloud.measure.eartemperature.share.internal;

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
import com.sellarel.cloud.measure.eartemperature.EarTemperatureModule;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.rafy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Share page (to a chat) of one temperature record, read from TemporaryData under the
 * EarTemperature class name.
 */
public class EarTemperatureSinglePage extends CloudShareDialogPage {

	/**
	 * This is null when TemporaryData held no record; onTaskResult and setShareCallback read it
	 * without a check, so they need it set.
	 */
	private EarTemperature temperature;

	private Context context;

	public EarTemperatureSinglePage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(EarTemperature.class.getName())) {
			temperature = (EarTemperature) TemporaryData.get(EarTemperature.class.getName());
		}
	}

	@Override
	public View getView() {
		// When no record is stored, a plain text view saying no body-temperature data was acquired
		// replaces the whole layout.
		if (temperature == null) {
			TextView textView = new TextView(mContext);
			textView.setText(context.getString(R.string.no_acquire_data, context.getString(R.string.body_temperature)));
			return textView;
		}
		// The record supplies the value, the time and the icon. The unit text is fixed, and the
		// icon comes from the abnormal flag through resourcesMatch2Share.
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_ear_temperature_single, null);
		((TextView) view.findViewById(com.sellarel.mchat.R.id.tv_title)).setText(R.string.body_temperature);
		((TextView) view.findViewById(R.id.tv_value_1)).setText(temperature.getTemperatureDisplay());
		((TextView) view.findViewById(R.id.tv_value_2)).setText(R.string.ear_temperature_unit);
		// getMeasureTime is in seconds.
		((TextView) view.findViewById(R.id.tv_measure_time))
				.setText(DateUtils.formatDate(temperature.getMeasureTime() * 1000L, DateUtils.DISPLAY_TIME_FORMAT));
		((ImageView) view.findViewById(R.id.iv_result_icon))
				.setImageResource(EarTemperatureModule.resourcesMatch2Share(temperature.getAbnormal()));
		return view;
	}

	@Override
	public void onTaskResult(TaskListener result) {
		String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		// Only the record ID is passed. The two other id slots stay null, unlike the report pages,
		// which pass a measureUID or nothing.
		GroupHelper.doShareUrlRecordTask(context, accessToken, DeviceType2.ET.getKey(), temperature.getRecordID(),
				null, null, result);
	}

	@Override
	public void setShareCallback(TaskListener result, IChat chat, String url) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", DeviceType2.ET.getKey());
			json.put("value1", temperature.getTemperatureDisplay());
			// The time goes in raw seconds here, while getView multiplies it by 1000 before
			// formatting it for display.
			json.put("time", temperature.getMeasureTime());
			// state carries the same resource id that the view's icon uses, not the abnormal flag
			// itself.
			json.put("state", EarTemperatureModule.resourcesMatch2Share(temperature.getAbnormal()));
			json.put("url", url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A single record goes as message type 2.
		MessageController.sendMessageWithAccount(context, AccountProxy.getInstance().getCurrentAccount(),
				chat.getIChatInterlocutorIdServer(), json.toString(), Integer.valueOf(2), result);
	}
}
