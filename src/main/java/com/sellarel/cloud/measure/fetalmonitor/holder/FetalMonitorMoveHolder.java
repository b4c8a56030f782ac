/*
 * Shows one fetal movement record as a list row and opens its detail screen on tap. init resolves
 * views from several modules' resource classes. fillFromItem writes the measure time, a duration
 * built by formatDuration, fixed labels, the unit string and the rounded average, then attaches a
 * click listener that captures the bound record. The context given to the constructor supplies the
 * unit string and is handed to the detail screen.
 */
package com.sellarel.cloud.measure.fetalmonitor.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalMonitor;
import com.sellarel.profile.R;

/**
 * @Description 胎动数据列表项
 */
public class FetalMonitorMoveHolder extends BaseViewHolder {

    public TextView value;
    public TextView measureTime;
    public TextView continueTime;
    public TextView measureType;
    public TextView hint;
    public TextView unit;
    private TextView movementTitle;
    private ImageView resultIcon;
    private Context context;

    private View view;

    public FetalMonitorMoveHolder(View view, Context context) {
        super(view);
        this.view = view;
        this.context = context;
    }

    @Override
    public void init(View v) {
        value = (TextView) v.findViewById(R.id.tv_value);
        measureTime = (TextView) v.findViewById(com.sellarel.mcloud.rafy.R.id.tv_measure_time);
        measureType = (TextView) v.findViewById(com.sellarel.mcloud.rafy.R.id.tv_measure_type);
        hint = (TextView) v.findViewById(com.sellarel.mchat.R.id.tv_hint);
        movementTitle = (TextView) v.findViewById(com.sellarel.mcloud.rafy.R.id.tv_movement_title);
        unit = (TextView) v.findViewById(com.sellarel.subscribe.R.id.tv_unit);
        continueTime = (TextView) v.findViewById(com.sellarel.mcloud.rafy.R.id.tv_continue_time);
        resultIcon = (ImageView) v.findViewById(com.sellarel.mcloud.rafy.R.id.iv_result_icon);
    }

    @Override
    public void fillFromItem(Object t) {
        final FetalMonitor monitor = (FetalMonitor) t;

        measureTime.setText(DateUtils.formatDateTime(monitor.getMeasureTime()));
        continueTime.setText(formatDuration(monitor));
        measureType.setText("胎动");
        movementTitle.setVisibility(View.VISIBLE);
        hint.setText("平均胎动");
        unit.setText(context.getString(com.sellarel.mcloud.rafy.R.string.fetal_move_unit));

        resultIcon.setImageResource(com.sellarel.mcloud.rafy.R.drawable.ic_fhr_move);
        // A null average shows as 0. Otherwise Math.rint rounds to the nearest whole number, with
        // halves going to the even one, so 12.6 shows as 13 and 12.5 as 12.
        value.setText(new StringBuilder().append("").append((int) (Math.rint(monitor.getRateAvg() == null ? 0.0 : monitor.getRateAvg()))).toString());

        // setOnClickListener replaces the listener from any earlier fill, so a reused row opens
        // the record it currently shows.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DefaultModuleManager.getInstance().getModuleByType(DeviceType2.FHM)
                        .toSingleDetail(context, monitor.getMeasureUID(), false);
            }
        });
    }


    /**
     * 格式化显示时间 "1时00分00秒"
     */
    @Deprecated
    private String formatDuration(FetalMonitor monitor) {
        // Splits the duration in seconds into hours, minutes and seconds. A zero hour or zero
        // minute part is dropped, and minutes and seconds below 10 get a leading zero. So 3725
        // gives 1时02分05秒, 3605 gives 1时05秒 and 45 gives 45秒.
        int second, hour, minute;
        String formatDuration = "";
        if (monitor != null) {
            if (monitor.getMeasureDuration() != null) {
                second = monitor.getMeasureDuration() % 60;
                hour = monitor.getMeasureDuration() / (60 * 60);
                minute = (monitor.getMeasureDuration() % (60 * 60)) / 60;

                if (hour != 0) {
                    formatDuration = formatDuration + hour + "时";
                }

                if (minute != 0) {
                    formatDuration = formatDuration + (minute < 10 ? "0" + minute : minute) + "分";
                }

                formatDuration = formatDuration + (second < 10 ? "0" + second : second) + "秒";

                return formatDuration;
            }
        }
        // A null record or a null duration both fall through to the placeholder "--".
        return "--";
    }

}
