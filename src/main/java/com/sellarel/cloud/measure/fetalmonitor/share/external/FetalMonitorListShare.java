/*
 * Shares a month's fetal movement list as a link. initShareContent takes the ReportEntity held in
 * TemporaryData, keeps it in reportEntity and builds the share text, turning the month into a date
 * for the description. execute then asks GroupHelper for a share URL for the FHM device type and
 * that month, shows a progress dialog and passes on to super.execute. execute does nothing unless
 * initShareContent found an entity.
 */
package com.sellarel.cloud.measure.fetalmonitor.share.external;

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
import com.sellarel.mcloud.rafy.R;

/**
 * @Description 胎动相关分享
 */
public class FetalMonitorListShare extends AbstractCloudShare {

    private ReportEntity reportEntity;

    public FetalMonitorListShare(Context context) {
        super(context);
    }

    @Override
    protected void initShareContent() {

        // Without a stored entity, no ShareContent is built here and reportEntity stays null,
        // which makes execute return early.
        if (!TemporaryData.containsKey(ReportEntity.class.getName()))
            return;

        reportEntity = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());

        // 将数据重新存回临时数据中
        TemporaryData.save(ReportEntity.class.getName(), reportEntity);

        shareData = new ShareContent();
        shareData.setTitle(context.getString(R.string.list_fm));
        shareData.setDescription(dismissProgressDialog());
        shareData.setSecondaryTitle("示例健康胎动列表分享");
        shareData.setIconUrl(account.getNickname() + "给您分享了血胎动列表，来自示例健康");
        shareData.setSecondaryContent("我正在使用示例健康，将健康信息与您分享！");
        shareData.setPageUrl(account.getNickname() + "给您分享了胎动列表,来自示例健康\n");
        shareData.setPlatform(268435462);
    }

    @Override
    public void execute() {
        if (reportEntity == null) {
            return;
        }
        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        String curYearMonth = reportEntity.curYearMonth;
        CustomDialogProgress progress = new CustomDialogProgress(context, "正在生成链接");
        // Unlike the single-record share, the record id argument is null here and the month string
        // is passed instead.
        GroupHelper.doShareUrlRecordTask(context, accessToken, DeviceType2.FHM.getKey(), null,
                null, curYearMonth, progress, taskCallback);

        super.execute();
    }

    private String dismissProgressDialog() {
        // Parses curYearMonth with the year-month pattern and formats the resulting time with the
        // date pattern.
        return "" + DateUtils.format(DateUtils.parse(reportEntity.curYearMonth, DateUtils.YEAR_MONTH_PATTERN).getTime(), DateUtils.DATE_PATTERN);
    }
}
