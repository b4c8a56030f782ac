/*
 * Builds and starts sharing of a urinary production trend report. initShareContent reads the
 * ReportEntity left in TemporaryData and fills a ShareContent with titles, image, a description
 * built from the report's start, recentDay and totalCounts, and footer texts; execute then starts
 * the curve share-URL task with the report's range and device key. execute reads report, so it
 * relies on initShareContent having found one.
 */
package com.sellarel.cloud.measure.urinaproduction.share.external;

import android.content.Context;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareContent;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.BitmapHelper;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.rafy.R;

public class UpCurveShare extends AbstractCloudShare {
	private ReportEntity report;

	public UpCurveShare(Context context) {
		super(context);
	}

	@Override
	protected void initShareContent() {
		// With no stored report, shareData is not built and report stays unset.
		if (!TemporaryData.containsKey(ReportEntity.class.getName()))
			return;
		report = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
		// Saves the same object back under the same key, so the report stays available to later
		// reads of TemporaryData.
		TemporaryData.save(ReportEntity.class.getName(), report);

		shareData = new ShareContent();
		// 标题
		shareData.setTitle(context.getString(R.string.share_title, context.getString(R.string.curve_up)));
		shareData.setImage(BitmapHelper.loadBitmap(context, R.drawable.measure_data_tendency, 30));

		// Takes characters 4–6 and 6–8 of the start string as the month and day for the
		// description.
		String startmm = report.startShareYYYYMMDD.substring(4, 6);
		String startdd = report.startShareYYYYMMDD.substring(6, 8);
		shareData.setDescription(context.getString(R.string.trend_up, startmm, startdd,
				report.recentDay,
				report.totalCounts));
		shareData.setSecondaryTitle(context.getString(R.string.share_email_subject, context.getString(R.string.curve_up)));
		// The icon URL and page URL are both formatted from the same footer string with the
		// nickname and the trend label.
		shareData.setIconUrl(context.getString(R.string.share_email_foot_title, account.getNickname(), context.getString(R.string.curve_up)));
		shareData.setSecondaryContent(context.getString(R.string.share_email_contenet));

		shareData.setPageUrl(context.getString(R.string.share_email_foot_title, account.getNickname(), context.getString(R.string.curve_up)));

		shareData.setPlatform(268435462);
	}

	@Override
	public void execute() {
		// The token comes from the current account through AccountProxy.
		String token = AccountProxy.getInstance().getCurrentAccount().getAccessToken();

		CustomDialogProgress customDialogProgress = new CustomDialogProgress(
				context,
				context.getString(R.string.share_progress_hint));

		// The task gets the progress dialog and the inherited taskCallback; super.execute runs
		// only after the task has been started.
		GroupHelper.doCurveShareUrlRecordTask(
				context,
				token,
				DeviceType2.UP.getKey(),
				report.recentDay,
				report.measureUID,
				report.startShareYYYYMMDD,
				customDialogProgress,
				taskCallback);
		super.execute();
	}
}
