/*
 * Deprecated view holder that shows one measurement's time and value in two text views.
 * fillFromItem chooses the format by the item's concrete type: oxygen as a percent, pressure as
 * high/low, ear temperature in ℃ and sugar in mmol/L. Pressure is shown in kPa or the other unit
 * according to a setting that is read once when the holder is created.
 */
package com.sellarel.cloud.measure;

import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.controller.module.device.SettingItem;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.rafy.R;

/**
 * 近日异常数据ViewHolder
 *
 */
@Deprecated
public class RecentExceptionViewHolder extends BaseViewHolder {

    private TextView timeView;
    private TextView valueView;

    /**
     * Read once per holder when it is created; a missing setting counts as false, and a later
     * change affects only holders made after it.
     */
    private boolean isKpaUnit = (MeasureFactory
            .getSettingValue(SettingItem.BP_UNIT_SWITCH) != null)
            && (Boolean) MeasureFactory.getSettingValue(SettingItem.BP_UNIT_SWITCH);

    public RecentExceptionViewHolder(View view) {
        super(view);
    }

    @Override
    public void init(View view) {
        timeView = (TextView) view
                .findViewById(R.id.recent_exception_measure_data_time);
        valueView = (TextView) view
                .findViewById(R.id.recent_exception_measure_data_value);
    }

    @Override
    public void fillFromItem(Object item) {
        super.fillFromItem(item);
        // An item of another subclass matches no branch, so both views keep whatever text they
        // held before.
        BaseMeasureData mBaseMeasureData = (BaseMeasureData) item;
        if (mBaseMeasureData instanceof BloodOxygen) {
            BloodOxygen bloodOxygen = (BloodOxygen) mBaseMeasureData;
            timeView.setText(DateUtils.formatTime(bloodOxygen
                    .getMeasureTime()));
            valueView.setText(bloodOxygen.getOxygen() + "%");
        } else if (mBaseMeasureData instanceof BloodPressure) {
            BloodPressure bloodPressure = (BloodPressure) mBaseMeasureData;
            timeView.setText(DateUtils.formatTime(bloodPressure.getMeasureTime()));
            // kPa values are floats and print with a decimal, for example "16.0/10.7"; the other
            // unit prints whole numbers, for example "120/80".
            if(isKpaUnit) {
                float high = bloodPressure.getHighKPA();
                float low = bloodPressure.getLowKPA();
                valueView.setText(high + "/" + low);
            } else {
                int high = bloodPressure.getHigh();
                int low = bloodPressure.getLow();
                valueView.setText(high + "/" + low);
            }
            // The unit suffix is chosen by the same flag, so it always matches the numbers before
            // it.
            valueView.append(bloodPressure.getPressureUnit(isKpaUnit));
        } else if (mBaseMeasureData instanceof EarTemperature) {
            EarTemperature earTemperature = (EarTemperature) mBaseMeasureData;
            timeView.setText(DateUtils.formatTime(earTemperature.getMeasureTime()));
            // The display string gets a fixed ℃ suffix and does not depend on the pressure unit
            // setting.
            valueView.setText(earTemperature.getTemperatureDisplay() + "℃");

        } else if (mBaseMeasureData instanceof BloodSugar) {
            BloodSugar bloodSugar = (BloodSugar) mBaseMeasureData;
            timeView.setText(DateUtils.formatTime(bloodSugar.getMeasureTime()));
            // Blood sugar always shows in mmol/L.
            valueView.setText(bloodSugar.getSugarDisplay() + "mmol/L");

        }
    }

}
