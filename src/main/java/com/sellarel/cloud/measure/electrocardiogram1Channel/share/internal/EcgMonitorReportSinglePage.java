/*
 * Builds a share page for an ECG monitoring report. prepareData reads a Record from TemporaryData
 * under the Record class name, or sets a hint text when none is stored. getView then inflates a
 * card showing the measurement date and a warning-versus-total statistic, or shows only the hint.
 * onTaskResult looks up the cached copy of the record through the ECG module to get its record ID
 * and starts a share-URL task. setShareCallback packs the counts, time and URL into a JSON chat
 * message. prepareData must run before getView, and the other two methods read record, so they
 * rely on prepareData having loaded one.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.share.internal;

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
import com.sellarel.cloud.measure.electrocardiogram1Channel.ElectroCardioGram1ChannelModule;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.rafy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EcgMonitorReportSinglePage extends CloudShareDialogPage {

    /**
     * Stays null until prepareData finds a stored Record, and its null state decides which view
     * getView builds.
     */
    private Record record;
    /**
     * Set only when no Record was stored, and shown as the sole content of the page.
     */
    private String emptyHint;
    private TextView titleView;
    private TextView unitView;
    private TextView valueView;
    private TextView timeView;
    private ImageView iconView;
    /**
     * Used for string resources, the share task and message sending.
     */
    private Context context;

    public EcgMonitorReportSinglePage(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView() {
        View rootView;
        if (null != record) {
            rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_item_monthly, null);
            titleView = (TextView) rootView.findViewById(com.sellarel.mchat.R.id.tv_title);
            unitView = (TextView) rootView.findViewById(R.id.tv_unit_1);
            valueView = (TextView) rootView.findViewById(R.id.tv_value_1);
            timeView = (TextView) rootView.findViewById(R.id.tv_measure_time);
            iconView = (ImageView) rootView.findViewById(R.id.iv_result_icon);

            iconView.setImageResource(R.drawable.share_ecg_report_native);
            // The measure time is stored in seconds, so it is multiplied by 1000 to get
            // milliseconds (1,000 s becomes 1,000,000 ms) before it is shown in the date format.
            String value2 = DateUtils.format(DateUtils.toDate(record.getMeasureTime().longValue() * 1000L,
                    DateUtils.FORMAT_MINUTE).getTime(), DateUtils.FORMAT_DATE);
            timeView.setText(value2);

            // The title is a literal string rather than a resource.
            titleView.setText("心电监测报告分享");
            unitView.setVisibility(View.VISIBLE);
            unitView.setText(R.string.ecg_exception_statistics);
            // The value line comes from getStatText, which combines the warning count with the
            // total event count.
            valueView.setText(getStatText());
        } else {
            // Without a record, a bare TextView carrying the hint replaces the whole card.
            TextView prompt = new TextView(mContext);
            prompt.setText(emptyHint);
            rootView = prompt;
        }

        return rootView;
    }

    private String getStatText() {
        // The total is feel times plus event times, for example 3 + 5 = 8; the warning count is
        // passed first to the format string. setShareCallback sends the same sum as value2.
        int ecgTotal = record.getFeelTimes() + record.getEventTimes();
        return context.getString(R.string.share_ecg_mirror_report_stat,record.getWarningTimes(), ecgTotal);
    }

    @Override
    public void prepareData() {
        // The share flow passes the record through TemporaryData, keyed by the fully qualified
        // class name.
        if (TemporaryData.containsKey(Record.class.getName())) {
            record = ((Record) TemporaryData.get(Record.class
                    .getName()));
        } else {
            emptyHint = context.getString(R.string.no_acquire_data, "心电监测报告");
        }
    }

    @Override
    public void onTaskResult(TaskListener listener) {
        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        // The measure UID ties the stored record to the module cache, and the record ID is read
        // from the cached copy rather than from the stored one.
        String MeasureUid = record.getMeasureUID();
        DefaultModuleManager controller = DefaultModuleManager
                .getInstance();
        ElectroCardioGram1ChannelModule mModule = (ElectroCardioGram1ChannelModule) controller
                .createModule(AccountProxy.getInstance().getCurrentAccount(),ElectroCardioGram1ChannelModule.class
                        .getCanonicalName(), true);
        Record mRecord = mModule.getCacheController().readRecord(MeasureUid);
        Integer recordId = mRecord.getRecordID();
        // Requests a share URL for the "ecg" type using that record ID, and the result goes back
        // to the listener.
        GroupHelper.doShareUrlRecordTask(context, accessToken, "ecg", recordId, null, null, listener);
    }

    @Override
    public void setShareCallback(TaskListener listener, IChat chat, String url) {
        // Counts are put as strings, while time stays as raw seconds. A JSONException is only
        // printed, so the message is still sent with whatever fields were added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "ecg");
            jsonObject.put("value1", record.getWarningTimes()+"");
            jsonObject.put("value2", (record.getFeelTimes() + record.getEventTimes())+"");
            jsonObject.put("time", record.getMeasureTime().longValue());
            jsonObject.put("url", url);
            jsonObject.put("report_type", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends the JSON text to the chat partner's server ID under the current account.
        MessageController.sendMessageWithAccount(context,AccountProxy.getInstance().getCurrentAccount(), chat.getIChatInterlocutorIdServer(), jsonObject.toString(), 2, listener);

    }

}
