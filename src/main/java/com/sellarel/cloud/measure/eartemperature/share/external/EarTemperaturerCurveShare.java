/*
 * Builds the share content for the ear-temperature curve and asks for a share link covering the
 * same time span. initShareContent reads the ReportEntity from TemporaryData and writes a
 * description that joins a start-date phrase with a trend sentence about recentDay and the counts.
 * execute passes recentDay, measureUID and startShareYYYYMMDD to doCurveShareUrlRecordTask, so it
 * must run after initShareContent has set report.
 */
package com.sellarel.cloud.measure.eartemperature.share.external;

import android.content.Context;
import android.text.TextUtils;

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
 * 类描述： 耳温曲线图分享实现类。<br>
 */
public class EarTemperaturerCurveShare extends AbstractCloudShare {

    /**
     * Assigned only when TemporaryData holds a ReportEntity. getTimeRangeText and execute read it
     * without checking for null.
     */
    private ReportEntity report;

    public EarTemperaturerCurveShare(Context context) {
        super(context);
    }

    @Override
    protected void initShareContent() {
        if (TemporaryData.containsKey(ReportEntity.class.getName())) {

            report = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
            TemporaryData.save(ReportEntity.class.getName(), report);

            shareData = new ShareContent();
            shareData.setTitle(context.getString(R.string.share_title, context.getString(R.string.curve_et)));
            shareData.setImage(BitmapHelper.loadBitmap(context, R.drawable.measure_data_tendency, 30.0F));
            // The start-date text comes first. trend_hint is then filled with recentDay, the
            // body-temperature label, totalCounts and abnormalCounts.
            shareData.setDescription(getTimeRangeText() + context.getString(R.string.trend_hint, report.recentDay, context.getString(R.string.body_temperature), report.totalCounts, report.abnormalCounts));
            shareData.setSecondaryTitle(context.getString(R.string.share_email_subject, context.getString(R.string.curve_et)));
            shareData.setIconUrl(context.getString(R.string.share_email_foot_title, account.getNickname(), context.getString(R.string.curve_et)));
            shareData.setSecondaryContent(context.getString(R.string.share_email_contenet));
            shareData.setPageUrl(context.getString(R.string.share_sms_description, account.getNickname(), context.getString(R.string.curve_et)));
            shareData.setPlatform(268435462);
        }
    }

    /**
     * Takes month and day out of startShareYYYYMMDD by character position and formats them with
     * trend_time_start.
     */
    private String getTimeRangeText() {
        String month = "";
        String day = "";
        // TextUtils.isEmpty also covers null. In that case no substrings are taken and the
        // template gets blank month and day.
        if (!TextUtils.isEmpty(report.startShareYYYYMMDD)) {
            // Reads the value as YYYYMMDD, so indices 4–5 are the month and 6–7 the day. A
            // non-empty value shorter than eight characters makes substring throw
            // StringIndexOutOfBoundsException.
            month = report.startShareYYYYMMDD.substring(4, 6);
            day = report.startShareYYYYMMDD.substring(6, 8);
        }
        return context.getString(R.string.trend_time_start, month, day);
    }

    @Override
    public void execute() {
        // 添加身份证明
        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        CustomDialogProgress progress = new CustomDialogProgress(context, context.getString(R.string.share_progress_hint));
        // The link request is given the same day count, measure UID and start date that the
        // description was built from, so the shared page matches the text.
        GroupHelper.doCurveShareUrlRecordTask(context, accessToken, DeviceType2.ET.getKey(),
                report.recentDay, report.measureUID, report.startShareYYYYMMDD, progress, taskCallback);
        super.execute();
    }
}
