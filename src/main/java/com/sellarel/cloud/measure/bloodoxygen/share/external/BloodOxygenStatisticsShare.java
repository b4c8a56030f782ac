/*
 * Shares the blood-oxygen statistics page of the current account. initShareContent fills shareData
 * without reading TemporaryData, because no stored record is needed. execute asks GroupHelper for
 * the statistics share record by the OXY device key, and then super.execute runs.
 */
package com.sellarel.cloud.measure.bloodoxygen.share.external;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareContent;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.BitmapHelper;
import com.sellarel.mcloud.rafy.R;

/**
 * Shares the blood-oxygen statistics page (week and month counts) of the current account.
 */
public class BloodOxygenStatisticsShare extends AbstractCloudShare {

	public BloodOxygenStatisticsShare(Context context) {
		super(context);
	}

	@Override
	protected void initShareContent() {
		String title = context.getString(R.string.stat_oxy);
		shareData = new ShareContent();
		// Unlike the curve and single shares, the title is the statistics name itself and is not
		// wrapped in share_title.
		shareData.setTitle(title);
		shareData.setImage(BitmapHelper.loadBitmap(context, R.drawable.group_chat_graph_stat_pie, 30.0F));
		shareData.setSecondaryTitle(context.getString(R.string.share_email_subject, title));
		shareData.setIconUrl(context.getString(R.string.share_email_foot_title, account.getNickname(), title));
		shareData.setSecondaryContent(context.getString(R.string.share_email_contenet));
		shareData.setPageUrl(context.getString(R.string.share_sms_description, account.getNickname(), title));
		shareData.setPlatform(268435462);
	}

	@Override
	public void execute() {
		// The dialog is passed to the task together with the inherited taskCallback.
		CustomDialogProgress progress = new CustomDialogProgress(context, context.getString(R.string.share_progress_hint));
		GroupHelper.doStatShareUrlRecordTask(context, account.getAccessToken(), DeviceType2.OXY.getKey(), progress, taskCallback);
		super.execute();
	}
}
