/*
 * Stand-in for Android-PickerView (com.contrarywind:Android-PickerView, not served by any
 * registry): up to three linked option wheels.
 */
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * The wheels here are platform NumberPicker controls made by addWheel, unlike the library, whose
 * picker draws its own WheelView wheels.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private final NumberPicker wheel3;
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;

    public OptionsPickerView(PickerOptions options) {
        super(options, "optionspicker");
        wheel1 = addWheel();
        wheel2 = addWheel();
        wheel3 = addWheel();
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (picker == wheel1) {
                    fill(newVal, wheel2.getValue(), wheel3.getValue());
                } else if (picker == wheel2) {
                    fill(wheel1.getValue(), newVal, wheel3.getValue());
                }
                if (mPickerOptions.optionsSelectChangeListener != null) {
                    int[] items = getCurrentItems();
                    mPickerOptions.optionsSelectChangeListener.onOptionsSelectChanged(items[0], items[1], items[2]);
                }
            }
        };
        wheel1.setOnValueChangedListener(listener);
        wheel2.setOnValueChangedListener(listener);
        wheel3.setOnValueChangedListener(listener);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        fill(0, 0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        fill(option1, option2, option3);
    }

    private void fill(int option1, int option2, int option3) {
        setWheel(wheel1, texts(options1Items), option1);
        option1 = wheel1.getValue();
        List<T> second = options2Items == null || option1 >= options2Items.size() ? null : options2Items.get(option1);
        setWheel(wheel2, texts(second), option2);
        option2 = wheel2.getValue();
        List<T> third = null;
        if (options3Items != null && option1 < options3Items.size()
                && options3Items.get(option1) != null && option2 < options3Items.get(option1).size()) {
            third = options3Items.get(option1).get(option2);
        }
        setWheel(wheel3, texts(third), option3);
    }

    private static String[] texts(List<?> items) {
        if (items == null) {
            return new String[0];
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        return texts;
    }

    private int[] getCurrentItems() {
        return new int[]{wheel1.getValue(), wheel2.getValue(), wheel3.getValue()};
    }

    /** Hands the current selection to the select listener (for a custom layout's confirm button). */
    public void returnData() {
        if (mPickerOptions.optionsSelectListener != null) {
            int[] items = getCurrentItems();
            // The last argument is always null in this stub, unlike the library, which passes the
            // view the picker was shown from.
            mPickerOptions.optionsSelectListener.onOptionsSelect(items[0], items[1], items[2], null);
        }
    }
}
