/*
 * Builds the external share for one blood pressure measurement. initShareContent reads a
 * BloodPressure record from TemporaryData, puts its high and low values and rate into the
 * description and picks an image from its abnormal flag. execute asks GroupHelper for a share link
 * by that record's ID. Unlike the report-based shares, execute does nothing when no record was
 * loaded.
 */
package com.sellarel.cloud.measure.bloodpressure.share.external;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.bloodpressure.BloodPressureModule;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareContent;
import com.sellarel.framework.util.BitmapHelper;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.rafy.R;

/**
 * 外部分享组件，血压单次测量信息
 */
public class BloodPressureSingleShare extends AbstractCloudShare {
	/**
	 * Null until initShareContent finds a BloodPressure under its class name, and execute checks
	 * this before using it.
	 */
	private BloodPressure bloodPressure;

	public BloodPressureSingleShare(Context context) {
		super(context);
	}

	/**
	 * 初始化分享的内容
	 */
	@Override
	protected void initShareContent() {

		if (TemporaryData.containsKey(BloodPressure.class.getName())) {
			bloodPressure = (BloodPressure) TemporaryData.get(BloodPressure.class.getName());
			// Writes the record back under the same key, so this read leaves the entry in place
			// even if get consumes it.
			TemporaryData.save(BloodPressure.class.getName(), bloodPressure);

			shareData = new ShareContent();

			shareData.setTitle(context.getString(R.string.share_title, context.getString(R.string.blood_pressure)));

			// intValue drops any fractional part. High and low are joined first through
			// bp_value_section, and the rate is passed as a string.
			shareData.setDescription(context.getString(R.string.share_bp_single_wx_descriptions, context.getString(R.string.bp_value_section, bloodPressure.getHigh().intValue(),
					bloodPressure.getLow().intValue()), "" + bloodPressure.getRate().intValue()));

			// 根据血压的指标显示不同的血压图片
			shareData.setImage(BitmapHelper.loadBitmap(context, BloodPressureModule.resourcesMatch2Share(bloodPressure.getAbnormal()), 30.0F));
			shareData.setSecondaryTitle(context.getString(R.string.share_single_email_subject, context.getString(R.string.blood_pressure)));
			shareData.setIconUrl(context.getString(R.string.share_single_email_foot_title, account.getNickname(), context.getString(R.string.blood_pressure)));
			shareData.setSecondaryContent(context.getString(R.string.share_email_contenet));

			shareData.setPageUrl(context.getString(R.string.share_single_sms_description, account.getNickname(), context.getString(R.string.blood_pressure)));

			shareData.setPlatform(268435462);
		}
	}

	@Override
	public void execute() {

		// A null record means initShareContent found nothing, so no link task starts and the base
		// execute is skipped too.
		if (bloodPressure == null)
			return;

		// The token comes from the inherited account field rather than from AccountProxy.
		String accessToken = account.getAccessToken();
		String measureType = DeviceType2.BP.getKey();
		Integer recordID = bloodPressure.getRecordID();

		CustomDialogProgress customDialogProgress = new CustomDialogProgress(context, context.getString(R.string.share_progress_hint));
		// Only the record ID is sent, and the measurement UID and month arguments are null.
		GroupHelper.doShareUrlRecordTask(context, accessToken, measureType, recordID, null, null, customDialogProgress, taskCallback);
		super.execute();
	}
}
