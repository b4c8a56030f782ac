/*
 * Binds one row of the ECG history list: init looks up the month label, total-count label,
 * date-range label and orientation icon, and fillFromItem fills them. The item must be a
 * MeasureStatistical, and the item data a Boolean that picks the pull-up or pull-down icon.
 * fillFromItem writes to the fields init sets, so it depends on init having run on the same view
 * first.
 */
package com.sellarel.cloud.measure.electrocardiogram.adapter2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.util.TimeFormatter;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.rafy.R;

/**
 * 心电历史记录-单个item
 */
public class HistoryViewHolder extends BaseViewHolder {

    private TextView monthText;
    private TextView sumTimesText;
    private TextView monthStartText;
    private ImageView orientationImage;

    public HistoryViewHolder(View itemview) {
        super(itemview);
    }

    @Override
    public void init(View itemview) {
        monthText = (TextView) itemview.findViewById(R.id.ecg_history_list_month);
        sumTimesText = (TextView) itemview.findViewById(R.id.ecg_history_list_sum_times);
        monthStartText = (TextView) itemview.findViewById(R.id.ecg_history_list_month_start);
        orientationImage = (ImageView) itemview.findViewById(R.id.ecg_history_list_orientation);
    }

    @Override
    public void fillFromItem(Object item, Object itemData) {
        super.fillFromItem(item, itemData);
        // itemData must be a non-null Boolean: unboxing null throws NullPointerException, and any
        // other type throws ClassCastException.
        boolean orientation = (Boolean) itemData;
        MeasureStatistical statistical = (MeasureStatistical) item;
        String measureSumTimes = statistical.getMeasureSumTimes();
        sumTimesText.setText(DateUtils.formatCount(measureSumTimes));
        monthText.setText(statistical.getMeasureMonth());
        // The start and end of the statistical period are combined into one range string shown
        // under the month.
        monthStartText.setText(TimeFormatter.formatDayRange(statistical.getMeasureMonthStart(), statistical.getMeasureMonthEnd()));
        // The icon goes on the view's background rather than its image source, so anything that
        // reads or changes the icon must use the background.
        if (orientation) {
            orientationImage.setBackgroundResource(R.drawable.group_ic_pullup);
        } else {
            orientationImage.setBackgroundResource(R.drawable.group_ic_pulldown);
        }
    }
}
