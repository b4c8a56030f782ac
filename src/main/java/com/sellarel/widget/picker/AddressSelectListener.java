/*
 * Turns a final address pick into a location string for the adapter, asking the chosen Province
 * for its full name from the city and area indices.
 */
package com.sellarel.widget.picker;

import android.view.View;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.sellarel.widget.region.Province;

import java.util.List;

final class AddressSelectListener implements OnOptionsSelectListener {
    final PickerListenerAdapter listenerAdapter;
    final List<Province> provinces;

    @Override
    public final void onOptionsSelect(int options1, int options2, int options3, View v) {
        // Relies on the first-column order matching the provinces list, as PickerFactory builds
        // both from it.
        listenerAdapter.onLocationSelected(provinces.get(options1).getFullName(options2, options3), options1, options2, options3, v);
    }

    AddressSelectListener(PickerListenerAdapter listenerAdapter, List<Province> provinces) {
        this.listenerAdapter = listenerAdapter;
        this.provinces = provinces;
    }
}
