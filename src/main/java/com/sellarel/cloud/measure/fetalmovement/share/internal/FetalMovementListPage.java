/*
 * Shows a monthly fetal-movement report in the in-app share dialog and sends it as a chat message.
 * prepareData reads the ReportEntity from TemporaryData, or builds error text if none is cached.
 * getView then inflates the monthly layout, or a plain TextView holding that error text.
 * onTaskResult asks GroupHelper for a share URL keyed by the report month. setShareCallback builds
 * a JSON payload from the views filled by getView and sends it with message type 4. The calls must
 * run in that order: prepareData, getView, then onTaskResult or setShareCallback.
 */
package com.sellarel.cloud.measure.fetalmovement.share.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.rafy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 胎动列表Page
 */
public class FetalMovementListPage extends CloudShareDialogPage {

    /**
     * Non-null only if prepareData found a cached report, and getView chooses its layout on that.
     * onTaskResult and setShareCallback use it and the views unchecked, so prepareData and
     * getView must run first.
     */
    private ReportEntity report;
    /**
     * Set only when prepareData finds no cached report; shown by getView's fallback view.
     */
    private String errorText;
    private TextView valueView, timeView, unitView, titleView;
    private ImageView iconView;
    private Context context;
    /**
     * The report month as epoch seconds; set in getView and sent as "time" in the chat JSON.
     */
    private long measureTime;

    public FetalMovementListPage(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView() {
        if (report != null) {
            View fmView = LayoutInflater.from(mContext).inflate(
                    R.layout.dialog_share_item_monthly, null);
            titleView = (TextView) fmView.findViewById(com.sellarel.mchat.R.id.tv_title);
            unitView = (TextView) fmView.findViewById(R.id.tv_unit_1);
            valueView = (TextView) fmView.findViewById(R.id.tv_value_1);
            timeView = (TextView) fmView.findViewById(R.id.tv_measure_time);
            iconView = (ImageView) fmView.findViewById(R.id.iv_result_icon);

            // The parsed month comes back in milliseconds; dividing by 1000 gives the seconds that
            // formatTimestampSeconds and the JSON "time" field use.
            measureTime = DateUtils.parseDate(report.curYearMonth,
                    DateUtils.YEAR_MONTH_FORMAT).getTime() / 1000;
            titleView.setText(R.string.list_fm);
            String measureTimeText = DateUtils.formatTimestampSeconds(measureTime);
            timeView.setText(measureTimeText + "");
            return fmView;
        } else {
            // 构造界面
            TextView errorView = new TextView(mContext);
            errorView.setText(errorText);
            return errorView;
        }
    }

    @Override
    public void prepareData() {
        if (TemporaryData.containsKey(ReportEntity.class.getName())) {
            report = (ReportEntity) TemporaryData.get(ReportEntity.class
                    .getName());
        } else {
            // Fills no_acquire_data with the list_fm name, giving the text for the fallback view.
            errorText = context.getString(R.string.no_acquire_data, context.getString(R.string.list_fm));
        }
    }

    @Override
    public void onTaskResult(TaskListener taskListener) {
        String accessToken = AccountProxy.getInstance().getCurrentAccount()
                .getAccessToken();
        String measureUID = report.curYearMonth;
        // The month string goes in the last identifier slot with no record ID, the same way as in
        // the outside-app list share.
        GroupHelper.doShareUrlRecordTask(context, accessToken,
                DeviceType2.FM.getKey(), null, null, measureUID, taskListener);
    }

    @Override
    public void setShareCallback(final TaskListener taskListener,
                                    final IChat iChat, final String htmlUrl) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Uses the title that getView set from list_fm.
            jsonObject.put("title", titleView.getText().toString());// 标题
            jsonObject.put("url", htmlUrl);// url
            jsonObject.put("time", measureTime);
            // The description is whatever text valueView holds from the inflated layout.
            jsonObject.put("description", valueView.getText().toString());
            // report_type 4 matches the message type 4 passed to sendMessageWithAccount below.
            jsonObject.put("report_type", 4);
        } catch (JSONException e) {
            // A JSON error is only printed; the message is still sent with the keys added before
            // the failure.
            e.printStackTrace();
        }
        // Sends the payload from the current account to the chat partner's server ID, with
        // taskListener reporting the result.
        MessageController.sendMessageWithAccount(context,
                AccountProxy.getInstance()
                        .getCurrentAccount(), iChat
                        .getIChatInterlocutorIdServer(), jsonObject.toString(),
                4, taskListener);

    }

}
