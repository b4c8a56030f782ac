/*
 * Wraps a number picker in a dialog page and picks between the platform picker and a backport
 * widget by API level. The constructor inflates the matching layout, setPickerRange looks up and
 * sets up the picker, and getValue reads it back. setPickerRange must run before getValue, because
 * the picker fields are only assigned there.
 */
package com.sellarel.cloud.dialog.numberpick;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sellarel.mchat.R;

public class NormalNumberPickDialogPage extends CloudNumberPickDialogPage {

	
	/**
	 * Inflated once in the constructor and returned by getView, so every later lookup searches
	 * this same tree.
	 */
	private View view;
	private NumberPicker numberPicker;
	private com.sellarel.widget.numberpicker.NumberPicker backportNumberPicker;

	public NormalNumberPickDialogPage(Context context) {
		super(context);
		// The HONEYCOMB test here must agree with the ones in setPickerRange and getValue, since
		// each layout holds only its own picker id.
		view = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? View.inflate(context, R.layout.dialog_number_picker, null) : View.inflate(context, R.layout.dialog_number_picker_backport, null);
	}

	@Override
	public void prepareData() {

	}
	
	@SuppressLint("NewApi") @Override
	public void setPickerRange(int from, int to, int initValue) {

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			numberPicker = (NumberPicker) view.findViewById(R.id.num_picker);
			// The range is set before the value, so initValue is applied against the new from..to
			// bounds.
			numberPicker.setMinValue(from);
			numberPicker.setMaxValue(to);
			numberPicker.setFocusable(true);
			numberPicker.setFocusableInTouchMode(true);
			numberPicker.setValue(initValue);
		}else {
			backportNumberPicker = (com.sellarel.widget.numberpicker.NumberPicker) view.findViewById(R.id.backport_numberpicker);
			backportNumberPicker.setRange(from, to);
			backportNumberPicker.setFocusable(true);
			backportNumberPicker.setFocusableInTouchMode(true);
			backportNumberPicker.setValue(initValue);
		}
	}

	@Override
	public void setRightText(String text) {

		TextView tv = ((TextView) view.findViewById(R.id.tv_right));
		tv.setText(text);
	}

	@Override
	public View getView() {

		return view;
	}

	@SuppressLint("NewApi") @Override
	public Object getValue() {

		// The int is boxed to an Integer, so callers receive it as an Object.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			return numberPicker.getValue();
		else
			return backportNumberPicker.getValue();
	}
}
