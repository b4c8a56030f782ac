/*
 * Builds the share content for one month's ear-temperature list and asks for a share link to it.
 * initShareContent reads the ReportEntity kept in TemporaryData under its class name, stores it in
 * report, and fills shareData with a title, the formatted month and texts naming the current user.
 * execute then sends report.curYearMonth with the access token to GroupHelper, so initShareContent
 * must have found that entry first.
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
import com.sellarel.mcloud.rafy.R;

/**
 * 当前类注释:耳温数据列表分享实现
 */
public class EarTemperatureListShare extends AbstractCloudShare {
    /**
     * Set only when initShareContent finds a ReportEntity in TemporaryData. execute and
     * getDateText read it without checking for null.
     */
    private ReportEntity report;

    public EarTemperatureListShare(Context context) {
        super(context);
    }

    @Override
    protected void initShareContent() {
        if (TemporaryData.containsKey(ReportEntity.class.getName())) {

            report = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
            // Writes the same object back under the same key after reading it, so other readers of
            // that key still get this report.
            TemporaryData.save(ReportEntity.class.getName(), report);


            shareData = new ShareContent();
            shareData.setTitle(context.getString(R.string.list_et));
            shareData.setDescription(getDateText());
            shareData.setSecondaryTitle("示例医疗体温列表分享");
            shareData.setIconUrl(account.getNickname() + "给您分享了体温列表，来自示例医疗");
            shareData.setSecondaryContent("我正在使用示例医疗，将健康信息与您分享！");
            shareData.setPageUrl(account.getNickname() + "给您分享了体温列表,来自示例医疗\n");
            shareData.setPlatform(268435462);
        }
    }

    @Override
    public void execute() {
        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        // The month key is the only record identifier sent. The record-ID and measure-UID argument
        // slots are passed as null.
        String key = report.curYearMonth;
        CustomDialogProgress progress = new CustomDialogProgress(context, "正在生成链接");

        GroupHelper.doShareUrlRecordTask(context, accessToken, DeviceType2.ET.getKey(), null, null, key, progress, taskCallback);

        super.execute();
    }

    /**
     * 获取显示的日期文本
     */
    private String getDateText() {
        // Parses curYearMonth with YEAR_MONTH_FORMAT, takes its time value and formats that again
        // with DAY_FORMAT.
        return "" + DateUtils.formatDate(DateUtils.parseDate(
                report.curYearMonth, DateUtils.YEAR_MONTH_FORMAT).getTime(), DateUtils.DAY_FORMAT);
    }
}
