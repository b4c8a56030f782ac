package com.sellarel.cloud.base.controller.module.device;

import android.text.TextUtils;

import com.sellarel.cloud.setting.PermissionHelper;

public class DeviceWrapper extends DeviceBase<DeviceType2> {

    public DeviceWrapper(DeviceType2 device) {
        super(device);
    }

    /**
     * The eight types listed below (the weight scale is a Bluetooth LE one) report "bluetooth_device". Every other type reports
     * "audio_device", including types with a null tag.
     */
    @Override
    public String getCategory() {
        if (device == DeviceType2.OXY || device == DeviceType2.OXYL
                || device == DeviceType2.BP || device == DeviceType2.ECG
                || device == DeviceType2.URINE || device == DeviceType2.BBT || device == DeviceType2.FHM || device == DeviceType2.WEIGHT) {
            return "bluetooth_device";
        }
        return "audio_device";
    }

    @Override
    public String getTag() {

        // Only the BP tag is rewritten, from "mCloud-PALL" to "mCloud-P", when Bluetooth LE is
        // unsupported. Other tags pass through unchanged and may be null.
        if (!PermissionHelper.isBluetoothLeSupported()
                && TextUtils.equals(device.getTag(), "mCloud-PALL")) {
            return "mCloud-P";
        }
        return device.getTag();
    }

    @Override
    public DeviceType2 getDevice() {
        return device;
    }
}
