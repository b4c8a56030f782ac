/*
 * Builds the external share for the recent blood pressure trend. initShareContent reads the
 * ReportEntity from TemporaryData and writes a description from its total and abnormal counts.
 * execute asks GroupHelper for a share link tied to the report's measurement UID. It reads report
 * directly, so initShareContent must have stored one.
 */
package com.sellarel.cloud.measure.bloodpressure.share.external;

import android.content.Context;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareContent;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.data.bean.java.ReportEntity;

/**
 * 外部分享组件，血压最近测量信息
 */
public class BloodPressureRecentlyShare extends AbstractCloudShare {
	private ReportEntity report;

	public BloodPressureRecentlyShare(Context context) {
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
			shareData.setTitle("血压趋势");
			// For example, totalCounts 10 and abnormalCounts 2 give 近10次检测结果中，血压异常情况出现2次.
			shareData.setDescription("近" + report.totalCounts + "次检测结果中，血压异常情况出现" + report.abnormalCounts + "次");
			shareData.setSecondaryTitle("示例健康血压趋势分享");
			shareData.setIconUrl(account.getNickname() + "给您分享了血压趋势，来自示例健康");
			shareData.setSecondaryContent("我正在使用示例健康，将健康信息与您分享！");

			shareData.setPageUrl(account.getNickname() + "给您分享了趋势月报,来自示例健康\n");

			shareData.setPlatform(268435462);
		}
	}

	@Override
	public void execute() {
		String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();

		CustomDialogProgress customDialogProgress = new CustomDialogProgress(context, "正在生成链接");
		// Only measureUID is sent, and the record ID and month arguments are null.
		GroupHelper.doShareUrlRecordTask(context, accessToken, DeviceType2.BP.getKey(), null, report.measureUID, null, customDialogProgress, taskCallback);
		super.execute();
	}
}
