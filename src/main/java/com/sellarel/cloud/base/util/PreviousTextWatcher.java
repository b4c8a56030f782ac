package com.sellarel.cloud.base.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.sellarel.cloud.base.label.TextLengthUtil;
import com.sellarel.mcloud.rafy.R;

/**
 * Keeps a note field within the length a record's readme may have (TextLengthUtil): an edit that
 * goes past it is undone, back to the previous text, with a toast.
 */
public class PreviousTextWatcher implements TextWatcher {

	private final Context context;
	private final EditText editText;
	private String previous = "";

	public PreviousTextWatcher(Context context, EditText editText) {
		this.context = context;
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		previous = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (TextLengthUtil.lengthStatus(s.toString()) == 1) {
			editText.removeTextChangedListener(this);
			editText.setText(previous);
			editText.setSelection(previous.length());
			editText.addTextChangedListener(this);
			Toast.makeText(context, R.string.tag_font_too_many, Toast.LENGTH_SHORT).show();
		}
	}
}
