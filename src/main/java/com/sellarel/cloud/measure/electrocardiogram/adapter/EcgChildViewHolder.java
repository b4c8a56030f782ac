/*
 * Renders one ECG history record into a list child row. The views looked up in init are filled by
 * fillFromItem, which turns the record's measure time (seconds) and its longer duration field into
 * a day label and a start–end time span. It then colors the feel and event counts, and uses the
 * full-data flag to choose between full and segment counts and between two flag images. The
 * Context captured in the constructor serves the string and color lookups.
 */
package com.sellarel.cloud.measure.electrocardiogram.adapter;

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

    private static final String TAG = null;

    private Context context;

    private TextView dateText;

    private TextView heartText;

    private TextView eventText;

    private TextView timeText;

    private ImageView flagImage;

    public EcgChildViewHolder(View itemView) {
        super(itemView);
        // Kept so fillFromItem can resolve string and color resources without reaching back
        // through the view.
        context = itemView.getContext();
    }

    @Override
    public void init(View itemView) {
        // Binds the five views once per row; fillFromItem writes into them and needs them set
        // first.
        dateText = (TextView) itemView.findViewById(R.id.ecg_history_list_child_date);
        timeText = (TextView) itemView.findViewById(R.id.ecg_history_list_child_time);
        eventText = (TextView) itemView.findViewById(R.id.ecg_history_list_child_ecg);
        heartText = (TextView) itemView.findViewById(R.id.ecg_history_list_child_heart);
        flagImage = (ImageView) itemView.findViewById(R.id.iv_all_data_flag);
    }

    @Override
    public void fillFromItem(Object item, Object obj2) {
        super.fillFromItem(item, obj2);
        // The item must be a Record; the second argument is only handed on to the base class.
        final Record record = (Record) item;

        /** 测量开始时间*/
        long beginTime = record.getMeasureTime() * 1000L;
        /** 测量间隔时间 */
        int time = Math.max((int) record.getRecordDuration(), (int) record.getDuration());
        // time is the larger of the two duration fields, in seconds, turned into milliseconds
        // here; e.g. fields of 40 and 60 give 60,000 ms, which is added to the start time to build
        // the end clock label.
        int duration = time * 1000;
        /** 显示时间 */
        Date date = new Date(beginTime);
        String month = TimeFormatter.formatMonthDay(date);
        String timeBegin = TimeFormatter.formatClock(date);
        String timeEnd = TimeFormatter.formatClock(new Date(beginTime + duration));

        Log.v(TAG, "record = " + record.getMeasureUID() + ",display time " + timeBegin + "duration" + duration + "obj=" + record);
        // Keeps only the text after the first slash of the month-day string and appends the day
        // character, so the formatted string must contain a slash or the array index throws.
        dateText.setText(month.split("/")[1] + "日");
        // With a zero duration the end label is blanked, leaving only the start time in the
        // section string.
        timeEnd = time == 0 ? "" : timeEnd;
        timeText.setText(context.getString(R.string.value_section, timeBegin, timeEnd));
        // Colors follow the full feel and event counts even when the segment counts are the ones
        // shown below: zero gives the dark shadow color, any other value the abnormal red.
        if (record.getFeelTimes() == 0) {
            heartText.setTextColor(context.getResources().getColor(R.color.shadow_dark));
        } else {
            heartText.setTextColor(context.getResources().getColor(R.color.font_abnormal_red));
        }
        if (record.getEventTimes() == 0) {
            eventText.setTextColor(context.getResources().getColor(R.color.shadow_dark));
        } else {
            eventText.setTextColor(context.getResources().getColor(R.color.font_abnormal_red));
        }
        // A positive full-data flag shows the whole-record counts; zero or less shows the segment
        // counts.
        if (record.getFulldataFlag() > 0) {
            heartText.setText(String.valueOf(record.getFeelTimes()));
            eventText.setText(String.valueOf(record.getEventTimes()));
        } else {
            heartText.setText(String.valueOf(record.getSegmentFeelTimes()));
            eventText.setText(String.valueOf(record.getSegmentEventTimes()));
        }
        // Only a flag of exactly zero picks the first image; any other value picks the second.
        if (record.getFulldataFlag() == 0) {
            flagImage.setImageResource(R.drawable.ecg_liebiao_wsch);
        } else {
            flagImage.setImageResource(R.drawable.ecg_liebiao_ysc);
        }
    }

}
