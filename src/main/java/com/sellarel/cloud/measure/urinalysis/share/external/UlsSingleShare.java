/*
 * Builds external share content for one test and starts the task that fetches its share link.
 * initShareContent reads the record from TemporaryData and counts the shown items whose state is
 * not 1 as abnormal. It puts that count and the record's state image into the content. execute
 * then identifies the record to the share task by its record ID.
 */
package com.sellarel.cloud.measure.urinalysis.share.external;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.urinalysis.UrinalysisModule;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareContent;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.BitmapHelper;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.rafy.R;

/**
 * Shares one urine test that was placed in TemporaryData under the Urinalysis class name.
 */
public class UlsSingleShare extends AbstractCloudShare {

	private Urinalysis urinalysis;

	public UlsSingleShare(Context context) {
		super(context);
	}

	@Override
	protected void initShareContent() {
		if (!TemporaryData.containsKey(Urinalysis.class.getName()))
			return;
		urinalysis = (Urinalysis) TemporaryData.get(Urinalysis.class.getName());
		// For example, five shown items of which two have a state other than 1 put "2" into the
		// description.
		int abnormal = 0;
		for (Urinalysis.FactorItem item : urinalysis.getShowItemList()) {
			if (item.state != 1) {
				abnormal++;
			}
		}
		String name = context.getString(R.string.module_urinalysis);
		shareData = new ShareContent();
		shareData.setTitle(context.getString(R.string.share_title, name));
		// The count is passed as a string, so the resource placeholder receives text.
		shareData.setDescription(context.getString(R.string.urine_share_single, "" + abnormal));
		// The image comes from getAbnormal, not from the count just computed.
		shareData.setImage(BitmapHelper.loadBitmap(context, UrinalysisModule.requireImageResId(urinalysis.getAbnormal()), 30));
		shareData.setSecondaryTitle(context.getString(R.string.share_single_email_subject, name));
		shareData.setSecondaryContent(context.getString(R.string.share_email_contenet));
		shareData.setPlatform(268435462);
	}

	@Override
	public void execute() {
		CustomDialogProgress progress = new CustomDialogProgress(context, context.getString(R.string.share_progress_hint));
		// Only the record ID identifies the test here; the two other arguments are null.
		GroupHelper.doShareUrlRecordTask(context, account.getAccessToken(), DeviceType2.URINE.getKey(),
				urinalysis.getRecordID(), null, null, progress, taskCallback);
		super.execute();
	}
}
