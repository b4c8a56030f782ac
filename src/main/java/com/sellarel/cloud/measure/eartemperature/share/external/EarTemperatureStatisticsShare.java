/*
 * Builds the share content for the ear-temperature statistics page and asks for a share link to
 * it. initShareContent reads the ReportEntity from TemporaryData and fills shareData with the
 * statistics title, a description built from four counts, a fixed pie-chart image and resource
 * texts naming the user. execute calls doStatShareUrlRecordTask, which is given only the token and
 * device type. The report therefore feeds only the text, not the link request.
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
import com.sellarel.framework.util.BitmapHelper;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.rafy.R;

/**
 * 类描述： 耳温统计图标分享实现类。<br>
 */
public class EarTemperatureStatisticsShare extends AbstractCloudShare {
    /**
     * Loaded in initShareContent. Only getStatDescription reads it.
     */
    private ReportEntity report;

    public EarTemperatureStatisticsShare(Context context) {
        super(context);
    }

    @Override
    protected void initShareContent() {
        if (TemporaryData.containsKey(ReportEntity.class.getName())) {

            report = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
            TemporaryData.save(ReportEntity.class.getName(), report);


            shareData = new ShareContent();
            // getStatTitle is called again for each title-based field and returns the same
            // resource string every time.
            shareData.setTitle(getStatTitle());
            shareData.setDescription(getStatDescription());
            // A fixed statistics drawable is used whatever the report's values are.
            shareData.setImage(BitmapHelper.loadBitmap(context, R.drawable.group_chat_graph_stat_pie, 30.0F));
            shareData.setSecondaryTitle(context.getString(R.string.share_email_subject, getStatTitle()));
            shareData.setIconUrl(context.getString(R.string.share_email_foot_title, account.getNickname(), getStatTitle()));
            shareData.setSecondaryContent(context.getString(R.string.share_email_contenet));
            shareData.setPageUrl(context.getString(R.string.share_sms_description, account.getNickname(), getStatTitle()));
            shareData.setPlatform(268435462);
        }
    }

    /**
     * 获取统计页面的标题
     */
    private String getStatTitle() {
        return context.getString(R.string.stat_et);
    }

    @Override
    public void execute() {

        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();

        CustomDialogProgress progress = new CustomDialogProgress(context, context.getString(R.string.share_progress_hint));
        // No record ID, measure UID or month is passed, so the link covers the device type's
        // statistics as a whole.
        GroupHelper.doStatShareUrlRecordTask(context, accessToken, DeviceType2.ET.getKey(), progress, taskCallback);
        super.execute();
    }

    /**
     * 获取统计页面的描述
     */
    private String getStatDescription() {

        // Fills stat_describe with the statistics title, then the overall total and abnormal
        // counts, then the month's total and abnormal counts, in that order.
        return ""
                + context.getString(R.string.stat_describe, context.getString(R.string.stat_et),
                report.totalCounts, report.abnormalCounts, report.monthTotalCounts, report.monthAbnormalCounts);
    }

}
