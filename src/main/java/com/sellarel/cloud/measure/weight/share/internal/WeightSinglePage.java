/*
 * Builds a share-dialog page for a single weight measurement and sends it into a chat. prepareData
 * looks up the weight module for the current account and takes a WeightEntity from TemporaryData,
 * keyed by its class name, or else sets an empty-state message. getView shows the time, weight,
 * BMI and a state icon chosen by the module, or only the message. onTaskResult finds the
 * measurement's record ID in the module's cache and requests a share URL for it. setShareCallback
 * packs the values and that URL into a JSON chat message. prepareData must run first, because the
 * other methods read the fields it sets.
 */
package com.sellarel.cloud.measure.weight.share.internal;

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
import com.sellarel.cloud.measure.weight.WeightModule;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.rafy.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class WeightSinglePage extends CloudShareDialogPage {
	/**
	 * Null when TemporaryData had no entry. Only getView checks for this, and then builds the
	 * text-only view.
	 */
	private WeightEntity weightEntity;
	private String emptyMessage;

	private WeightModule weightModule;
	private Context context;

	public WeightSinglePage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView() {
		View view;
		if (weightEntity != null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_weight_single, null);

			TextView tvTime = (TextView) view.findViewById(R.id.tv_measure_time);
			TextView tvWeight = (TextView) view.findViewById(R.id.tv_weight_value);
			TextView tvBmi = (TextView) view.findViewById(R.id.tv_bmi_value);
			ImageView ivResultIcon = (ImageView) view.findViewById(R.id.iv_result_icon);

			// getMeasureTime is treated as seconds and scaled to milliseconds with long
			// arithmetic. It is then turned into a Date and formatted again with the display
			// pattern.
			Date measureTime = DateUtils.toDate(weightEntity.getMeasureTime() * 1000L, DateUtils.PARSE_TIME_FORMAT);
			String dateFormat = DateUtils.format(measureTime.getTime(), DateUtils.DISPLAY_TIME_FORMAT);
			tvTime.setText(dateFormat);
			tvWeight.setText(weightEntity.getWeight() + "");
			tvBmi.setText(weightEntity.getBMI() + "");

			// The icon resource comes from the module's judgement of this entity, so weightModule
			// must already be set by prepareData.
			ivResultIcon.setImageResource(weightModule.getRecordStateResourceId(weightEntity));

		} else {
			view = new TextView(mContext);
			((TextView) view).setText(emptyMessage);
		}

		return view;
	}

	@Override
	public void prepareData() {
		// The module is fetched for whichever account is current at this moment and is kept for
		// the page's later calls.
		weightModule = (WeightModule) DefaultModuleManager.getInstance().getModuleByType(AccountProxy.getInstance().getCurrentAccount(),
				DeviceType2.WEIGHT);
		if (TemporaryData.containsKey(WeightEntity.class.getName())) {
			weightEntity = (WeightEntity) TemporaryData.get(WeightEntity.class.getName());
		} else {
			emptyMessage = context.getResources().getString(R.string.not_acquired_glu_s);
		}

	}

	@Override
	public void onTaskResult(TaskListener listener) {

		String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		String deviceType = DeviceType2.WEIGHT.getKey();

		String measureUID = weightEntity.getMeasureUID();
		// The cached entity for this measure UID supplies the record ID that keys the share URL
		// request.
		Integer recordId = weightModule.getCacheController().readEntity(measureUID).getRecordID();

		GroupHelper.doShareUrlRecordTask(context, accessToken, deviceType, recordId, null, null, listener);
	}

	@Override
	public void setShareCallback(TaskListener listener, IChat chat, String result) {
		// A JSONException only prints its stack trace, and the message is still sent with the
		// fields put so far. Here report_type is 2 and the message type passed on is 2.
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("type", DeviceType2.WEIGHT.getKey());
			jObject.put("value1", weightEntity.getWeight().toString());
			jObject.put("value2", weightEntity.getBMI().toString());
			// longValue unboxes the measure time, so the JSON holds a plain number.
			jObject.put("time", weightEntity.getMeasureTime().longValue());
			jObject.put("state", weightEntity.getAbnormal());
			jObject.put("url", result);
			jObject.put("report_type", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MessageController.sendMessageWithAccount(context, AccountProxy.getInstance().getCurrentAccount(),
				chat.getIChatInterlocutorIdServer(), jObject.toString(), Integer.valueOf(2), listener);
	}
}
