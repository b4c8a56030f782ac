/*
 * Chat share page for one test. prepareData reads the record from TemporaryData and counts the
 * shown items whose state is not 1, or builds an empty-data message when no record is there.
 * getView shows either that message or a card with the count, the measure time and the state
 * image. onTaskResult fetches the record's share link by its record ID. setShareCallback sends the
 * device key, count, time and link as a type 2 chat message.
 */
package com.sellarel.cloud.measure.urinalysis.share.internal;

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
import com.sellarel.cloud.measure.urinalysis.UrinalysisModule;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.rafy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Share page (to a chat) for one urine test, read from TemporaryData under the Urinalysis class
 * name: the count of abnormal items and the time.
 */
public class UlsSinglePage extends CloudShareDialogPage {

	private Urinalysis urinalysis;

	private String emptyMessage;

	/**
	 * Counted in prepareData and read by both getView and setShareCallback.
	 */
	private int abnormalCount;

	public UlsSinglePage(Context context) {
		super(context);
	}

	@Override
	public void prepareData() {
		if (TemporaryData.containsKey(Urinalysis.class.getName())) {
			urinalysis = (Urinalysis) TemporaryData.get(Urinalysis.class.getName());
			// For example, seven shown items with states 1, 1, 0, 1, 2, 1, 1 give a count of 2.
			for (Urinalysis.FactorItem item : urinalysis.getShowItemList()) {
				if (item.state != 1) {
					abnormalCount++;
				}
			}
		} else {
			emptyMessage = mContext.getString(R.string.no_acquire_data, mContext.getString(R.string.module_urinalysis));
		}
	}

	@Override
	public View getView() {
		if (urinalysis == null) {
			TextView view = new TextView(mContext);
			view.setText(emptyMessage);
			return view;
		}
		// A single-record card layout, filled here with this test's values.
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_ear_temperature_single, null);
		((TextView) view.findViewById(com.sellarel.mchat.R.id.tv_title)).setText(R.string.module_urinalysis);
		((TextView) view.findViewById(R.id.tv_value_1)).setText(mContext.getString(R.string.urine_share_single, "" + abnormalCount));
		((TextView) view.findViewById(R.id.tv_measure_time)).setText(DateUtils.formatDateTime(urinalysis.getMeasureTime()));
		((ImageView) view.findViewById(R.id.iv_result_icon)).setImageResource(UrinalysisModule.requireImageResId(urinalysis.getAbnormal()));
		return view;
	}

	@Override
	public void onTaskResult(TaskListener result) {
		// Passes null for the progress view and the two trailing arguments, so the record is found
		// by its ID alone.
		GroupHelper.doShareUrlRecordTask(mContext, AccountProxy.getInstance().getCurrentAccount().getAccessToken(),
				DeviceType2.URINE.getKey(), urinalysis.getRecordID(), null, null, result);
	}

	@Override
	public void setShareCallback(TaskListener result, IChat chat, String url) {
		JSONObject json = new JSONObject();
		try {
			// Unlike the report pages, the payload holds raw fields (device key, count as text,
			// measure time, link) rather than the card's title and text.
			json.put("type", DeviceType2.URINE.getKey());
			json.put("value1", "" + abnormalCount);
			json.put("time", urinalysis.getMeasureTime());
			json.put("url", url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// single records go as message type 2
		MessageController.sendMessageWithAccount(mContext, AccountProxy.getInstance().getCurrentAccount(),
				chat.getIChatInterlocutorIdServer(), json.toString(), Integer.valueOf(2), result);
	}
}
