/*
 * Gives the address picker's listeners empty hooks, so a caller subclasses it and overrides only
 * the events it needs. The events are the final pick, a wheel change, cancel and confirm.
 */
package com.sellarel.widget.picker;

import android.view.View;

import com.sellarel.widget.region.Province;

public class PickerListenerAdapter {

    public void onLocationSelected(String selectLocation, int provinceIndex, int cityIndex, int areaIndex, View v) {
    }

    public void onProvinceChanged(Province selectProvince, int provinceIndex, int cityIndex, int areaIndex) {
    }

    public void onCancel(View v) {
    }

    public void onConfirm(View v) {
    }
}
