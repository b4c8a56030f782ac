/*
 * Builds the external share for the blood pressure trend curve. initShareContent reads the
 * ReportEntity left in TemporaryData and fills a ShareContent with titles, an icon bitmap and a
 * description that begins with the start month and day. execute then asks GroupHelper for a curve
 * share link from the same report, so it relies on initShareContent having set report first.
 */
package com.sellarel.cloud.measure.bloodpressure.share.external;

import android.content.Context;
import android.text.TextUtils;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareContent;
import com.sellarel.framework.util.BitmapHelper;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.rafy.R;

/**
 * 外部分享组件，血压趋势图
 */
public class BloodPressueCurveShare extends AbstractCloudShare {
	/**
	 * Set only when TemporaryData holds a ReportEntity under its class name, and null otherwise.
	 */
	private ReportEntity report;

	public BloodPressueCurveShare(Context context) {
		super(context);
	}

	/**
	 * 初始化分享的内容
	 */
	@Override
	protected void initShareContent() {
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			report = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
			// Writes the report back under the same key, so this read leaves the entry in place
			// even if get consumes it.
			TemporaryData.save(ReportEntity.class.getName(), report);

			shareData = new ShareContent();
			shareData.setTitle(context.getString(R.string.share_title, context.getString(R.string.curve_bp)));
			// 分享的图标
			shareData.setImage(BitmapHelper.loadBitmap(context, R.drawable.measure_data_tendency, 30.0F));
			// 起始时间 + 测量次数与异常次数
			shareData.setDescription(dismissProgressDialog() + context.getString(R.string.trend_hint, report.recentDay, context.getString(R.string.blood_pressure), report.totalCounts, report.abnormalCounts));

			shareData.setSecondaryTitle(context.getString(R.string.share_email_subject, context.getString(R.string.curve_bp)));
			// The icon URL and the page URL below get the identical string, formatted from the
			// nickname and the curve label.
			shareData.setIconUrl(context.getString(R.string.share_email_foot_title, account.getNickname(), context.getString(R.string.curve_bp)));
			shareData.setSecondaryContent(context.getString(R.string.share_email_contenet));

			shareData.setPageUrl(context.getString(R.string.share_email_foot_title, account.getNickname(), context.getString(R.string.curve_bp)));

			// Every share class here sets this same fixed platform value.
			shareData.setPlatform(268435462);
		}
	}

	/**
	 * Builds the trend_time_start label from report.startShareYYYYMMDD: characters 4–5 become the
	 * month and 6–7 the day, so a non-empty value must have at least eight characters in yyyyMMdd
	 * form.
	 */
	private String dismissProgressDialog() {
		String startMonth = "";
		String startDay = "";
		// A null or empty start date leaves both parts as empty strings, and the label is still
		// formatted with them.
		if (!TextUtils.isEmpty(report.startShareYYYYMMDD)) {
			startMonth = report.startShareYYYYMMDD.substring(4, 6);
			startDay = report.startShareYYYYMMDD.substring(6, 8);
		}
		return context.getString(R.string.trend_time_start, startMonth, startDay);
	}

	@Override
	public void execute() {
		String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		CustomDialogProgress customDialogProgress = new CustomDialogProgress(context, context.getString(R.string.share_progress_hint));
		// Sends recentDay, measureUID and startShareYYYYMMDD from the same report the description
		// used, with the progress dialog and taskCallback, before the base execute runs.
		GroupHelper.doCurveShareUrlRecordTask(context, accessToken, DeviceType2.BP.getKey(), report.recentDay, report.measureUID, report.startShareYYYYMMDD, customDialogProgress, taskCallback);
		super.execute();
	}
}
