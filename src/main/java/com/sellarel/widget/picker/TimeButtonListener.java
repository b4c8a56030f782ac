/*
 * Wires the cancel and confirm buttons of the custom time picker layout, in the same way as the
 * address picker's button listener. The picker is reached through a Ref that PickerFactory fills
 * after build, so each handler checks it for null. Confirm tells the adapter first, then has the
 * picker return its data, then closes it.
 */
package com.sellarel.widget.picker;

import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.sellarel.widget.R;

import kotlin.jvm.internal.Ref;

final class TimeButtonListener implements CustomListener {
    final TimePickerListenerAdapter listenerAdapter;
    final Ref.ObjectRef<TimePickerView> pickerViewRef;

    //自定义控件回调接口
    @Override
    public final void customLayout(View v) {
        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
        TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                listenerAdapter.onCancel(it);
                TimePickerView pickerView = pickerViewRef.element;
                if (pickerView != null) {
                    pickerView.dismiss();
                }
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                listenerAdapter.onConfirm(it);
                TimePickerView pickerView = pickerViewRef.element;
                if (pickerView != null) {
                    // returnData runs before dismiss, so the picked date reaches the
                    // OnTimeSelectListener, and through it onTimeSelected, after onConfirm has
                    // run.
                    pickerView.returnData();
                    pickerView.dismiss();
                }
            }
        });
    }

    TimeButtonListener(TimePickerListenerAdapter listenerAdapter, Ref.ObjectRef<TimePickerView> pickerViewRef) {
        this.listenerAdapter = listenerAdapter;
        this.pickerViewRef = pickerViewRef;
    }
}
