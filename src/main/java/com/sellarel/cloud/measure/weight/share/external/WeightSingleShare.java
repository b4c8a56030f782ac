/*
 * Prepares a share of a single weight record from TemporaryData and requests its share link by
 * record id. initShareContent fills the title and a description with the weight and BMI. It also
 * sets an image chosen through MeasureFactory from the record's state, and the mail and message
 * texts. execute then starts the server task with the WEIGHT key and the record id, reporting to
 * taskCallback.
 */
package com.sellarel.cloud.measure.weight.share.external;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareContent;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.BitmapHelper;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.rafy.R;

/**
 * Shares one weight record, stored in TemporaryData under the WeightEntity class name, by the
 * share page of its record id.
 */
public class WeightSingleShare extends AbstractCloudShare {

	private WeightEntity weightEntity;

	public WeightSingleShare(Context context) {
		super(context);
	}

	@Override
	protected void initShareContent() {
		if (TemporaryData.containsKey(WeightEntity.class.getName())) {
			// Stored for execute, which needs its record id.
			weightEntity = (WeightEntity) TemporaryData.get(WeightEntity.class.getName());
			String name = context.getString(R.string.weight);
			shareData = new ShareContent();
			shareData.setTitle(context.getString(R.string.share_title, name));
			// Weight and BMI are turned into strings by joining them to an empty string before
			// they fill the format.
			shareData.setDescription(context.getString(R.string.share_weight_single_wx_descriptions, "" + weightEntity.getWeight(), "" + weightEntity.getBMI()));
			shareData.setImage(BitmapHelper.loadBitmap(context, MeasureFactory.getRecordStateResourceId(DeviceType2.WEIGHT, weightEntity), 30.0F));
			shareData.setSecondaryTitle(context.getString(R.string.share_single_email_subject, name));
			shareData.setIconUrl(context.getString(R.string.share_single_email_foot_title, account.getNickname(), name));
			shareData.setSecondaryContent(context.getString(R.string.share_email_contenet));
			shareData.setPageUrl(context.getString(R.string.share_single_sms_description, account.getNickname(), name));
			shareData.setPlatform(268435462);
		}
	}

	@Override
	public void execute() {
		// Without a stored record nothing happens: no task starts and the base execute is skipped.
		if (weightEntity == null) {
			return;
		}
		CustomDialogProgress progress = new CustomDialogProgress(context, context.getString(R.string.share_progress_hint));
		GroupHelper.doShareUrlRecordTask(context, account.getAccessToken(), DeviceType2.WEIGHT.getKey(), weightEntity.getRecordID(), null, null, progress, taskCallback);
		super.execute();
	}
}
