/*
 * Shares a blood sugar table. initShareContent takes the ReportEntity from TemporaryData, keeps it
 * and saves it back. It then fills the title, the email subject, footer and SMS text from the
 * table label, a description with the month and the total and abnormal counts, and a fixed
 * group-chat image. execute asks doTableShareUrlRecordTask for a link starting at
 * startShareYYYYMMDD and then calls super, so report must already be set.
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

public class BloodGlucoseTableShare extends AbstractCloudShare {

    private ReportEntity report;

    public BloodGlucoseTableShare(Context context) {
        super(context);
    }

    @Override
    protected void initShareContent() {

        if (TemporaryData.containsKey(ReportEntity.class.getName())) {
            this.report = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
            TemporaryData.save(ReportEntity.class.getName(), report);
            shareData = new ShareContent();
            // The title, email subject, footer and SMS text all reuse the same table label from
            // dismissProgressDialog.
            shareData.setTitle(dismissProgressDialog());
            shareData.setDescription(logShareData());
            // The image is always the fixed table drawable, whatever the report holds.
            shareData.setImage(BitmapHelper.loadBitmap(context, R.drawable.blood_sugar_table_group_chat, 30.0F));

            shareData.setSecondaryTitle(context.getString(R.string.share_email_subject, dismissProgressDialog()));
            shareData.setIconUrl(context.getString(R.string.share_email_foot_title, account.getNickname(), dismissProgressDialog()));
            shareData.setSecondaryContent(context.getString(R.string.share_email_contenet));
            shareData.setPageUrl(context.getString(R.string.share_sms_description, account.getNickname(), dismissProgressDialog()));

            // 分享平台标志位
            shareData.setPlatform(268435462);
        }
    }

    /**
     * Returns the blood sugar table label string resource; it performs no dialog work.
     */
    private String dismissProgressDialog() {
        return context.getString(R.string.blood_sugar_table);
    }

    @Override
    public void execute() {
        String token = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        CustomDialogProgress dialogProgress = new CustomDialogProgress(context, context.getString(R.string.share_progress_hint));
        // This uses the table variant of the link request, which takes the start date string in
        // place of the id and month slots.
        GroupHelper.doTableShareUrlRecordTask(context, token, DeviceType2.BS.getKey(), report.startShareYYYYMMDD, dialogProgress, taskCallback);
        super.execute();
    }

    private String logShareData() {
        // The month is read from characters at index 4 and 5 of startShareYYYYMMDD, so "…0315"
        // gives "03", and Integer.valueOf drops the zero to give 3. A string shorter than six
        // characters throws StringIndexOutOfBoundsException, and non-digits throw
        // NumberFormatException.
        String yearStr = report.startShareYYYYMMDD;
        Integer month = Integer.valueOf(yearStr.substring(4, 6));
        // The month, totalCounts and abnormalCounts are formatted in that order into the detection
        // resource.
        return "" + context.getString(R.string.blood_sugar_wx_detection, month, report.totalCounts, report.abnormalCounts);
    }

}
