/*
 * Shows one blood-pressure record in a history row: state icon, time, module name, systolic and
 * diastolic values, pulse rate, UID and readme tags. Values come either from the KPA getters or
 * from the plain high and low getters, chosen by a unit setting. The "bp" module is cached on the
 * first bind and opens the detail screen on click.
 */
package com.sellarel.cloud.home.history;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.SettingItem;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.util.TimeFormatter;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.SingleLineTag;

public class BloodPressureViewHolder extends BaseViewHolder<UseLog> {
    ImageView stateIcon;
    TextView timeView;
    TextView typeView;
    TextView valueView;
    TextView unitOneView;
    TextView rateView;
    TextView unitTwoView;
    TextView uidView;
    ModuleController<?> module;
    SingleLineTag tagView;

    public BloodPressureViewHolder(View itemView) {
        super(itemView);
        stateIcon = (ImageView) itemView.findViewById(R.id.iv_measure_state);
        timeView = findTextView(itemView, R.id.tv_measure_time);
        typeView = findTextView(itemView, R.id.tv_measure_type);
        valueView = findTextView(itemView, R.id.tv_measure_value);
        unitOneView = findTextView(itemView, R.id.tv_measure_unit_one);
        rateView = findTextView(itemView, R.id.tv_measure_rate);
        unitTwoView = findTextView(itemView, R.id.tv_measure_unit_two);
        uidView = findTextView(itemView, R.id.tv_measure_uid);
        tagView = (SingleLineTag) itemView.findViewById(R.id.tagv_bp);
    }

    @Override
    public void bind(UseLog useLog) {
        if (useLog == null || useLog.getEntity() == null) return;
        // Fetched only once per holder and reused after recycling.
        if (module == null) module = MeasureFactory.getModuleByKey("bp");
        BloodPressure bp = (BloodPressure) useLog.getEntity();
        // The unit switch is read on every bind, so a settings change shows up on the next rebind.
        // A null setting counts as false, and any other value is cast to boolean.
        boolean unitout = (boolean) (MeasureFactory.getSettingValue(SettingItem.BP_UNIT_SWITCH) == null ? false :
                MeasureFactory.getSettingValue(SettingItem.BP_UNIT_SWITCH));
        ImageLoader.display(module.getRecordStateResourceUri(bp.getAbnormal()), stateIcon);
        setText(timeView, TimeFormatter.formatHourMinute(bp.getMeasureTime()));
        // The type label comes from the module's name instead of a string resource.
        setText(typeView, module.getName());
        if (unitout) {
            // bp_value_section takes high first and then low, for example 120 and 80, and formats
            // them into one string.
            setText(valueView,
                    getContext().getString(R.string.bp_value_section, bp.getHighKPA(), bp.getLowKPA()));
            // true asks getPressureUnit for the label that matches the KPA values; the else branch
            // passes false for the plain values.
            setText(unitOneView, bp.getPressureUnit(true));
        } else {
            setText(valueView,
                    getContext().getString(R.string.bp_value_section, bp.getHigh(), bp.getLow()));
            setText(unitOneView, bp.getPressureUnit(false));
        }
        // The rate is shown as plain text with the heart-rate unit beside it.
        setText(rateView, bp.getRate() + "");
        setText(unitTwoView, getContext().getString(R.string.heart_rate_unit));
        uidView.setText(bp.getMeasureUID());
        tagView.setTags(bp.getReadme());
    }

    @Override
    public void onItemClick(View view) {
        // Opens the detail for the UID last written by bind. If bind never set the module, it logs
        // instead.
        String uid = uidView.getText().toString();
        if (module != null) {
            module.toSingleDetail(getContext(), uid, false);
        } else {
            Log.e(getClass().getSimpleName(), "未找到指定模块来填充view holder显示。");
        }
    }
}
