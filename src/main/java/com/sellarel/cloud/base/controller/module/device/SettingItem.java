/*
 * Declares per-device options, each bound to one DeviceType2 with a single-character default.
 * MeasureFactory.getSettingValue uses the device field to pick the module that converts the stored
 * value.
 */
package com.sellarel.cloud.base.controller.module.device;

public enum SettingItem {

	/**
	 * All four items use index 0, so the index alone does not tell them apart.
	 */
	OXY_ALERT("血氧警报", 0, DeviceType2.OXY, '1'),

	BP_UNIT_SWITCH("血压单位", 0, DeviceType2.BP, '0'),

    BS_UNIT_SWITCH("血糖单位", 0, DeviceType2.BS,'0'),

    ECG_WAVE_ORIGINAL("心电波形", 0, DeviceType2.ECG, '0')


	;


    public int index;

    public DeviceType2 device;

    public String label;

    public char defaultValue;

    SettingItem(String label, int index, DeviceType2 device,char defaultValue) {
        this.label = label;
        this.index = index;
        this.device = device;
        this.defaultValue = defaultValue;
    }
}
