/*
 * Adapts the library's time-selection callback to an overridable onTimeSelected, next to empty
 * cancel and confirm hooks that TimeButtonListener calls.
 */
package com.sellarel.widget.picker;

import android.view.View;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Date;

public class TimePickerListenerAdapter {
    /**
     * Each adapter holds one forwarding listener, which PickerFactory passes to the
     * TimePickerBuilder, so a subclass only overrides onTimeSelected.
     */
    private final OnTimeSelectListener selectListener = new OnTimeSelectListener() {
        @Override
        public final void onTimeSelect(Date date, View view) {
            onTimeSelected(date, view);
        }
    };

    public final OnTimeSelectListener getSelectListener() {
        return selectListener;
    }

    public void onCancel(View v) {
    }

    public void onTimeSelected(Date date, View view) {
    }

    public void onConfirm(View v) {
    }
}
