/*
 * Builds the share content for the blood-oxygen trend curve from a ReportEntity that TemporaryData
 * holds under its class name, then asks GroupHelper for the curve's share record. initShareContent
 * fills shareData and the report field only when that entry exists. execute reads the report's day
 * count, measureUID and start date from that field, so initShareContent has to run and find a
 * report before execute is called.
 */
package com.sellarel.cloud.measure.bloodoxygen.share.external;

import android.content.Context;
import android.text.TextUtils;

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
 * Shares the blood-oxygen trend curve described by the ReportEntity in TemporaryData: recentDay
 * days from startShareYYYYMMDD (yyyyMMdd), up to measureUID.
 */
public class BloodOxygenCurveShare extends AbstractCloudShare {

	/**
	 * Set only when TemporaryData holds a report; execute reads it again to build the share
	 * request.
	 */
	private ReportEntity report;

	public BloodOxygenCurveShare(Context context) {
		super(context);
	}

	@Override
	protected void initShareContent() {
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			report = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
			String title = context.getString(R.string.curve_oxy);
			String start = report.startShareYYYYMMDD;
			// The start is a yyyyMMdd string, so substring(4, 6) is the month and substring(6, 8)
			// the day; an empty start fills both slots with an empty string.
			String range = context.getString(R.string.trend_time_start, TextUtils.isEmpty(start) ? "" : start.substring(4, 6),
					TextUtils.isEmpty(start) ? "" : start.substring(6, 8));
			shareData = new ShareContent();
			shareData.setTitle(context.getString(R.string.share_title, title));
			shareData.setImage(BitmapHelper.loadBitmap(context, R.drawable.measure_data_tendency, 30.0F));
			// The description is the date prefix followed by the trend hint, filled in with the
			// day count, the measure name and the total and abnormal counts.
			shareData.setDescription(range + context.getString(R.string.trend_hint, report.recentDay, context.getString(R.string.blood_oxygen),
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
		CustomDialogProgress progress = new CustomDialogProgress(context, context.getString(R.string.share_progress_hint));
		// The request runs before super.execute, with the progress dialog and the inherited
		// taskCallback.
		GroupHelper.doCurveShareUrlRecordTask(context, account.getAccessToken(), DeviceType2.OXY.getKey(), report.recentDay,
				report.measureUID, report.startShareYYYYMMDD, progress, taskCallback);
		super.execute();
	}
}
