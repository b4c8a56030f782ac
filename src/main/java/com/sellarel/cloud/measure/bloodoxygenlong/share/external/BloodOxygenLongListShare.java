/*
 * Prepares and runs sharing of a monthly blood-oxygen list to external platforms. initShareContent
 * reads the ReportEntity kept in TemporaryData under its class name, then fills shareData from it
 * and the account nickname. execute then starts a task that records a share URL for the report's
 * month and continues with the base share flow. execute reads report, so it relies on
 * initShareContent having found one.
 */
package com.sellarel.cloud.measure.bloodoxygenlong.share.external;

import android.content.Context;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareContent;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.java.ReportEntity;

/**
 * 血氧长期列表分享
 *
 */
public class BloodOxygenLongListShare extends AbstractCloudShare {

	private ReportEntity report;

	public BloodOxygenLongListShare(Context context) {
		super(context);
	}

	@Override
	protected void initShareContent() {

		// Share content is built only when a report is stored. Otherwise shareData and report
		// are left untouched.
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			report = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
			TemporaryData.save(ReportEntity.class.getName(), report);

			shareData = new ShareContent();
			shareData.setTitle("血氧长期列表");
			shareData.setDescription(getShareDate());
			shareData.setSecondaryTitle("示例医院血氧长期列表分享");
			shareData.setIconUrl(account.getNickname() + "给您分享了血氧长期列表，来自示例医院");
			shareData.setSecondaryContent("我正在使用示例医院，将健康信息与您分享！");
			shareData.setExtraText(account.getNickname() + "给您分享了血氧长期列表,来自示例医院\n");
			shareData.setPlatform(268435462);
		}
	}

	/**
	 * The link task is started with the progress dialog and taskCallback before super.execute()
	 * runs.
	 */
	@Override
	public void execute() {

		final String currentAccessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		String type = DeviceType2.OXYL.getKey();
		String curYearMonth = report.curYearMonth;

		final CustomDialogProgress dialogProgress = new CustomDialogProgress(context, "正在生成链接");
		GroupHelper.doShareUrlRecordTask(context, currentAccessToken, type, null, null, curYearMonth, dialogProgress, taskCallback);

		super.execute();
	}

	/**
	 * 获取报告所在月份的日期文本。
	 */
	private String getShareDate() {
		// Parses curYearMonth with the year-month pattern, then formats the result's time with the
		// date pattern.
		return "" + DateUtils.format(DateUtils.parse(report.curYearMonth, DateUtils.YEAR_MONTH_PATTERN).getTime(), DateUtils.DATE_PATTERN);
	}
}
