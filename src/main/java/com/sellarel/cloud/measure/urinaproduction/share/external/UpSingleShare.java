/*
 * Builds and starts sharing of one urinary production reading. initShareContent reads the
 * UrinaryProduction left in TemporaryData and fills a ShareContent with the reading's value, an
 * image and footer texts; execute then starts the share-URL task for that reading's record ID.
 * execute reads production, so it relies on initShareContent having found one.
 */
package com.sellarel.cloud.measure.urinaproduction.share.external;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareContent;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.BitmapHelper;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.rafy.R;

public class UpSingleShare extends AbstractCloudShare {

	private UrinaryProduction production;

	public UpSingleShare(Context context) {
		super(context);
	}

	@Override
	protected void initShareContent() {
		// With no stored reading, shareData is not built and production stays unset.
		if (!TemporaryData.containsKey(UrinaryProduction.class.getName()))
			return;
		production = (UrinaryProduction) TemporaryData.get(UrinaryProduction.class.getName());
		// Saves the same object back under the same key, so the reading stays available to later
		// reads.
		TemporaryData.save(UrinaryProduction.class.getName(), production);

		shareData = new ShareContent();
		// 标题
		shareData.setTitle(context.getString(R.string.share_title, context.getString(R.string.module_up)));
		// String concatenation turns the value into text, and a null value becomes "null".
		shareData.setDescription(context.getString(R.string.share_up_single_wx_descriptions,
				"" + production.getUrinaryProduction()));

		shareData.setImage(BitmapHelper.loadBitmap(context, R.drawable.jieguo_ic_niaoliang_share, 30));

		shareData.setSecondaryTitle(context.getString(R.string.share_single_email_subject, context.getString(R.string.module_up)));
		shareData.setIconUrl(context.getString(R.string.share_single_email_foot_title, account.getNickname(), context.getString(R.string.module_up)));
		shareData.setSecondaryContent(context.getString(R.string.share_email_contenet));

		// The page URL uses the SMS description string, while the icon URL uses the single-email
		// footer.
		shareData.setPageUrl(context.getString(R.string.share_single_sms_description, account.getNickname(), context.getString(R.string.module_up)));

		shareData.setPlatform(268435462);
	}

	@Override
	public void execute() {
		String token = account.getAccessToken();

		String deviceCode = DeviceType2.UP.getKey();

		// The record ID identifies the reading in the share task; the two arguments that follow
		// are passed as null.
		Integer recordID = production.getRecordID();

		CustomDialogProgress customDialogProgress = new CustomDialogProgress(
				context,
				context.getString(R.string.share_progress_hint));

		GroupHelper.doShareUrlRecordTask(
				context,
				token,
				deviceCode,
				recordID,
				null,
				null,
				customDialogProgress,
				taskCallback);
		// Runs after the share task has been started with the progress dialog and the inherited
		// taskCallback.
		super.execute();
	}
}
