/*
 * Builds a share page for a single ECG wave segment, following the same sequence as the report
 * page. prepareData takes an EcgSegment from TemporaryData or sets a hint. getView shows the
 * monitoring time, the duration and the described event type. onTaskResult requests a wave share
 * URL for the segment's record ID, segment ID and duration. setShareCallback sends a JSON message
 * with the event description, time and URL to the chat partner. The last two methods read segment,
 * so they rely on prepareData having found one.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.share.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgReporter;
import com.sellarel.cloud.measure.electrocardiogram1Channel.util.TimeFormat;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.mcloud.data.bean.IChat;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.rafy.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EcgWaveSinglePage extends CloudShareDialogPage {

    /**
     * A null segment makes getView show only emptyHint.
     */
    private EcgSegment segment;
    private String emptyHint;
    private Context context;

    public EcgWaveSinglePage(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView() {
        View rootView;
        if (null == segment) {
            TextView prompt = new TextView(mContext);
            prompt.setText(emptyHint);
            rootView = prompt;
        } else {
            rootView = LayoutInflater.from(mContext).inflate(R.layout.ecg_wave_share, null);
            // The header block is hidden by default in the layout and is made visible for the
            // share image. Its ID comes from another package's R class.
            rootView.findViewById(com.sellarel.subscribe.R.id.rl_header).setVisibility(View.VISIBLE);
            TextView tvMonitorTime = (TextView) rootView.findViewById(R.id.tv_monitor_time);
            TextView tvDurationTime = (TextView) rootView.findViewById(R.id.tv_duration_time);
            TextView tvIrregularRhythm = (TextView) rootView.findViewById(R.id.tv_irregular_rhythm);

            //绑定数据
            tvMonitorTime.setText(formatMeasureTime(segment.getMeasureTime() * 1000));
            // The duration is formatted by TimeFormat from the segment's raw duration value.
            tvDurationTime.setText(TimeFormat.formatDuration(segment.getDuration()));
            // The event type code becomes readable text, and the same text is sent as value1 in
            // the share message.
            tvIrregularRhythm.setText(EcgReporter.TypeAndTime.describeType(segment.getEventType()));
        }
        return rootView;
    }

    /**
     * Expects milliseconds, which is why getView multiplies the stored seconds by 1000. The output
     * uses the default time zone and has no year, for example "03/07 14:05".
     */
    private String formatMeasureTime(long measureTime) {
        Date date = new Date(measureTime);
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd HH:mm");
        return dateFormat.format(date);
    }

    @Override
    public void prepareData() {
        // Keyed by the fully qualified EcgSegment class name, matching how the share flow stores
        // it.
        if (TemporaryData.containsKey(EcgSegment.class.getName())) {
            segment = (EcgSegment) TemporaryData.get(EcgSegment.class.getName());
        } else {
            // Uses a different hint resource from the report page, with no argument.
            emptyHint = context.getResources().getString(R.string.not_acquired_bs_s);
        }
    }

    @Override
    public void onTaskResult(TaskListener listener) {
        String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
        // The segment's record ID, segment ID and duration together identify the wave span to
        // share.
        GroupHelper.doWaveShareUrlRecordTask(mContext, accessToken, "ecg",  segment.getRecordID(), segment.getSegmentId(), segment.getDuration(), null, listener);
    }

    @Override
    public void setShareCallback(TaskListener listener, IChat chat, String url) {
        // Unlike the report page, this payload has no value2 field, and value1 holds text rather
        // than a count. A JSONException is only printed.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "ecg");
            jsonObject.put("value1", EcgReporter.TypeAndTime.describeType(segment.getEventType()));
            jsonObject.put("time", segment.getMeasureTime().longValue());
            jsonObject.put("url", url);
            jsonObject.put("report_type", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends to the chat partner's server ID using the current account.
        MessageController.sendMessageWithAccount(context, AccountProxy.getInstance().getCurrentAccount(), chat.getIChatInterlocutorIdServer(), jsonObject.toString(), 2, listener);

    }

}
