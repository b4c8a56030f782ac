/*
 * Builds a share-dialog page for one blood sugar reading, shows it, then sends it as a chat
 * message with a share URL. prepareData takes the reading from TemporaryData under the BloodSugar
 * class name, or prepares an empty-state text. getView renders either the reading or that text.
 * onTaskResult looks up the cached record ID and requests a share URL, and setShareCallback packs
 * the reading with that URL into JSON and sends it. prepareData must run first, since the other
 * methods use the reading it stores.
 */
package com.sellarel.cloud.measure.bloodsugar.share.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarModule;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.rafy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodSugarSinglePage extends CloudShareDialogPage {

	/**
	 * Kept from the constructor for strings, the share task and message sending; inflation uses
	 * the base class's mContext instead.
	 */
	private Context context;
	private BloodSugar sugar;
	/**
	 * Text shown by getView when prepareData found no reading.
	 */
	private String emptyMessage;

	public BloodSugarSinglePage(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView() {
		View view;
		// sugar is only assigned by prepareData, so a getView before it falls through to the
		// empty-message TextView.
		if (sugar != null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_share_item_ear_temperature_single, null);
			ImageView iVResultIcon = (ImageView) view.findViewById(R.id.iv_result_icon);
			TextView tVTitle = (TextView) view.findViewById(com.sellarel.mchat.R.id.tv_title);
			TextView tVValue1 = (TextView) view.findViewById(R.id.tv_value_1);
			TextView tVValue2 = (TextView) view.findViewById(R.id.tv_value_2);
			TextView tVMeasureTime = (TextView) view
					.findViewById(R.id.tv_measure_time);

			tVTitle.setText(R.string.blood_sugar);
			tVValue1.setText(sugar.getSugarDisplay());
			tVValue2.setText(R.string.bs_unit_mmol);

			// The measure time is in seconds; the 1000L multiply keeps the millisecond product in
			// long range, since 1700000000 * 1000 overflows an int.
			tVMeasureTime.setText(DateUtils.format(DateUtils
					.toDate(sugar.getMeasureTime() * 1000L, DateUtils.DEFAULT_FORMAT).getTime(),
					DateUtils.DISPLAY_FORMAT));

			// getMeasureStateDisplay yields a string resource ID, so resolving it needs the
			// context; without one the state text is left off.
			if (context != null) {
				tVMeasureTime.append(" " + " "
						+ context.getString(sugar.getMeasureStateDisplay()));
			}

			ImageLoader.getInstance();
			// The BS module maps the reading's abnormal flag to an icon URI, which ImageLoader
			// then loads into the result icon.
			ImageLoader.displayImage(MeasureFactory.getModuleByType(DeviceType2.BS)
					.getRecordStateResourceUri(sugar.getAbnormal()),
					iVResultIcon, ImageLoader.defaultOptions);

		} else {
			view = new TextView(mContext);
			((TextView) view).setText(emptyMessage);
		}
		return view;
	}

	@Override
	public void prepareData() {
		// Whoever opens this page must save the reading under BloodSugar's class name beforehand;
		// otherwise only the empty message is prepared.
		if (TemporaryData.containsKey(BloodSugar.class.getName())) {
			sugar = (BloodSugar) TemporaryData.get(BloodSugar.class.getName());
		} else {
			emptyMessage = context.getResources().getString(
					R.string.not_acquired_glu_s);
		}
	}

	@Override
	public void onTaskResult(TaskListener taskListener) {
		String token = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		String type = DeviceType2.BS.getKey();

		String measureUID = sugar.getMeasureUID();

		BloodSugarModule module = (BloodSugarModule) DefaultModuleManager
				.getInstance()
				.getModuleByType(AccountProxy.getInstance().getCurrentAccount(),
						DeviceType2.BS);

		// The server record ID is taken from the BS module's cache entry for this reading's
		// measure UID, not from the reading itself.
		Integer recordID = module.getCacheController()
				.getCache().read(measureUID).getRecordID();

		GroupHelper.doShareUrlRecordTask(context, token, type,
				recordID, null, null, taskListener);
	}

	@Override
	public void setShareCallback(TaskListener taskListener, IChat ichat,
			String url) {
		String content;
		// report_type 2 marks a single reading, and value_period carries the reading's measure
		// state.
		JSONObject json = new JSONObject();
		try {
			json.put("type", DeviceType2.BS.getKey());
			json.put("value1", sugar.getSugar().toString());
			json.put("time", sugar.getMeasureTime().longValue());
			json.put("state",sugar.getAbnormal());
			json.put("url", url);
			json.put("report_type", 2);
			json.put("value_period", sugar.getMeasureState());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		content = json.toString();
		// Integer 2 goes with the content here, while the statistics and table pages pass 1.
		MessageController.sendMessageWithAccount(context,
				AccountProxy.getInstance().getCurrentAccount(),
				ichat.getIChatInterlocutorIdServer(),
				content, Integer.valueOf(2),
				taskListener);
	}

}
