/*
 * Binds one Record to a child row of the ECG history list. The row shows a day label, a
 * begin-to-end clock range, an event count coloured by the warning count, a feel count coloured by
 * its own value, and an icon chosen by the full-data flag. The constructor keeps the view's
 * Context for string and colour lookups, init finds the widgets, and fillFromItem writes into
 * them, so init must run before fillFromItem.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.util.TimeFormatter;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.rafy.R;

import java.util.Date;

public class EcgChildViewHolder extends BaseViewHolder {

    private static final String logTag = null;
    private Context context;

    private TextView dateView;
    private TextView timeView;
    /** 心电事件次数 */
    private TextView eventTimesView;
    /** 心跳异常次数 */
    private TextView feelTimesView;
    private ImageView fullDataFlagView;


    public EcgChildViewHolder(View view) {
        super(view);
        context = view.getContext();
    }

    @Override
    public void init(View view) {
        dateView = (TextView) view.findViewById(R.id.ecg_history_list_child_date);
        timeView = (TextView) view.findViewById(R.id.ecg_history_list_child_time);
        eventTimesView = (TextView) view.findViewById(R.id.ecg_history_list_child_ecg);
        feelTimesView = (TextView) view.findViewById(R.id.ecg_history_list_child_heart);
        fullDataFlagView = (ImageView) view.findViewById(R.id.iv_all_data_flag);
    }

    @Override
    public void fillFromItem(Object item, Object extra) {
        super.fillFromItem(item, extra);
        Record record = (Record) item;
        // Measure time is in seconds and Date wants milliseconds; the 1000L factor keeps the
        // product in long arithmetic.
        final long beginTime = record.getMeasureTime() * 1000L;
        // The longer of the two durations wins, each cast to int: with recordDuration 90 and
        // duration 60 the row spans 90 s, and the end clock is begin plus 90,000 ms.
        final int durationSeconds = Math.max((int)record.getRecordDuration(), (int)record.getDuration());
        final int duration = durationSeconds * 1000;

        String dateStr = TimeFormatter.formatMonthDay(new Date(beginTime));
        String beginTimeText = TimeFormatter.formatClock(new Date(beginTime));
        String endTimeText = TimeFormatter.formatClock(new Date(beginTime + duration));
        Log.v(logTag, "record = " + record.getMeasureUID()
                + ",display time " + beginTimeText + "duration" + duration + "obj=" + record);

        // Only the second slash-separated field is shown with the day suffix, so if the formatter
        // yields 03/15 the label reads 15日; a string without a slash makes sp[1] throw
        // ArrayIndexOutOfBoundsException.
        String[] sp = dateStr.split("/");
        dateView.setText((sp[1] + "日"));
        // A zero duration passes an empty end text to the section string, so only the begin time
        // is filled in.
        timeView.setText(context.getString(R.string.value_section, beginTimeText, durationSeconds == 0 ? "" : endTimeText));

        eventTimesView.setText(String.valueOf(record.getEventTimes()));

        // A zero feel count is drawn as a literal 0 in the muted colour, and any other count in
        // the abnormal red.
        if (record.getFeelTimes() == 0) {
            feelTimesView.setTextColor(context.getResources().getColor(R.color.shadow_dark));
            feelTimesView.setText("0");
        } else {
            feelTimesView.setTextColor(context.getResources().getColor(R.color.font_abnormal_red));
            feelTimesView.setText(String.valueOf(record.getFeelTimes()));
        }

        // The event count's colour follows the warning count, not the event count, so events with
        // no warnings stay muted.
        if (record.getWarningTimes() == 0) {
            eventTimesView.setTextColor(context.getResources().getColor(R.color.shadow_dark));
        } else {
            eventTimesView.setTextColor(context.getResources().getColor(R.color.font_abnormal_red));
        }

        eventTimesView.setText(String.valueOf(record.getEventTimes()));

        if (record.getFulldataFlag() == 0) {// 若不承载全部数据
            fullDataFlagView.setImageResource(R.drawable.ecg_liebiao_wsch);
        } else {
            fullDataFlagView.setImageResource(R.drawable.ecg_liebiao_ysc);
        }

    }

}
