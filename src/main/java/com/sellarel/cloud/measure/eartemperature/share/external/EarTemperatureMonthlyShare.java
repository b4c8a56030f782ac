/*
 * Builds the share content for an ear-temperature monthly report and asks for a share link to that
 * month. initShareContent takes the ReportEntity left in TemporaryData and fills shareData with
 * fixed titles, a count summary and the user's nickname. execute sends report.curYearMonth to
 * GroupHelper in the same argument slot the list share uses. execute relies on report, so it must
 * run after initShareContent has found the entry.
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
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.java.ReportEntity;

/**
 * 当前类注释:耳温月报分享实现类
 */
public class EarTemperatureMonthlyShare extends AbstractCloudShare {
    /**
     * Filled in initShareContent from TemporaryData. execute and getMonthlySummary read it without
     * checking for null.
     */
    private ReportEntity report;

    public EarTemperatureMonthlyShare(Context context) {
        super(context);
    }

    @Override
    protected void initShareContent() {
        if (TemporaryData.containsKey(ReportEntity.class.getName())) {

            report = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
            // Puts the report back under its class-name key so it stays available to other readers
            // after this read.
            TemporaryData.save(ReportEntity.class.getName(), report);


            shareData = new ShareContent();
            shareData.setTitle("体温月报");
            shareData.setDescription(getMonthlySummary());
            shareData.setSecondaryTitle("示例医疗健康体温月报分享");
            shareData.setIconUrl(account.getNickname() + "给您分享了体温月报，来自示例医疗健康");
            shareData.setSecondaryContent("我正在使用示例医疗健康，将健康信息与您分享！");
            shareData.setPageUrl(account.getNickname() + "给您分享了体温月报,来自示例医疗健康\n");
            shareData.setPlatform(268435462);
        }
    }

    @Override
    public void execute() {
        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        // Only the month key identifies what is shared. The record-ID and measure-UID slots stay
        // null.
        String key = report.curYearMonth;
        CustomDialogProgress progress = new CustomDialogProgress(context, "正在生成链接");

        GroupHelper.doShareUrlRecordTask(context, accessToken, DeviceType2.ET.getKey(), null, null, key, progress, taskCallback);

        super.execute();
    }

    //获取摘要信息
    private String getMonthlySummary() {
        // **共检测体温**次,其中异常**次
        return DateUtils.formatDate(DateUtils.parseDate(
                report.curYearMonth, DateUtils.YEAR_MONTH_FORMAT).getTime(), DateUtils.DAY_FORMAT) +
                "共检测体温" +
                report.totalCounts + "次,其中异常" +
                report.abnormalCounts + "次";
    }
}
