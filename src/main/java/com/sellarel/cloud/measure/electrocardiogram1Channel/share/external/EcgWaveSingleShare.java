/*
 * Shares one ECG waveform segment, in the same way as the report share. initShareContent takes an
 * EcgSegment from TemporaryData under its class name and fills a ShareContent with fixed texts
 * plus the account nickname. execute asks GroupHelper for a waveform share URL built from the
 * segment's record id, segment id and duration, then runs the base share. askDoctor switches the
 * platform value and calls execute.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.share.external;

import android.content.Context;

import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareContent;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.rafy.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 心电波形图分享
 */
public class EcgWaveSingleShare extends AbstractCloudShare {

	/**
	 * Stays null unless TemporaryData holds a segment under the EcgSegment class name;
	 * buildDescription and execute both read it.
	 */
	private EcgSegment segment;

	public EcgWaveSingleShare(Context context) {
		super(context);
	}

	@Override
	protected void initShareContent() {
		// 分装数据 begin
		if (TemporaryData.containsKey(EcgSegment.class.getName())) {
			segment = (EcgSegment) TemporaryData.get(EcgSegment.class.getName());

			// Stores the segment back under the same key so later reads still find it.
			TemporaryData.save(EcgSegment.class.getName(), segment);

			shareData = new ShareContent();
			shareData.setTitle("心电波形图分享");
			shareData.setDescription(buildDescription());
			shareData.setSecondaryTitle("示例医院健康心电波形图分享");
			shareData.setIconUrl(account.getNickname()
					+ "给您分享了心电波形图，来自示例医院健康");
			shareData
					.setSecondaryContent("我正在使用示例医院健康，将健康信息与您分享！");
			shareData.setPageUrl(account.getNickname()
					+ "给您分享了心电波形图,来自示例医院健康\n");
			shareData.setPlatform(268435462);
		}

	}

	private String buildDescription() {
		DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// The measure time is in seconds and is multiplied by 1000 for Date.
		Date date = new Date(segment.getMeasureTime().longValue() * 1000);

		StringBuilder mBuilder = new StringBuilder();
		mBuilder.append("我的心电片段数据：检测时间 ");
		mBuilder.append(df.format(date));

		return mBuilder.toString();
	}

	@Override
	public void execute() {
		String accessToken = account.getAccessToken();
		Integer recordId = segment.getRecordID();

		String module = "ecg";
		// The segment id and duration pick the piece of the record that the share URL covers.
		int waveId = segment.getSegmentId();
		int waveLength = segment.getDuration();

		CustomDialogProgress progressDialog = new CustomDialogProgress(context,
				context.getResources().getString(R.string.share_progress_hint));

		GroupHelper.doWaveShareUrlRecordTask(context, accessToken, module,
				recordId, waveId, waveLength, progressDialog, taskCallback);

		super.execute();
	}

	@Override
	public void askDoctor() {
		// Only the platform value changes before the same execute path runs.
		shareData.setPlatform(268435464);
		execute();
	}

}
