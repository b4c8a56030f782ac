package com.sellarel.medication.base;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that does nothing; the medication inputs' watchers override what they need.
 */
public class BaseTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
