/*
 * Shares a recent blood sugar trend. initShareContent takes the ReportEntity from TemporaryData,
 * keeps it and saves it back. It then builds a description around totalCounts, nickname-based
 * secondary texts, and the platform flag. execute requests a share link for the report's
 * measureUID through GroupHelper with a progress dialog and taskCallback, then calls super. It
 * needs report to have been set by initShareContent.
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
import com.sellarel.mcloud.data.bean.java.ReportEntity;

public class BloodGlucoseRecentlyShare extends AbstractCloudShare {

    private ReportEntity report;

    public BloodGlucoseRecentlyShare(Context context) {
        super(context);
    }

    @Override
    protected void initShareContent() {

        if (TemporaryData.containsKey(ReportEntity.class.getName())) {
            this.report = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
            TemporaryData.save(ReportEntity.class.getName(), report);
            shareData = new ShareContent();
            shareData.setTitle("血糖趋势");
            // The description puts the number of recent checks, totalCounts, between fixed text.
            shareData.setDescription("近" + report.totalCounts + "次血糖检测结果");
            shareData.setSecondaryTitle("示例云血糖趋势分享");
            shareData.setIconUrl(account.getNickname() + "给您分享了血糖趋势，来自示例云");
            shareData.setSecondaryContent("我正在使用示例云，将健康信息与您分享！");
            shareData.setPageUrl(account.getNickname() + "给您分享了血糖趋势,来自示例云\n");
            // 分享平台标志位
            shareData.setPlatform(268435462);
        }
    }

    @Override
    public void execute() {
        // The token comes from the current account through AccountProxy, not from the inherited
        // account field.
        String token = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        CustomDialogProgress dialogProgress = new CustomDialogProgress(context, "正在生成链接");
        // Only the measure UID slot is filled. The record id slot and the month slot are null,
        // which makes this a request for a trend link.
        GroupHelper.doShareUrlRecordTask(context, token, DeviceType2.BS.getKey(), null, report.measureUID, null, dialogProgress, taskCallback);
        super.execute();
    }

}
