/*
 * Builds the external share for one month's blood pressure list. initShareContent reads the
 * ReportEntity from TemporaryData and sets fixed titles plus a description that is only the month,
 * re-rendered in DATE_PATTERN. execute requests a share link for that month and reads report
 * directly, so initShareContent must have found one.
 */
package com.sellarel.cloud.measure.bloodpressure.share.external;

import android.content.Context;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareContent;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.data.bean.java.ReportEntity;

/**
 * 外部分享组件，血压列表分享
 */
public class BloodPressureListShare extends AbstractCloudShare {
	private ReportEntity report;

	public BloodPressureListShare(Context context) {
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
			shareData.setTitle("血压列表");
			shareData.setDescription(dismissProgressDialog());
			shareData.setSecondaryTitle("示例健康血压列表分享");
			// The page URL below carries nearly the same sentence, but it uses an ASCII comma and
			// ends in a newline.
			shareData.setIconUrl(account.getNickname() + "给您分享了血压列表，来自示例健康");
			shareData.setSecondaryContent("我正在使用示例健康，将健康信息与您分享！");

			shareData.setPageUrl(account.getNickname() + "给您分享了血压列表,来自示例健康\n");

			shareData.setPlatform(268435462);
		}
	}

	/**
	 * 所显示的分享结果的描述
	 */
	private String dismissProgressDialog() {
		StringBuilder sb = new StringBuilder();
		// Parses curYearMonth with YEAR_MONTH_PATTERN and formats the result with DATE_PATTERN, so
		// curYearMonth must match the year-month pattern.
		sb.append(DateUtils.formatDate(DateUtils.parseDate(report.curYearMonth, DateUtils.YEAR_MONTH_PATTERN).getTime(), DateUtils.DATE_PATTERN));
		return sb.toString();
	}

	@Override
	public void execute() {
		String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();

		String shareYYYYMM = report.curYearMonth;
		CustomDialogProgress customDialogProgress = new CustomDialogProgress(context, "正在生成链接");
		// The record ID and measurement UID are null, so only the month string picks what is
		// shared.
		GroupHelper.doShareUrlRecordTask(context, accessToken, DeviceType2.BP.getKey(), null, null, shareYYYYMM, customDialogProgress, taskCallback);
		super.execute();
	}
}
