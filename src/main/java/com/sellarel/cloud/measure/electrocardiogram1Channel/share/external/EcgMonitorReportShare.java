/*
 * Shares an ECG monitoring report. initShareContent looks up a Record that was stored in
 * TemporaryData under the Record class name. It then fills a ShareContent with a title, an image
 * chosen from the record's abnormal value, a description built from the record, and texts from
 * string resources that include the account nickname. execute asks GroupHelper for a share URL for
 * the record's id and then runs the base share. askDoctor changes the platform value and then
 * calls execute.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.share.external;

import android.content.Context;

import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.electrocardiogram1Channel.ElectroCardioGram1ChannelModule;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareContent;
import com.sellarel.framework.util.BitmapHelper;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.rafy.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 心电监测报告分享
 */
public class EcgMonitorReportShare extends AbstractCloudShare {

	/**
	 * Set only when TemporaryData holds a record; execute and buildDescription need it non-null.
	 */
	private Record record;

	public EcgMonitorReportShare(Context context) {
		super(context);
	}

	@Override
	protected void initShareContent() {
		// 分装数据 begin
		if (TemporaryData.containsKey(Record.class.getName())) {
			record = (Record) TemporaryData.get(Record.class.getName());

			// Puts the same record back under the same key, so it stays available for later reads.
			TemporaryData.save(Record.class.getName(), record);

			shareData = new ShareContent();
			shareData.setTitle("心电监测报告分享");
			shareData.setImage(BitmapHelper.loadBitmap(context, ElectroCardioGram1ChannelModule.resourcesMatch2Share(record.getAbnormal()),30));
			shareData.setDescription(buildDescription());
			shareData.setSecondaryTitle(context.getString(
					R.string.share_single_email_subject, "心电"));
			shareData.setIconUrl(context.getString(
					R.string.share_single_email_foot_title,
					account.getNickname(), "心电"));
			shareData.setSecondaryContent(context
					.getString(R.string.share_email_contenet));
			shareData.setPageUrl(context.getString(
					R.string.share_single_sms_description,
					account.getNickname(), "心电"));
			// askDoctor later overwrites this fixed platform value.
			shareData.setPlatform(268435462);
		}

	}

	private String buildDescription() {
		DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		int symptomTimes = 0;
		// The measure time is stored in seconds and multiplied by 1000 to get the milliseconds
		// that Date needs.
		Date date = new Date(record.getMeasureTime().longValue() * 1000);
		// The count shown is feel times plus event times, so 2 and 3 give 5.
		symptomTimes = record.getFeelTimes() + record.getEventTimes();
		StringBuilder mBuilder = new StringBuilder();
		mBuilder.append("我的心电全程数据：检测时间 ");
		mBuilder.append(df.format(date));
		mBuilder.append(" 心律失常");
		mBuilder.append(symptomTimes);
		mBuilder.append("次");

		return mBuilder.toString();
	}

	@Override
	public void execute() {
		String accessToken = account.getAccessToken();
		// Relies on initShareContent having found a record.
		Integer recordId = record.getRecordID();

		String module = "ecg";

		CustomDialogProgress progressDialog = new CustomDialogProgress(context,
				context.getString(R.string.share_progress_hint));

		GroupHelper.doShareUrlRecordTask(context, accessToken, module,
				recordId, null, null, progressDialog, taskCallback);

		super.execute();
	}

	@Override
	public void askDoctor() {
		// Switches only the platform value; the rest of the share content built earlier stays the
		// same.
		shareData.setPlatform(268435464);
		execute();
	}
}
