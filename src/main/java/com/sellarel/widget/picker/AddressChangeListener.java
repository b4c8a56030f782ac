/*
 * Reports each movement of the address wheels to the adapter. It passes the Province at the
 * first-column index along with all three indices.
 */
package com.sellarel.widget.picker;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.sellarel.widget.region.Province;

import java.util.List;

final class AddressChangeListener implements OnOptionsSelectChangeListener {
    final PickerListenerAdapter listenerAdapter;
    final List<Province> provinces;

    @Override
    public final void onOptionsSelectChanged(int options1, int options2, int options3) {
        // options1 indexes provinces directly because the first column was filled from this same
        // list in the same order.
        listenerAdapter.onProvinceChanged(provinces.get(options1), options1, options2, options3);
    }

    AddressChangeListener(PickerListenerAdapter listenerAdapter, List<Province> provinces) {
        this.listenerAdapter = listenerAdapter;
        this.provinces = provinces;
    }
}
