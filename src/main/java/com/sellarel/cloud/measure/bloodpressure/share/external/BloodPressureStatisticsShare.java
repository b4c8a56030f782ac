/*
 * Builds the external share for overall blood pressure statistics. initShareContent reads the
 * ReportEntity from TemporaryData and uses the stat_bp string as the title and inside the email
 * and SMS texts. It also attaches a pie chart bitmap and describes total, abnormal, month total
 * and month abnormal counts. execute asks GroupHelper for a statistics link by measurement type
 * alone, without reading report.
 */
package com.sellarel.cloud.measure.bloodpressure.share.external;

import android.content.Context;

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
 * 外部分享组件，血压统计信息分享
 */
public class BloodPressureStatisticsShare extends AbstractCloudShare {
	private ReportEntity report;

	public BloodPressureStatisticsShare(Context context) {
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

			// dismissProgressDialog returns the stat_bp string on every call, so the title and the
			// three texts below share one label.
			shareData.setTitle(dismissProgressDialog());

			// 分享描述内容
			shareData.setDescription(logShareData());

			// 分享的饼状图
			shareData.setImage(BitmapHelper.loadBitmap(context, R.drawable.group_chat_graph_stat_pie, 30.0F));

			shareData.setSecondaryTitle(context.getString(R.string.share_email_subject, dismissProgressDialog()));

			shareData.setIconUrl(context.getString(R.string.share_email_foot_title, account.getNickname(), dismissProgressDialog()));

			shareData.setSecondaryContent(context.getString(R.string.share_email_contenet));

			shareData.setPageUrl(context.getString(R.string.share_sms_description, account.getNickname(), dismissProgressDialog()));

			shareData.setPlatform(268435462);
		}
	}

	/**
	 * 分享的标题
	 */
	private String dismissProgressDialog() {
		StringBuilder sb = new StringBuilder();
		sb.append(context.getString(R.string.stat_bp));
		return sb.toString();
	}

	@Override
	public void execute() {
		String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		CustomDialogProgress customDialogProgress = new CustomDialogProgress(context, context.getString(R.string.share_progress_hint));
		// Only the token and measurement type are sent, so starting this link does not depend on
		// report being loaded.
		GroupHelper.doStatShareUrlRecordTask(context, accessToken, DeviceType2.BP.getKey(), customDialogProgress, taskCallback);
		super.execute();
	}

	/**
	 * 分享的内容描述：总次数、异常次数、本月次数、本月异常次数
	 */
	private String logShareData() {
		StringBuilder sb = new StringBuilder();
		// stat_describe gets the stat_bp label, then the four counts in this order: total,
		// abnormal, month total, month abnormal.
		sb.append(context.getString(R.string.stat_describe, context.getString(R.string.stat_bp), report.totalCounts, report.abnormalCounts, report.monthTotalCounts, report.monthAbnormalCounts));
		return sb.toString();
	}
}
