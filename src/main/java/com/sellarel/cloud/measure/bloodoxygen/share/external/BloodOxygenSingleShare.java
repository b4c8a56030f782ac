/*
 * Shares one blood-oxygen reading that TemporaryData holds under the BloodOxygen class name.
 * initShareContent keeps that reading and fills shareData with its SpO2 and pulse, plus a picture
 * that BloodOxygenModule picks from the reading's abnormal flag. execute then asks GroupHelper for
 * the share record of the reading's record id. It uses the reading that initShareContent stored,
 * so that call has to come first.
 */
package com.sellarel.cloud.measure.bloodoxygen.share.external;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.bloodoxygen.BloodOxygenModule;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareContent;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.BitmapHelper;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.rafy.R;

/**
 * Shares one blood-oxygen reading, stored in TemporaryData under the BloodOxygen class name, by
 * the share page of its record id.
 */
public class BloodOxygenSingleShare extends AbstractCloudShare {

	/**
	 * Stays null when TemporaryData had no reading; execute checks it before sending anything.
	 */
	private BloodOxygen bloodOxygen;

	public BloodOxygenSingleShare(Context context) {
		super(context);
	}

	@Override
	protected void initShareContent() {
		if (TemporaryData.containsKey(BloodOxygen.class.getName())) {
			bloodOxygen = (BloodOxygen) TemporaryData.get(BloodOxygen.class.getName());
			String name = context.getString(R.string.blood_oxygen);
			shareData = new ShareContent();
			shareData.setTitle(context.getString(R.string.share_title, name));
			// The SpO2 and pulse go into the description as strings.
			shareData.setDescription(context.getString(R.string.share_oxy_single_wx_descriptions, "" + bloodOxygen.getOxygen(), "" + bloodOxygen.getRate()));
			shareData.setImage(BitmapHelper.loadBitmap(context, BloodOxygenModule.resourcesMatch2Share(bloodOxygen.getAbnormal()), 30.0F));
			shareData.setSecondaryTitle(context.getString(R.string.share_single_email_subject, name));
			shareData.setIconUrl(context.getString(R.string.share_single_email_foot_title, account.getNickname(), name));
			shareData.setSecondaryContent(context.getString(R.string.share_email_contenet));
			shareData.setPageUrl(context.getString(R.string.share_single_sms_description, account.getNickname(), name));
			shareData.setPlatform(268435462);
		}
	}

	@Override
	public void execute() {
		// Without a reading there is no record id to share, so no request is sent and
		// super.execute is not reached.
		if (bloodOxygen == null) {
			return;
		}
		CustomDialogProgress progress = new CustomDialogProgress(context, context.getString(R.string.share_progress_hint));
		GroupHelper.doShareUrlRecordTask(context, account.getAccessToken(), DeviceType2.OXY.getKey(), bloodOxygen.getRecordID(), null, null, progress, taskCallback);
		super.execute();
	}
}
