/*
 * Binds one month's summary to a group header of the history list. init looks up the header views
 * and must run before fillFromItem. fillFromItem reads the item as MeasureStatistical and the
 * second argument as the group's expanded state. It then writes the count, the month, the day
 * range and the arrow image.
 */
package com.sellarel.cloud.measure.fetalmonitor.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.util.TimeFormatter;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.rafy.R;

public class MeasureStatisticalHolder extends BaseViewHolder {

    private TextView month;
    private TextView sumTimes;
    private TextView monthStart;
    private TextView monthEnd;
    private ImageView arrow;

    public MeasureStatisticalHolder(View view) {
        super(view);
    }

    @Override
    public void init(View v) {
        month = (TextView) v.findViewById(R.id.tv_fhr_history_list_month);
        sumTimes = (TextView) v.findViewById(R.id.tv_fhr_history_list_sum_times);
        monthStart = (TextView) v.findViewById(R.id.tv_fhr_history_list_month_start);
        monthEnd = (TextView) v.findViewById(R.id.tv_fhr_history_list_month_end);
        arrow = (ImageView) v.findViewById(R.id.tv_fhr_history_list_orientation);
    }

    @Override
    public void fillFromItem(Object o, Object arg2) {
        super.fillFromItem(o, arg2);
        // arg2 is unboxed here, so it must be a non-null Boolean or this line throws.
        boolean isExpand = (Boolean) arg2;
        MeasureStatistical bean = (MeasureStatistical) o;

        String measureSumTimes = bean.getMeasureSumTimes();
        // A one-character count gets a leading zero, so "7" shows as "07", while "12" and null
        // pass through unchanged.
        if (measureSumTimes != null && measureSumTimes.length() == 1) {
            sumTimes.setText("0" + measureSumTimes);
        } else {
            sumTimes.setText(measureSumTimes);
        }
        month.setText(bean.getMeasureMonth());

        bean.getMeasureExceptionTimes();

        // The start and end of the month both go into the single monthStart view as one range.
        monthStart.setText(TimeFormatter.formatDayRange(bean.getMeasureMonthStart(), bean.getMeasureMonthEnd()));

        if (isExpand) {
            arrow.setBackgroundResource(R.drawable.group_ic_pullup);
        } else {
            arrow.setBackgroundResource(R.drawable.group_ic_pulldown);
        }
    }
}
