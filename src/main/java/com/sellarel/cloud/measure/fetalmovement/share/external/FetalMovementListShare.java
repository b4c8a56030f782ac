/*
 * Builds the outside-app share for a monthly fetal-movement report that was left in TemporaryData
 * under the ReportEntity class name. initShareContent reads that report and puts it back under the
 * same key. It then fills a ShareContent from string resources, literal text, the report's month
 * and the account nickname. execute then starts GroupHelper's share-URL task for the report's
 * month, with a progress dialog and taskCallback, and then calls the base execute. execute reads
 * the report field that initShareContent sets, so initShareContent must find a cached report
 * first.
 */
package com.sellarel.cloud.measure.fetalmovement.share.external;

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
import com.sellarel.mcloud.rafy.R;

/**
 * <h1>胎动列表Share数据结构</h1>
 * 
 * @function 外部分享接口实现
 */
public class FetalMovementListShare extends AbstractCloudShare {

	/**
	 * Set only when initShareContent finds a cached report; otherwise it stays null.
	 */
	private ReportEntity report;

	public FetalMovementListShare(Context context) {
		super(context);
	}

	@Override
	protected void initShareContent() {
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			report = (ReportEntity) TemporaryData.get(ReportEntity.class
					.getName());
			TemporaryData.save(ReportEntity.class.getName(), report);

			shareData = new ShareContent();
			shareData.setTitle(context.getString(R.string.list_fm));
			// The description is the report month shown in MONTH_DISPLAY_FORMAT (see
			// formatYearMonth).
			shareData.setDescription(formatYearMonth());
			shareData.setSecondaryTitle("康泰医疗胎动列表分享");
			shareData.setIconUrl(account.getNickname() + "给您分享了血胎动列表，来自康泰医疗");
			shareData.setSecondaryContent("我正在使用康泰医疗，将健康信息与您分享！");
			shareData.setPageUrl(account.getNickname() + "给您分享了胎动列表,来自康泰医疗" + "\n");
			shareData.setPlatform(268435462);
		}
	}

	@Override
	public void execute() {
		String accessToken = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		String yearMonth = report.curYearMonth;
		CustomDialogProgress execute = new CustomDialogProgress(context, "正在生成链接");
		// No record ID is passed: the year-month goes in the slot that FetalMovementShare leaves
		// null, so the month, not a single record, names what is shared.
		GroupHelper.doShareUrlRecordTask(context, accessToken, DeviceType2.FM
				.getKey(), null, null, yearMonth, execute, taskCallback);
		// The base execute runs only after the URL task has been started with taskCallback.
		super.execute();
	}

	/**
	 * 用于构建胎动列表描述
	 */
	private String formatYearMonth() {
		// Parses curYearMonth with YEAR_MONTH_FORMAT into a Date, takes its epoch milliseconds and
		// formats them with MONTH_DISPLAY_FORMAT; it reads report, so it is called only after
		// report has been assigned.
		return DateUtils.formatDate(
				DateUtils.parseDate(report.curYearMonth,
						DateUtils.YEAR_MONTH_FORMAT).getTime(),
				DateUtils.MONTH_DISPLAY_FORMAT)
				+ "";
	}

}
