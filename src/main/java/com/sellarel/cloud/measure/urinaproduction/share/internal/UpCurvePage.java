/*
 * Builds the share-dialog page for a urine-output trend report. prepareData pulls a ReportEntity
 * from TemporaryData. getView renders either an empty-data message or a summary card from that
 * report. onTaskResult requests a share URL for the curve, and setShareCallback sends the card's
 * title and description with that URL as a chat message. The steps must run in that order, since
 * each later step reads the report or the views that an earlier step set.
 */
package com.sellarel.cloud.measure.urinaproduction.share.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.rafy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UpCurvePage extends CloudShareDialogPage {

    private ReportEntity report;

    private TextView timeView, titleView, valueView, unitView;

    private Context context;

    private String emptyMessage;

    public UpCurvePage(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void prepareData() {
        // The report is looked up with its class name as the key. When it is absent, only
        // emptyMessage is set and report stays null, and both getView and the share steps depend
        // on that.
        if (TemporaryData.containsKey(ReportEntity.class.getName())) {
            report = (ReportEntity) TemporaryData.get(ReportEntity.class.getName());
        } else {
            emptyMessage = context.getString(R.string.no_acquire_data, context.getString(R.string.curve_up));
        }
    }

    @Override
    public View getView() {
        // Without a report, only the message prepared in prepareData is shown, and the card's view
        // fields are left null.
        if (report == null) {
            TextView view = new TextView(mContext);
            view.setText(emptyMessage);
            return view;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_item_recently, null);

        titleView = (TextView) view.findViewById(com.sellarel.mchat.R.id.tv_title);

        unitView = (TextView) view.findViewById(R.id.tv_unit_1);

        valueView = (TextView) view.findViewById(R.id.tv_value_1);

        timeView = (TextView) view.findViewById(R.id.tv_measure_time);

        // shareDate is multiplied by 1000 before it is formatted with the share date pattern.
        String shareDate = DateUtils.formatDate(report.shareDate * 1000, DateUtils.SHARE_DATE_FORMAT);

        timeView.setText("" + shareDate);

        titleView.setText(R.string.curve_up);

        // The description combines the recent-day count and the total recorded days, and
        // setShareCallback reuses this exact text as the message description.
        valueView.setText(report.recentDay + "天" + context.getString(R.string.curve_up) + "趋势,共记录" + report.totalCounts + "天");

        return view;
    }

    @Override
    public void onTaskResult(TaskListener result) {
        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        // Requests a share URL for the curve over report.recentDay days, starting at
        // startShareYYYYMMDD, and the listener receives the outcome. This needs a non-null report.
        GroupHelper.doCurveShareUrlRecordTask(mContext, accessToken, DeviceType2.UP.getKey(),
                report.recentDay, report.measureUID,
                report.startShareYYYYMMDD, null,
                result);
    }

    @Override
    public void setShareCallback(TaskListener result, IChat IChat, String url) {
        JSONObject Jobject = new JSONObject();
        try {
            // Reads text back from titleView and valueView, so getView must already have built the
            // full card. A JSONException is only logged, and whatever fields were set are still
            // sent.
            Jobject.put("title", titleView.getText().toString());
            Jobject.put("url", url);
            Jobject.put("time", report.shareDate);
            Jobject.put("description", valueView.getText().toString());
            Jobject.put("report_type", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MessageController.sendMessageWithAccount(context, AccountProxy.getInstance().getCurrentAccount(),
                IChat.getIChatInterlocutorIdServer(),
                Jobject.toString(), Integer.valueOf(1), result);
    }
}
