/*
 * Builds the share-dialog page for an ECG monitoring report and sends the shared report into a
 * chat. prepareData takes the Record stored in TemporaryData under the Record class name, or else
 * prepares a no-data message. getView then renders either the report card or that message.
 * onTaskResult looks the record up in the ECG module cache to get its record ID and requests a
 * share URL. setShareCallback wraps that URL with the warning and event counts into a JSON chat
 * message. onTaskResult and setShareCallback read record directly, so prepareData must have found
 * one before they run.
 */
package com.sellarel.cloud.measure.electrocardiogram.share.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.measure.electrocardiogram.ElectroCardioGramModule;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.rafy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EcgMonitorReportSinglePage extends CloudShareDialogPage {
    private Context context;
    /**
     * Stays null when TemporaryData holds no Record, and getView picks its layout on that.
     */
    private Record record = null;
    /**
     * Set only when no record was found, and shown by getView in place of the report card.
     */
    private String emptyMessage;

    /**
     * These view references are bound again from the newly inflated layout on every getView call.
     */
    private TextView titleView;
    private TextView unitView;
    private TextView valueView;
    private TextView timeView;
    private ImageView iconView;

    public EcgMonitorReportSinglePage(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView() {
        if (record != null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_monthly, null);
            titleView = (TextView) view.findViewById(com.sellarel.mchat.R.id.tv_title);
            unitView = (TextView) view.findViewById(R.id.tv_unit_1);
            valueView = (TextView) view.findViewById(R.id.tv_value_1);
            timeView = (TextView) view.findViewById(R.id.tv_measure_time);
            iconView = (ImageView) view.findViewById(R.id.iv_result_icon);

            iconView.setImageResource(R.drawable.share_ecg_report_native);
            // measureTime is in seconds, so it is scaled to milliseconds, parsed with PARSE_FORMAT
            // and formatted again with DISPLAY_FORMAT for display.
            String time = DateUtils.format(DateUtils.toDate(record.getMeasureTime() * 1000, DateUtils.PARSE_FORMAT).getTime(), DateUtils.DISPLAY_FORMAT);
            timeView.setText(time);
            titleView.setText("心电监测报告分享");
            unitView.setVisibility(View.VISIBLE);
            unitView.setText(R.string.ecg_exception_statistics);
            valueView.setText(getStatText());
            return view;
        } else {
            TextView view = new TextView(mContext);
            view.setText(emptyMessage);
            return view;
        }
    }

    /**
     * Fills the stat string with the warning count and then the event count, the same two numbers
     * setShareCallback sends as value1 and value2.
     */
    private String getStatText() {
        return context.getString(R.string.share_ecg_mirror_report_stat, getWarningCount(), getEventCount());
    }

    /**
     * A positive fulldataFlag selects the whole-record counter. Zero or a negative flag falls back
     * to the segment counter.
     */
    private int getWarningCount() {
        if (record.getFulldataFlag() > 0) {
            return record.getWarningTimes();
        } else {
            return record.getSegWarningTimes();
        }
    }

    /**
     * Sums the event and feel counters. For example, fulldataFlag 1 with 3 events and 2 feels
     * gives 5. Without full data the two segment counters are summed instead.
     */
    private int getEventCount() {
        if (record.getFulldataFlag() > 0) {
            return record.getEventTimes() + record.getFeelTimes();
        } else {
            return record.getSegmentFeelTimes() + record.getSegmentEventTimes();
        }
    }

    @Override
    public void prepareData() {
        // The key is the class's fully qualified name, so whatever stores the Record must use that
        // same key.
        if (TemporaryData.containsKey(Record.class.getName())) {
            this.record = (Record) TemporaryData.get(Record.class.getName());
        } else {
            emptyMessage = context.getString(R.string.no_acquire_data, "心电监测报告");
        }
    }

    @Override
    public void onTaskResult(TaskListener listener) {
        String authToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        String uuid = record.getMeasureUID();
        ElectroCardioGramModule module = (ElectroCardioGramModule) DefaultModuleManager.getInstance().createModule(AccountProxy.getInstance().getCurrentAccount(), ElectroCardioGramModule.class.getCanonicalName(), true);
        // The record ID sent for the share URL is taken from the copy that the ECG module's cache
        // holds under the same measure UID.
        Record dbRecord = module.getCacheController().readRecord(uuid);
        Integer id = dbRecord.getRecordID();
        String type = "ecg";
        // The type "ecg" tags the request, and the listener is passed on unchanged to receive the
        // task's outcome.
        GroupHelper.doShareUrlRecordTask(context, authToken, type, id, null, null, listener);
    }

    @Override
    public void setShareCallback(TaskListener listener, IChat targetChatLine, String url) {
        // Counts are sent as strings, time in seconds, and report_type as 2. A JSONException only
        // prints a trace, so the message is still sent with whatever fields were already set.
        JSONObject data = new JSONObject();
        try {
            data.put("type", "ecg");
            data.put("value1", getWarningCount() + "");
            data.put("value2", getEventCount() + "");
            data.put("time", record.getMeasureTime().longValue());
            data.put("url", url);
            data.put("report_type", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The payload goes to the chat's server-side interlocutor ID as message type 2.
        MessageController.sendMessageWithAccount(context, AccountProxy.getInstance().getCurrentAccount(), targetChatLine.getIChatInterlocutorIdServer(), data.toString(), 2, listener);
    }

}
