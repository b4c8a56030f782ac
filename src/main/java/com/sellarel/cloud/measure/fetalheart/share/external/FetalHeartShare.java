/*
 * Builds the outside-app share for one fetal heart measurement held in TemporaryData.
 * initShareContent reads the measurement, then fills the inherited shareData with a localized
 * title, an icon and a description made of the average rate and the measuring time. execute
 * requests a share link for the measurement's record id under a progress dialog, then runs the
 * base share step. Without a measurement in TemporaryData, no content is built and execute returns
 * at once.
 */
package com.sellarel.cloud.measure.fetalheart.share.external;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareContent;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.util.BitmapHelper;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.rafy.R;

/**
 * 胎心分享
 */

public class FetalHeartShare extends AbstractCloudShare {
	/**
	 * 胎心
	 */
	private FetalHeart fetalHeart;

	public FetalHeartShare(Context mContext) {
		super(mContext);
	}

	@Override
	protected void initShareContent() {
		if (TemporaryData.containsKey(FetalHeart.class.getName())) {

			this.fetalHeart = (FetalHeart) TemporaryData
					.get(FetalHeart.class.getName());
			// Writes the same object back under its key so the entry still holds this measurement
			// after the read.
			TemporaryData.save(FetalHeart.class.getName(), fetalHeart);

			shareData = new ShareContent();

			String fetal_heart_type = context.getString(R.string.fetal_heart);
			shareData.setTitle(context.getString(R.string.share_title,
					fetal_heart_type));
			shareData.setImage(BitmapHelper.loadBitmap(context,
					R.drawable.fetal_heart, 30.0F));// 设置图标
			// The description reads fetalHeart, so it is built only after the field is assigned
			// above.
			shareData.setDescription(buildDescription());

			shareData.setSecondaryTitle(context.getString(
					R.string.share_single_email_subject, fetal_heart_type));
			shareData.setIconUrl(context.getString(
					R.string.share_single_email_foot_title,
					account.getNickname(), fetal_heart_type));
			shareData.setSecondaryContent(context
					.getString(R.string.share_email_contenet));
			shareData.setExtraText(context.getString(
					R.string.share_single_sms_description,
					account.getNickname(), fetal_heart_type));

			shareData.setPlatform(268435462);
		}
	}

	@Override
	public void execute() {
		if (fetalHeart == null) {
			return;
		}
		final String token = account.getAccessToken();
		// A single record is identified by its record id, so the time argument is null, the
		// reverse of the monthly list share.
		final Integer record_uid = fetalHeart.getRecordID();
		CustomDialogProgress cdp = new CustomDialogProgress(context,
				context.getString(R.string.share_progress_hint));

		GroupHelper.doShareUrlRecordTask(context, token,
				DeviceType2.FH.getKey(), record_uid, null, null, cdp,
				taskCallback);
		super.execute();
	}

	// ///////////////以下为说明信息///////////////////////////
	/**
	 * 构建分享的描述信息
	 * 
	 * @return
	 */
	private final String buildDescription() {

		if (fetalHeart == null) {
			FrameworkLog.logError(getClass().getSimpleName(),
					"mFetalHeart,null pointer exception");
		}

		StringBuilder str = new StringBuilder();
		str.append(context.getString(R.string.share_fh_single_wx_descriptions,
				fetalHeart.getAvgFetal()));
		// The duration text is appended straight after the average-rate sentence with no
		// separator.
		str.append(formatDuration(fetalHeart));

		return str.toString();

	}

	/**
	 * 时长
	 */
	@Deprecated
	private String formatDuration(FetalHeart fh) {

		String durationString = "";

		// Both the record and its duration must be present; otherwise the text is the placeholder
		// "--".
		if (null != fh && null != fh.getMeasureDuration()) {

			/**
			 * 秒
			 */
			int mSecond = fh.getMeasureDuration().intValue() % 60;

			/**
			 * 小时
			 */
			int hour = fh.getMeasureDuration().intValue() / 3600;

			/**
			 * 分钟
			 */
			int minute = fh.getMeasureDuration().intValue() % 3600 / 60;

			// The duration in seconds is split into parts: 3725 gives hour 1, minute 125 / 60 = 2,
			// second 5. Hours and minutes are added only when non-zero, so 45 yields only the
			// seconds string and 3605 yields hours and seconds with no minute part; seconds are
			// always appended, even when 0.
			if (hour != 0) {

				durationString += context.getString(R.string.measure_hour, hour);
			}

			if (minute != 0) {
				durationString += context.getString(R.string.measure_minute,minute);
			}
			durationString += context.getString(R.string.measure_second, mSecond);
		} else {
			durationString = "--";
		}

		return durationString;
	}
}
