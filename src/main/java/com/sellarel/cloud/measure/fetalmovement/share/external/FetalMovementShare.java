/*
 * Builds the outside-app share for one fetal-movement record that was left in TemporaryData under
 * the FetalMovement class name. initShareContent reads that record, stores it back, and fills a
 * ShareContent with an icon image, resource strings and a description. The description joins the
 * average fetal movement with the measurement duration. execute asks GroupHelper for a share URL
 * by the record's ID, shows a progress dialog, and then calls the base execute. execute and
 * buildDescription both use the record field, so initShareContent must have found a cached record.
 */
package com.sellarel.cloud.measure.fetalmovement.share.external;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareContent;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.util.BitmapHelper;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.rafy.R;

/**
 * @function 胎动外部分享接口实现
 */
public class FetalMovementShare extends AbstractCloudShare {

	/**
	 * Assigned only in initShareContent, from the TemporaryData entry.
	 */
	private FetalMovement fetalMovement;

	public FetalMovementShare(Context context) {
		super(context);
	}

	@Override
	protected void initShareContent() {
		if (TemporaryData.containsKey(FetalMovement.class.getName())) {
			fetalMovement = (FetalMovement) TemporaryData.get(FetalMovement.class
					.getName());
			TemporaryData.save(FetalMovement.class.getName(), fetalMovement);

			shareData = new ShareContent();
			// Loads the drawable, passing 30 as BitmapHelper's third argument.
			shareData.setImage(BitmapHelper.loadBitmap(context, R.drawable.fetal_heart_movement, 30));
			shareData.setTitle(context.getString(R.string.share_title,
					context.getString(R.string.fetal_moven)));
			shareData.setDescription(buildDescription());
			shareData.setSecondaryTitle(context.getString(R.string.share_single_email_subject,
					context.getString(R.string.fetal_moven)));
			shareData.setIconUrl(context.getString(R.string.share_single_fm_email_foot_title,
                    account.getNickname(), context.getString(R.string.fetal_moven)));
			shareData.setSecondaryContent(context.getString(R.string.share_email_contenet));
			shareData.setPageUrl(context.getString(R.string.share_single_sms_description,
					account.getNickname(), context.getString(R.string.fm_record)));
			// The same platform constant that the list share uses.
			shareData.setPlatform(268435462);
		}
	}

	@Override
	public void execute() {
		String accessToken = account.getAccessToken();
		// The record ID picks the single measurement to share; the two later identifier slots stay
		// null.
		Integer recordID = fetalMovement.getRecordID();
		CustomDialogProgress dialog = new CustomDialogProgress(context,
				context.getString(R.string.share_progress_hint));
		GroupHelper.doShareUrlRecordTask(context, accessToken, DeviceType2.FM
				.getKey(), recordID, null, null, dialog, taskCallback);
		super.execute();
	}

	/**
	 * Fills share_fm_single_wx_descriptions with the average fetal movement and appends the
	 * formatted duration; a null record is logged before the text is built.
	 */
	private final String buildDescription() {
		if (fetalMovement == null) {
			FrameworkLog.logError(getClass().getSimpleName(),
					"mFetalHeart,null pointer exception");
		}
		String description = context.getString(R.string.share_fm_single_wx_descriptions,
				fetalMovement.getAvgFetal())
				+ formatDuration(fetalMovement);
		return description;
	}

    /**
     * 将测量时长格式化为时、分、秒。
     */
	@Deprecated
	private String formatDuration(FetalMovement fetalMovement) {
		// The duration is taken as seconds and split up: 3725 gives hour 1, minute 2, second 5.
		// Hour and minute parts appear only when non-zero, and seconds always appear, so 45 gives
		// just the seconds text. A null record or duration gives "--".
		if (fetalMovement != null && fetalMovement.getMeasureDuration() != null) {
			int second = fetalMovement.getMeasureDuration().intValue() % 60;
			int hour = fetalMovement.getMeasureDuration().intValue() / 3600;
			int minut = (fetalMovement.getMeasureDuration().intValue() % 3600) / 60;
			String result = "";
			if (hour != 0) {
				result = result + context.getString(R.string.measure_hour, hour);
			}
			if (minut != 0) {
                result = result + context.getString(R.string.measure_minute, minut);
			}
			result = result + context.getString(R.string.measure_second, second);
			return result;
		} else {
			return "--";
		}
	}

}
