/*
 * Builds an external share of the blood-sugar statistics from a ReportEntity left in
 * TemporaryData, then runs the share. initShareContent fills shareData with the title, the count
 * summary, a pie image and the email and text-message strings only when that report is present.
 * execute starts the server's share-record task for the BS device behind a progress dialog and
 * then hands over to the base class.
 */
package com.sellarel.cloud.measure.bloodsugar.share.external;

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

/**
 * 外部分享组件，血糖统计信息分享
 */
public class BloodSugarStatisticsShare extends AbstractCloudShare {

	private ReportEntity report;

	public BloodSugarStatisticsShare(Context context) {
		super(context);
	}

	@Override
	protected void initShareContent() {
		// Without a report under this key, shareData is not set here and keeps whatever it held
		// before.
		if (TemporaryData.containsKey(ReportEntity.class.getName())) {
			report = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
			TemporaryData.save(ReportEntity.class.getName(), report);
			String title = context.getString(R.string.stat_bs);
			shareData = new ShareContent();
			shareData.setTitle(title);
			// 总次数、异常次数、本月次数、本月异常次数
			shareData.setDescription(context.getString(R.string.stat_describe, title, report.totalCounts, report.abnormalCounts,
					report.monthTotalCounts, report.monthAbnormalCounts));
			shareData.setImage(BitmapHelper.loadBitmap(context, R.drawable.group_chat_graph_stat_pie, 30.0F));
			shareData.setSecondaryTitle(context.getString(R.string.share_email_subject, title));
			shareData.setIconUrl(context.getString(R.string.share_email_foot_title, account.getNickname(), title));
			shareData.setSecondaryContent(context.getString(R.string.share_email_contenet));
			shareData.setPageUrl(context.getString(R.string.share_sms_description, account.getNickname(), title));
			shareData.setPlatform(268435462);
		}
	}

	@Override
	public void execute() {
		// The token comes from the current account at the moment of sharing, not from the account
		// field used for the nickname above.
		String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		CustomDialogProgress customDialogProgress = new CustomDialogProgress(context, context.getString(R.string.share_progress_hint));
		// The record task starts first, with the base class's taskCallback as its listener, and
		// only then does the base execute run.
		GroupHelper.doStatShareUrlRecordTask(context, accessToken, DeviceType2.BS.getKey(), customDialogProgress, taskCallback);
		super.execute();
	}
}
