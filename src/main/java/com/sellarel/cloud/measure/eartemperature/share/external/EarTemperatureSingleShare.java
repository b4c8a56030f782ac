/*
 * Builds the share content for a single ear-temperature record and asks for a share link to that
 * record. initShareContent takes the EarTemperature stored in TemporaryData under its class name
 * and fills shareData from string resources, adding an image chosen by the record's abnormal flag.
 * execute sends the record's ID to GroupHelper, so it depends on initShareContent having loaded
 * temperature first.
 */
package com.sellarel.cloud.measure.eartemperature.share.external;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.eartemperature.EarTemperatureModule;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareContent;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.BitmapHelper;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.rafy.R;

/**
 * 类描述： 耳温单次记录图标分享实现类。<br>
 */
public class EarTemperatureSingleShare extends AbstractCloudShare {

    /**
     * Set in initShareContent only when TemporaryData has an EarTemperature. execute reads
     * getRecordID from it without checking for null.
     */
    private EarTemperature temperature;

    public EarTemperatureSingleShare(Context context) {
        super(context);
    }

    @Override
    protected void initShareContent() {
        if (TemporaryData.containsKey(EarTemperature.class.getName())) {
            temperature = (EarTemperature) TemporaryData.get(EarTemperature.class.getName());// 获取数据源

            // 重新存储
            TemporaryData.save(EarTemperature.class.getName(), temperature);

            shareData = new ShareContent();
            shareData.setTitle(context.getString(R.string.share_title, context.getString(R.string.body_temperature)));
            // EarTemperatureModule.resourcesMatch2Share maps the record's abnormal value to a
            // drawable, so normal and abnormal readings get different share images.
            shareData.setImage(BitmapHelper.loadBitmap(context, EarTemperatureModule.resourcesMatch2Share(temperature.getAbnormal()), 30.0F));
            // The displayed temperature string is put into the resource's format placeholder.
            shareData.setDescription(context.getString(R.string.share_et_single_wx_descriptions, temperature.getTemperatureDisplay()));
            shareData.setSecondaryTitle(context.getString(R.string.share_single_email_subject, context.getString(R.string.body_temperature)));
            shareData.setIconUrl(context.getString(R.string.share_single_email_foot_title, account.getNickname(), context.getString(R.string.body_temperature)));
            shareData.setSecondaryContent(context.getString(R.string.share_email_contenet));
            shareData.setPageUrl(context.getString(R.string.share_single_sms_description, account.getNickname(), context.getString(R.string.body_temperature)));
            shareData.setPlatform(268435462);

        }
    }

    @Override
    public void execute() {
        // Uses the inherited account field, where the other ear-temperature shares fetch the
        // current account through AccountProxy.
        String accessToken = account.getAccessToken();
        String type = DeviceType2.ET.getKey();
        Integer recordId = temperature.getRecordID();

        CustomDialogProgress progress = new CustomDialogProgress(context, context.getString(R.string.share_progress_hint));
        // The record ID goes in the fourth argument. The measure-UID and month-key slots are null.
        GroupHelper.doShareUrlRecordTask(context, accessToken, type, recordId, null, null, progress, taskCallback);
        super.execute();
    }
}
