/*
 * Shares a single fetal movement record as a link. initShareContent takes the FetalMonitor held in
 * TemporaryData and builds the share content from string resources, using the average and the
 * formatted duration as the description. execute then asks GroupHelper for a share URL for that
 * record under the FHM device type, shows a progress dialog and runs super.execute. setShareFlag
 * overrides the platform on the current shareData and returns this for chaining.
 */
package com.sellarel.cloud.measure.fetalmonitor.share.external;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareContent;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.util.BitmapHelper;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.data.bean.dbtable.FetalMonitor;
import com.sellarel.mcloud.rafy.R;

/**
 * @Description 胎动分享
 */
public class FetalMonitorShare extends AbstractCloudShare {

    private int shareFlag = -1;

    private FetalMonitor fetalMonitor;

    public FetalMonitorShare(Context context) {
        super(context);
    }

    /**
     * Only values above 268435456 are stored; anything else leaves shareFlag at -1 and the
     * platform untouched. initShareContent replaces shareData with a new object that sets its own
     * platform, so a flag set before that call is lost once it builds content.
     */
    public FetalMonitorShare setShareFlag(int platform) {
        if (platform > 268435456) {
            this.shareFlag = platform;
            this.shareData.setPlatform(shareFlag);
        }
        return this;
    }

    @Override
    protected void initShareContent() {

        // With no stored record, shareData is not rebuilt and fetalMonitor stays null, so execute
        // returns at once.
        if (!TemporaryData.containsKey(FetalMonitor.class.getName())) {
            return;
        }

        fetalMonitor = (FetalMonitor) TemporaryData.get(FetalMonitor.class.getName());
        // 将数据重新存回临时数据中
        TemporaryData.save(FetalMonitor.class.getName(), fetalMonitor);

        shareData = new ShareContent();
        shareData.setImage(BitmapHelper.loadBitmap(context, R.drawable.fetal_heart_movement, 30.0F));
        shareData.setTitle(context.getString(R.string.share_title, context.getString(R.string.fetal_moven)));
        shareData.setDescription(dismissProgressDialog());
        shareData.setSecondaryTitle(context.getString(R.string.share_single_email_subject, context
                .getString(R.string.fetal_moven)));
        shareData.setIconUrl(context.getString(R.string.share_single_fm_email_foot_title,
                account.getNickname(), context.getString(R.string.fetal_moven)));
        shareData.setSecondaryContent(context.getString(R.string.share_email_contenet));
        shareData.setPageUrl(context.getString(R.string.share_single_sms_description,
                account.getNickname(), context.getString(R.string.fm_record)));
        shareData.setPlatform(268435462);
    }

    @Override
    public void execute() {
        if (fetalMonitor == null) {
            return;
        }
        String accessToken = account.getAccessToken();
        // The value sent as the record identifier comes from getRecordID.
        Integer measureUID = fetalMonitor.getRecordID();
        CustomDialogProgress progress = new CustomDialogProgress(context, context.getString(R.string.share_progress_hint));
        GroupHelper.doShareUrlRecordTask(context, accessToken, DeviceType2.FHM.getKey(), measureUID, null, null,
                progress, taskCallback);
        super.execute();
    }

    private final String dismissProgressDialog() {
        if (fetalMonitor == null) {
            FrameworkLog.logError(getClass().getSimpleName(), "mFetalHeart,null pointer exception");
        }

        // The average is the format argument of the description resource, and the formatted
        // duration is appended after it.
        String value = context.getString(R.string.share_fm_single_wx_descriptions, fetalMonitor.getRateAvg());
        value += formatDuration(fetalMonitor);
        return value;
    }

    /**
     * 格式化测量时长
     */
    @Deprecated
    private String formatDuration(FetalMonitor monitor) {
        // Uses the same hour, minute and second split as the list row, but each part goes through
        // its own string resource and the code adds no padding. For 3725 seconds that is the hour
        // resource with 1, the minute resource with 2 and the second resource with 5; 3605 skips
        // the minute part.
        int second, hour, minute;
        String formatDuration = "";
        if (monitor != null) {
            if (monitor.getMeasureDuration() != null) {
                second = monitor.getMeasureDuration() % 60;
                hour = monitor.getMeasureDuration() / (60 * 60);
                minute = (monitor.getMeasureDuration() % (60 * 60)) / 60;

                if (hour != 0) {
                    formatDuration += context.getString(R.string.measure_hour, hour);
                }

                if (minute != 0) {
                    formatDuration = formatDuration
                            + context.getString(R.string.measure_minute, minute);
                }

                formatDuration += context.getString(R.string.measure_second, second);

                return formatDuration;
            }
        }

        // A null record or a null duration returns "--".
        return "--";
    }
}
