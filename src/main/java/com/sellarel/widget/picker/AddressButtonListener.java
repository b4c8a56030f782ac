/*
 * Wires the cancel and confirm text views of the custom address picker layout. Each tap first
 * notifies the PickerListenerAdapter, then acts on the picker through a shared reference.
 * PickerFactory fills that reference only after the picker is built, because this listener must be
 * handed to the builder before the picker exists.
 */
package com.sellarel.widget.picker;

import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.sellarel.widget.R;

import kotlin.jvm.internal.Ref;

final class AddressButtonListener implements CustomListener {
    final PickerListenerAdapter listenerAdapter;
    final Ref.ObjectRef<OptionsPickerView<String>> pvOptionsRef;

    @Override
    public final void customLayout(View v) {
        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
        TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                listenerAdapter.onCancel(view);
                OptionsPickerView<String> pvOptions = pvOptionsRef.element;
                // The reference may still be empty; in that case only the adapter is told of the
                // tap.
                if (pvOptions != null) {
                    pvOptions.dismiss();
                }
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                listenerAdapter.onConfirm(view);
                OptionsPickerView<String> pvOptions = pvOptionsRef.element;
                if (pvOptions != null) {
                    // onConfirm has already run, so the adapter hears of the tap before returnData
                    // hands the current selection to the picker's select listener; dismiss comes
                    // last.
                    pvOptions.returnData();
                    pvOptions.dismiss();
                }
            }
        });
    }

    AddressButtonListener(PickerListenerAdapter listenerAdapter, Ref.ObjectRef<OptionsPickerView<String>> pvOptionsRef) {
        this.listenerAdapter = listenerAdapter;
        this.pvOptionsRef = pvOptionsRef;
    }
}
