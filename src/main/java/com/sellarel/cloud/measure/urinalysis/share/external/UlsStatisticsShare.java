/*
 * Builds external share content for a statistics report and starts the task that fetches its share
 * link. initShareContent reads the ReportEntity from TemporaryData, returning early when none is
 * there. The description uses the activity value and the month's total count. execute asks for the
 * link with only the token and device key.
 */
package com.sellarel.cloud.measure.urinalysis.share.external;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareContent;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.BitmapHelper;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.rafy.R;

/**
 * Shares the urine test statistics of one item, described by the ReportEntity in TemporaryData.
 */
public class UlsStatisticsShare extends AbstractCloudShare {

	private ReportEntity report;

	public UlsStatisticsShare(Context context) {
		super(context);
	}

	@Override
	protected void initShareContent() {
		if (!TemporaryData.containsKey(ReportEntity.class.getName()))
			return;
		// No date or day-count field is read, unlike the trend share.
		report = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
		String name = context.getString(R.string.urine_stat_ua);
		shareData = new ShareContent();
		shareData.setTitle(context.getString(R.string.share_title, name));
		// Uses the same fixed image as the trend share.
		shareData.setImage(BitmapHelper.loadBitmap(context, R.drawable.measure_data_tendency, 30));
		shareData.setDescription(context.getString(R.string.urine_stat_describe, report.activityValue, report.monthTotalCounts));
		shareData.setSecondaryTitle(context.getString(R.string.share_email_subject, name));
		shareData.setSecondaryContent(context.getString(R.string.share_email_contenet));
		shareData.setPlatform(268435462);
	}

	@Override
	public void execute() {
		CustomDialogProgress progress = new CustomDialogProgress(context, context.getString(R.string.share_progress_hint));
		// The statistics task gets no report ID or date range.
		GroupHelper.doStatShareUrlRecordTask(context, account.getAccessToken(), DeviceType2.URINE.getKey(), progress, taskCallback);
		super.execute();
	}
}
