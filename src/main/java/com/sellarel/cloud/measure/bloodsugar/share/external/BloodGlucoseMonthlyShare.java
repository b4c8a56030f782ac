/*
 * Shares a monthly blood sugar report. initShareContent takes the ReportEntity from TemporaryData,
 * keeps it in a field and saves it back under the same key. It then fills the title, the
 * description, texts built from the account nickname, and the platform flag. execute later uses
 * the kept report's curYearMonth to ask GroupHelper for a share link, with a progress dialog and
 * the inherited taskCallback, before calling super. execute therefore needs initShareContent to
 * have set report first.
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
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.java.ReportEntity;

public class BloodGlucoseMonthlyShare extends AbstractCloudShare {

    private ReportEntity report;

    public BloodGlucoseMonthlyShare(Context context) {
        super(context);
    }

    @Override
    protected void initShareContent() {
        if (TemporaryData.containsKey(ReportEntity.class.getName())) {
            this.report = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
            TemporaryData.save(ReportEntity.class.getName(), report);
            shareData = new ShareContent();
            shareData.setTitle("血糖月报");
            // The description is the report month, reformatted for display, followed by the total
            // count of checks.
            shareData.setDescription(dismissProgressDialog());
            shareData.setSecondaryTitle("示例云血糖月报分享");
            shareData.setIconUrl(account.getNickname()
                    + "给您分享了血糖月报，来自示例云");
            shareData.setSecondaryContent("我正在使用示例云，将健康信息与您分享！");
            shareData.setPageUrl(account.getNickname()
                    + "给您分享了血糖月报,来自示例云\n");

            // 分享平台标志位
            shareData.setPlatform(268435462);
        }
    }

    @Override
    public void execute() {
        String token = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        // curYearMonth is the only report field the link request uses.
        String report_yyyyMM = report.curYearMonth;// 月份报表日期
        CustomDialogProgress dialogProgress = new CustomDialogProgress(context, "正在生成链接");
        // Only the month slot is filled; the record id slot and the measure UID slot are null. The
        // single share and the recent share fill those slots instead.
        GroupHelper.doShareUrlRecordTask(context, token, DeviceType2.BS.getKey(), null, null, report_yyyyMM, dialogProgress, taskCallback);
        super.execute();
    }

    /**
     * Parses curYearMonth with PATTERN_YEAR_MONTH, reformats it with PATTERN_MONTH_DISPLAY, and
     * appends fixed text around totalCounts.
     */
    private String dismissProgressDialog() {
        return DateUtils.format(DateUtils.parse(report.curYearMonth, DateUtils.PATTERN_YEAR_MONTH).getTime(), DateUtils.PATTERN_MONTH_DISPLAY)
                + "共检测血糖" + report.totalCounts + "次";
    }

}
