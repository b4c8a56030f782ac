/*
 * Shows one long-duration blood-oxygen record from a UseLog in a history row: icon, time, type
 * label, oxygen and pulse-rate ranges, duration and the record's UID. The UID is written into a
 * view so that a click can read it back and open the record's detail through the module registered
 * under "oxyl".
 */
package com.sellarel.cloud.home.history;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.util.TimeFormatter;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.rafy.R;

public class BloodOxygenLongViewHolder extends BaseViewHolder<UseLog> {
    ImageView stateIcon;
    TextView timeView;
    TextView typeView;
    TextView valueView;
    TextView unitOneView;
    TextView rateView;
    TextView unitTwoView;
    TextView durationView;
    TextView uidView;

    public BloodOxygenLongViewHolder(View itemView) {
        super(itemView);
        stateIcon = (ImageView) itemView.findViewById(R.id.iv_measure_state);
        timeView = findTextView(itemView, R.id.tv_measure_time);
        typeView = findTextView(itemView, R.id.tv_measure_type);
        valueView = findTextView(itemView, R.id.tv_measure_value);
        unitOneView = findTextView(itemView, R.id.tv_measure_unit_one);
        rateView = findTextView(itemView, R.id.tv_measure_rate);
        unitTwoView = findTextView(itemView, R.id.tv_measure_unit_two);
        durationView = findTextView(itemView, R.id.tv_measure_duration_time);
        uidView = findTextView(itemView, R.id.tv_measure_uid);
    }

    @Override
    public void bind(UseLog useLog) {
        // When the log or its entity is null, nothing is reset, so a recycled row keeps its
        // earlier text.
        if (useLog == null || useLog.getEntity() == null) return;
        // The entity must be a BloodOxygenLong; any other type throws ClassCastException here.
        final BloodOxygenLong oxyLong = (BloodOxygenLong) useLog.getEntity();
        stateIcon.setImageResource(R.drawable.ic_home_oxyl_dynamic);
        setText(timeView, TimeFormatter.formatHourMinute(oxyLong.getMeasureTime()));
        // The duration and both ranges are set in a Runnable posted to the view's queue. They
        // appear after bind returns, on a later UI pass, while the other fields are set at once.
        durationView.post(new Runnable() {
            @Override
            public void run() {
                // getDuration is called with the bounds 0.0 and 100.0. The result is divided by
                // 1000 and truncated to int before formatting, so 5400000 becomes 5400.
                long duration = oxyLong.getDuration(0.0, 100.0);
                durationView.setText(TimeFormatter.format((int) (duration / 1000)));
                // value_section formats a minimum and a maximum into one range string, here for
                // rate and then oxygen.
                rateView.setText(getContext().getString(R.string.value_section,
                        oxyLong.getRateMin(), oxyLong.getRateMax()));
                valueView.setText(getContext().getString(R.string.value_section,
                        oxyLong.getOxygenMin(), oxyLong.getOxygenMax()));
            }
        });
        setText(typeView, getContext().getString(R.string.blood_oxy_long));
        setText(unitOneView, getContext().getString(R.string.unit_per_cent));
        setText(unitTwoView, getContext().getString(R.string.heart_rate_unit));
        uidView.setText(oxyLong.getMeasureUID());
    }

    @Override
    public void onItemClick(View view) {
        // The UID comes from the text view, so a click uses whatever the last successful bind
        // wrote.
        String uid = uidView.getText().toString();
        // The module is looked up on every click instead of being cached as in the other holders.
        // When no module is registered, only an error is logged.
        if (MeasureFactory.getModuleByKey("oxyl") != null) {
            MeasureFactory.getModuleByKey("oxyl").toSingleDetail(getContext(), uid, false);
        } else {
            Log.e(getClass().getSimpleName(), "未找到指定模块来填充viewholder显示。");
        }
    }
}
