/*
 * Lets the user step an integer within [min, max] with + and - buttons, and shows it in the
 * middle, or its text from displayedValues. setValue clamps and redraws but notifies nobody; only
 * the buttons go through changeTo, which reports a real change to the listener. The range starts
 * at 0 to 100 with value 0.
 */
package com.sellarel.widget.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The number picker for systems without the framework one (before API 11): an up button, the
 * value and a down button. The value stays within the range; each change is reported to the
 * {@link ValueChangeListener}.
 */
public class NumberPicker extends LinearLayout {

    private int min;
    private int max = 100;
    private int value;
    private final TextView valueText;
    private ValueChangeListener listener;
    private String[] displayedValues;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        Button up = new Button(context);
        up.setText("+");
        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER);
        valueText.setTextSize(20);
        Button down = new Button(context);
        down.setText("-");
        addView(up);
        addView(valueText);
        addView(down);
        up.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTo(value + 1);
            }
        });
        down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTo(value - 1);
            }
        });
        valueText.setText(String.valueOf(value));
    }

    public void setRange(int min, int max) {
        this.min = min;
        // A max below min collapses the range to the single value min.
        this.max = Math.max(min, max);
        // Re-clamps the current value into the new range and refreshes the text.
        setValue(value);
    }

    /** A range whose values are shown as the given texts (one per value from min), when given. */
    public void setRange(int min, int max, String[] displayedValues) {
        // Set before setRange so that the redraw inside it already uses the texts.
        this.displayedValues = displayedValues;
        setRange(min, max);
    }

    public void setValue(int value) {
        this.value = Math.max(min, Math.min(max, value));
        int index = this.value - min;
        // The text for value v is displayedValues[v - min]: with min 1 and texts {a, b, c}, value
        // 2 shows b. Values beyond the array show the number.
        valueText.setText(displayedValues != null && index >= 0 && index < displayedValues.length
                ? displayedValues[index] : String.valueOf(this.value));
    }

    public int getValue() {
        return value;
    }

    public void setOnValueChangedListener(ValueChangeListener listener) {
        this.listener = listener;
    }

    private void changeTo(int newValue) {
        int old = value;
        setValue(newValue);
        // At a limit the clamped value equals the old one, so pressing + at max reports nothing.
        if (old != value && listener != null) {
            listener.onValueChange(this, old, value);
        }
    }

    public interface ValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }
}
