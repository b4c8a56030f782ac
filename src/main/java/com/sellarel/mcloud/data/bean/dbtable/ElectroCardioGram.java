/*
 * Electrocardiogram measurement whose constructor tags every instance with "ecg". It always
 * reports a non-healthy state, adds nothing to the values map and returns null from
 * getRulesCollects.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import java.util.List;
import java.util.Map;

/**
 * 心电图
 */
public class ElectroCardioGram extends BaseMeasureData {
    /**
     * 设备实现Tag标示
     */
    public static final String TAG = "ecg";
    private static final long serialVersionUID = 3931276169065563419L;

    public ElectroCardioGram() {
        super();
        setTag(TAG);
    }

    @Override
    public boolean isHealthState() {
        return false;
    }

    @Override
    public void toMap(Map<String, String> measuredValuesMap) {

    }

    @Override
    public String getMeasureName() {
        return "ecg";
    }

    @Override
    public List<Rule> getRulesCollects() {
        return null;
    }

}
