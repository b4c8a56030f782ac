/*
 * Builds the share content for the recent ear-temperature trend and asks for a share link to it.
 * initShareContent reads the ReportEntity from TemporaryData and builds a description from its
 * total and abnormal counts. execute identifies the data by report.measureUID instead of a month
 * key, so it needs report to have been set by initShareContent.
 */
package com.sellarel.cloud.measure.eartemperature.share.external;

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
 * 当前类注释:耳温近期报告分享实现类
 */
public class EarTemperatureRecentlyShare extends AbstractCloudShare {
    /**
     * Assigned only when TemporaryData holds a ReportEntity. execute dereferences it directly.
     */
    private ReportEntity report;

    public EarTemperatureRecentlyShare(Context context) {
        super(context);
    }

    @Override
    protected void initShareContent() {
        if (TemporaryData.containsKey(ReportEntity.class.getName())) {

            report = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
            TemporaryData.save(ReportEntity.class.getName(), report);

            shareData = new ShareContent();
            shareData.setTitle("体温趋势");
            // With totalCounts 10 and abnormalCounts 3 this reads "近10次检测结果中，体温异常情况出现3次".
            shareData.setDescription("近" + report.totalCounts + "次检测结果中，体温异常情况出现" + report.abnormalCounts + "次");
            shareData.setSecondaryTitle("示例医疗体温趋势分享");
            shareData.setIconUrl(account.getNickname() + "给您分享了体温趋势，来自示例医疗");
            shareData.setSecondaryContent("我正在使用示例医疗，将健康信息与您分享！");
            shareData.setPageUrl(account.getNickname() + "给您分享了体温趋势,来自示例医疗\n");
            shareData.setPlatform(268435462);
        }
    }

    @Override
    public void execute() {
        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        CustomDialogProgress progress = new CustomDialogProgress(context, "正在生成链接");

        // measureUID goes in the fifth argument. The record-ID and month-key slots are null,
        // unlike the list and monthly shares.
        GroupHelper.doShareUrlRecordTask(context, accessToken, DeviceType2.ET.getKey(), null, report.measureUID, null, progress, taskCallback);

        super.execute();
    }

}
