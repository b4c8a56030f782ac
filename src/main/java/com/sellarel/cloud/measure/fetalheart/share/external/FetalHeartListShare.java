/*
 * Builds the outside-app share for a monthly fetal heart report held in TemporaryData.
 * initShareContent reads the report and fills the inherited shareData with a title, a formatted
 * month line and fixed texts. execute then asks the server for a share link keyed by the report's
 * year-month, with a progress dialog, and runs the base share step. execute does nothing unless
 * initShareContent found a report first.
 */
package com.sellarel.cloud.measure.fetalheart.share.external;

import android.content.Context;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareContent;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.rafy.R;

import java.util.Date;

/**
 * 功能：胎心批月报表外部分享
 */
public class FetalHeartListShare extends AbstractCloudShare {
	 
	/**
	 * Set only by initShareContent; stays null when TemporaryData has no entry under this class
	 * name, which makes execute return at once.
	 */
	private ReportEntity report;

 
	public FetalHeartListShare(Context mContext) {
		super(mContext);
	}

 
	@Override
    protected void initShareContent() {
    	if(TemporaryData.containsKey(ReportEntity.class.getName())){
    		
    		this.report = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
    		// Puts the same object back under the same key, so the entry still maps to this report
    		// after the read.
    		TemporaryData.save(ReportEntity.class.getName(), report);
    		
			shareData = new ShareContent();
    		
			shareData.setTitle(context.getString(R.string.list_fh));
			shareData.setDescription(formatDate());

			shareData.setSecondaryTitle("示例医院胎心列表分享");
			shareData.setIconUrl(account.getNickname() + "给您分享了血胎心列表"
					+ "，来自示例医院");
			shareData.setSecondaryContent("我正在使用示例医院，将健康信息与您分享！");
			shareData.setExtraText(account.getNickname() + "给您分享了"
					+ "胎心列表,来自示例医院" + "\n");
			shareData.setPlatform(268435462);
    		
    	}
    }

	@Override
	public void execute() {
		if (report == null) {
			return;
		}
		
		final String token = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		
		// The list link is identified by month rather than by a record, so the record id and the
		// following argument are passed as null.
		final String record_time = report.curYearMonth;
		 
		CustomDialogProgress cdp = new CustomDialogProgress(context, "正在生成链接");
		
		GroupHelper.doShareUrlRecordTask(context, token,
				DeviceType2.FH.getKey(), null, null, record_time, cdp,
				taskCallback);
		
		// The base share step runs only after the link task has been started with taskCallback.
		super.execute();
	}

	/**
	 * 将时间进行格式化
	 * 
	 * @return
	 */
	private String formatDate() {
		StringBuffer dateString = new StringBuffer();
		String time = null;

		// Converts the stored year-month text into the report-date format by parsing it to a Date
		// and reformatting its millisecond value.
		Date date = DateUtils.parseDate(report.curYearMonth,
				DateUtils.FORMAT_YEAR_MONTH);
		long millis = date.getTime();

		time = DateUtils.formatDate(millis, DateUtils.FORMAT_REPORT_DATE);
		dateString.append(time);

		return dateString.toString();
	}
 

}
