/*
 * Prepares a weight trend share from the ReportEntity held in TemporaryData and then requests its
 * share link. initShareContent fills the title, trend image, description, mail texts and message
 * text from string resources, using recentDay and the report's counts. execute then starts the
 * server task with the report's fields and the base taskCallback. execute reads the report stored
 * by initShareContent, so that method must run first.
 */
package com.sellarel.cloud.measure.weight.share.external;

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
 * Shares the weight trend described by the ReportEntity in TemporaryData; its period picks the
 * curve (0 weight, 1 body fat, 2 muscle), as on the share page WeightCurvePage.
 */
public class WeightCurveShare extends AbstractCloudShare {

	private ReportEntity report;

	public WeightCurveShare(Context context) {
		super(context);
	}

	@Override
	protected void initShareContent() {
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			// Kept in a field because execute needs its period, recentDay, measureUID and start
			// date.
			report = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
			String title = context.getString(R.string.curve_weight);
			shareData = new ShareContent();
			shareData.setTitle(context.getString(R.string.share_title, title));
			shareData.setImage(BitmapHelper.loadBitmap(context, R.drawable.measure_data_tendency, 30.0F));
			shareData.setDescription(context.getString(R.string.trend_hint, report.recentDay, context.getString(R.string.weight),
					report.totalCounts, report.abnormalCounts));
			shareData.setSecondaryTitle(context.getString(R.string.share_email_subject, title));
			shareData.setIconUrl(context.getString(R.string.share_email_foot_title, account.getNickname(), title));
			shareData.setSecondaryContent(context.getString(R.string.share_email_contenet));
			shareData.setPageUrl(context.getString(R.string.share_sms_description, account.getNickname(), title));
			shareData.setPlatform(268435462);
		}
	}

	@Override
	public void execute() {
		// Period 1 maps to "bodyFat" and 2 to "muscleContent"; any other period, such as 0, sends
		// null as the trend type.
		String trendType = report.period == 1 ? "bodyFat" : report.period == 2 ? "muscleContent" : null;
		CustomDialogProgress progress = new CustomDialogProgress(context, context.getString(R.string.share_progress_hint));
		GroupHelper.doWeightCurveShareUrlRecordTask(context, account.getAccessToken(), DeviceType2.WEIGHT.getKey(), report.recentDay,
				trendType, report.measureUID, report.startShareYYYYMMDD, progress, taskCallback);
		// The base execute runs only after the server task has been started.
		super.execute();
	}
}
