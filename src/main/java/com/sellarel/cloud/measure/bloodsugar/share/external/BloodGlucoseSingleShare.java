/*
 * Shares one blood sugar reading. initShareContent takes the BloodSugar from TemporaryData, keeps
 * it and saves it back, then builds every text from formatted string resources: the title, a
 * description containing the reading, email subject, footer and body, and the SMS text. Its image
 * is chosen from the reading by BloodSugarModule.resourcesMatch2Share. execute asks GroupHelper
 * for a link keyed by the record id and then calls super, so it needs sugar to have been set
 * first.
 */
package com.sellarel.cloud.measure.bloodsugar.share.external;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarModule;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareContent;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.BitmapHelper;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.rafy.R;

/**
 * 血糖分享
 */
public class BloodGlucoseSingleShare extends AbstractCloudShare {

    private BloodSugar sugar;

    public BloodGlucoseSingleShare(Context context) {
        super(context);
    }

    @Override
    protected void initShareContent() {

        if (TemporaryData.containsKey(BloodSugar.class.getName())) {
            this.sugar = (BloodSugar) TemporaryData.get(BloodSugar.class.getName());

            TemporaryData.save(BloodSugar.class.getName(), sugar);
            shareData = new ShareContent();

            shareData.setTitle(context.getString(R.string.share_title, context.getString(R.string.blood_sugar)));
            // The displayed sugar value is put into the formatted description resource.
            shareData.setDescription(context.getString(R.string.share_bs_single_wx_description, sugar.getSugarDisplay()));

            // The image resource depends on the reading itself and is loaded with the same 30.0F
            // argument as the other shares.
            shareData.setImage(BitmapHelper.loadBitmap(context, BloodSugarModule.resourcesMatch2Share(sugar), 30.0F));

            //邮件
            shareData.setSecondaryTitle(context.getString(R.string.share_single_email_subject, context.getString(R.string.blood_sugar)));
            // The footer text combines the account nickname and the blood sugar label.
            shareData.setIconUrl(context.getString(R.string.share_single_email_foot_title, account.getNickname(), context.getString(R.string.blood_sugar)));
            shareData.setSecondaryContent(context.getString(R.string.share_email_contenet));

            // The SMS text is formatted from the nickname and the blood sugar label and passed to
            // setPageUrl.
            shareData.setPageUrl(context.getString(R.string.share_single_sms_description, account.getNickname(), context.getString(R.string.blood_sugar)));

            // 分享平台标志位
            shareData.setPlatform(268435462);
        }
    }

    @Override
    public void execute() {
        // The token comes from the inherited account field, whereas the monthly, recent and table
        // shares ask AccountProxy for it.
        String token = account.getAccessToken();
        String module = DeviceType2.BS.getKey();
        // The record id goes in the first id slot of doShareUrlRecordTask, and the measure UID
        // slot and month slot are null.
        Integer measureUid = sugar.getRecordID();
        CustomDialogProgress dialogProgress = new CustomDialogProgress(context, context.getString(R.string.share_progress_hint));
        GroupHelper.doShareUrlRecordTask(context, token, module, measureUid, null, null, dialogProgress, taskCallback);
        super.execute();
    }

}
