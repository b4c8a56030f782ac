/*
 * Binds one fetal monitor record to a row of the history list. init looks up the row's text views
 * and must run before fillFromItem. fillFromItem casts the item to FetalMonitor and lets it parse
 * its content. It then writes the date, time, heart-rate range, contraction peak, manual move
 * count and formatted duration into those views.
 */
package com.sellarel.cloud.measure.fetalmonitor.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.util.TimeFormatter;
import com.sellarel.mcloud.data.bean.dbtable.FetalMonitor;
import com.sellarel.mcloud.rafy.R;

public class FetalMonitorItemHolder extends BaseViewHolder {

    private TextView date;
    private TextView time;
    private TextView rate;
    private TextView toco;
    private TextView move;
    private TextView gestDay;
    private TextView unit;
    private Context context;

    public FetalMonitorItemHolder(View view) {
        super(view);
        context = view.getContext();
    }

    @Override
    public void init(View v) {
        rate = (TextView) v.findViewById(R.id.tv_rate_info);
        toco = (TextView) v.findViewById(R.id.tv_toco_info);
        move = (TextView) v.findViewById(R.id.tv_move_info);
        time = (TextView) v.findViewById(R.id.tv_fhr_history_list_child_time);
        unit = (TextView) v.findViewById(R.id.tv_fhr_history_list_child_unit);
        date = (TextView) v.findViewById(R.id.tv_fhr_history_list_child_date);
        gestDay = (TextView) v.findViewById(R.id.tv_gest_day);
    }

    @Override
    public void fillFromItem(Object o, Object arg2) {
        super.fillFromItem(o, arg2);
        FetalMonitor bean = (FetalMonitor) o;
        // This runs before any getter below, so every value written to the row is read after the
        // record has parsed its content.
        bean.parsingContent();

        date.setText(TimeFormatter.formatDayOfMonth(bean.getMeasureTime()));
        time.setText(TimeFormatter.formatHourMinute(bean.getMeasureTime()));

        // Math.rint rounds the minimum to the nearest whole number, with halves going to the even
        // neighbour, so 120.5 shows as 120 and 121.5 as 122. The maximum is appended as returned.
        rate.setText("胎心" + "\t\t" + (int) Math.rint(bean.getRateMin()) + "~" + bean.getRateMax());
        toco.setText("宫缩" + "\t\t" + bean.getTocoMax());
        move.setText("胎动" + "\t\t" + bean.getMoveManual());
        gestDay.setText(TimeFormatter.format(bean.getMeasureDuration()));
        AccountProxy.getInstance().getCurrentAccount().getPrebornday();
    }
}
