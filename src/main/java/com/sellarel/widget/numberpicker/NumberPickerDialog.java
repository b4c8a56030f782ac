/*
 * Builds and shows modal number-picking dialogs, choosing at runtime between the platform
 * NumberPicker (Honeycomb and later) and a backport picker from this package for older devices.
 * Each static show method creates a fresh NumberPickerDialog to hold that dialog's picker
 * references, inflates the matching layout, sets ranges and default values, and wires confirm and
 * cancel buttons to a PickerCallback. Single, two- and three-picker variants exist; the coupled
 * variants add change listeners that keep left and right pickers inside a combined lower and upper
 * bound. Confirm reads the pickers again and combines them into one value: an Integer, a String or
 * a Double, depending on the method.
 */
package com.sellarel.widget.numberpicker;

import android.annotation.SuppressLint;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.TextView;

import com.sellarel.widget.R;
import com.sellarel.widget.numberpicker.NumberPicker.ValueChangeListener;

import java.text.NumberFormat;

/**
 * NewApi is suppressed because the platform android.widget.NumberPicker needs API 11, and every
 * use of it is guarded by an SDK_INT check against HONEYCOMB.
 */
@SuppressLint("NewApi")
public final class NumberPickerDialog {

	/**
	 * Label with id tv_right in every layout; each show method sets its text to the value
	 * argument, so the field must be found in both branches before that call.
	 */
	private TextView rightLabel;

	// Level 11 or higher
	private android.widget.NumberPicker picker = null;
	/**
	 * Left and right pickers for the two- and three-picker dialogs; their listeners read each
	 * other's value through these fields.
	 */
	private android.widget.NumberPicker leftPicker = null;
	private android.widget.NumberPicker rightPicker = null;
	/**
	 * Third picker, used only by showThreePicker; its value is weighted by 0.01 on confirm.
	 */
	private android.widget.NumberPicker endPicker = null;
	
	// Support API
	private com.sellarel.widget.numberpicker.NumberPicker backportPicker = null;
	/**
	 * Backport counterparts of the platform fields above; on a given device only one set is
	 * non-null, chosen by the same SDK check that confirm uses again.
	 */
	private com.sellarel.widget.numberpicker.NumberPicker leftBackportPicker = null;
	private com.sellarel.widget.numberpicker.NumberPicker rightBackportPicker = null;
	private com.sellarel.widget.numberpicker.NumberPicker endBackportPicker = null;

	/**
	 * Receives the result of a dialog; the show methods call it without a null check, so callers
	 * must pass a non-null instance.
	 */
	public static interface PickerCallback {

		/**
		 * Receives an Integer from showPicker, a String from showDecimalPicker and showTwoPicker,
		 * and a Double from showTwoPickerWithLimits and showThreePicker.
		 */
		public void onConfirm(Object o);

		/**
		 * Called only from the negative button; no cancel listener is set, so a dialog dismissed
		 * another way reports neither outcome.
		 */
		public void onCancel();

	}

	/**
	 * Shows one integer picker over min..max, preselecting defaultValue, and reports the chosen
	 * Integer through getValue.
	 */
	public static void showPicker(final Context context, int defaultValue,
								  int min, int max, String title, String value,
								  final PickerCallback callback) {
		// A null context returns silently without showing anything or calling the callback.
		if (context == null)
			return;

		final Builder builder = new Builder(context);
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new instance per dialog, so the anonymous button listeners read the pickers of their
		// own dialog and not a shared one.
		final NumberPickerDialog pickerDialog = new NumberPickerDialog();
		View view = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view = inflater.inflate(R.layout.dialog_number_picker, null);
			pickerDialog.picker = (android.widget.NumberPicker) view
					.findViewById(R.id.num_picker);

			// Min and max are set before setValue so that the default is checked against the final
			// range and not the picker's initial one.
			pickerDialog.picker.setMinValue(min);
			pickerDialog.rightLabel = (TextView) view.findViewById(R.id.tv_right);
			pickerDialog.picker.setMaxValue(max);
			pickerDialog.picker.setFocusable(true);
			pickerDialog.picker.setFocusableInTouchMode(true);
			pickerDialog.picker.setValue(defaultValue);
		}else{
			view = inflater.inflate(R.layout.dialog_number_picker_backport, null);
			pickerDialog.backportPicker = (com.sellarel.widget.numberpicker.NumberPicker) view.findViewById(R.id.backport_numberpicker);
			pickerDialog.rightLabel = (TextView) view.findViewById(R.id.tv_right);
			
			pickerDialog.backportPicker.setRange(min, max);
			pickerDialog.backportPicker.setFocusable(true);
			pickerDialog.backportPicker.setFocusableInTouchMode(true);
			pickerDialog.backportPicker.setValue(defaultValue);
		}
		
		// rightLabel was found in whichever branch ran, so this line is reached with it set on
		// both paths.
		pickerDialog.rightLabel.setText(value);
		builder.setView(view).setPositiveButton(R.string.action_confirm,
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// getValue uses picker or backportPicker, which only the single-picker
						// methods fill, so it works here but not for the multi-picker dialogs.
						callback.onConfirm(pickerDialog.getValue());
					}
				}).setNegativeButton(R.string.action_cancel,
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						callback.onCancel();
					}
				}).setTitle(title);

		Dialog d = builder.create();
		// Touches outside the dialog do not dismiss it, so the user must press a button, or
		// dismiss it another way such as the back key.
		d.setCanceledOnTouchOutside(false);
		d.show();
	}
	
	/**
	 * Shows decimal values on an integer picker by scaling: min and max are multiplied by rate,
	 * and each raw step is shown as raw / rate. defaultValue is a raw scaled value, not a decimal,
	 * and must lie within the scaled range.
	 */
	public static void showDecimalPicker(final Context context,
			int defaultValue, float min, float max, String title, String value,float rate,
			final PickerCallback callback) {
		
		if (context == null)
			return;
		// The cast truncates toward zero, so with rate 10 a min of 20.05 gives 200 and a max of
		// 35.0 gives 350.
		final int trueMin = (int) (min * rate);
		final int trueMax = (int) (max * rate);
		
		// 处理浮点，乘以rate求得私有转换范围，例如20.0-35.0,则存在151个值
		final String[] displayedValue = new String[trueMax - trueMin + 1];
		
		// Entry i labels raw value trueMin + i; with trueMin 200 and rate 10, entry 0 is "20.0"
		// and entry 53 is "25.3". The division is in float because rate is a float.
		for (int i = 0; i < displayedValue.length; i++) {
			displayedValue[i] = String.valueOf((trueMin+ i) / rate);
		}

		Builder builder = new Builder(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final NumberPickerDialog pickerDialog = new NumberPickerDialog();;
		View view = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view = inflater.inflate(R.layout.dialog_number_picker, null);
			pickerDialog.rightLabel = (TextView) view.findViewById(R.id.tv_right);
			pickerDialog.picker = (android.widget.NumberPicker) view
					.findViewById(R.id.num_picker);

			// The labels array has exactly trueMax - trueMin + 1 entries, one per raw value in the
			// range set on the next lines.
			pickerDialog.picker
					.setDisplayedValues(displayedValue);
			pickerDialog.picker.setMinValue(trueMin);
			pickerDialog.picker.setMaxValue(trueMax);
			pickerDialog.picker.setValue(defaultValue);
			pickerDialog.picker.setFocusable(true);
			pickerDialog.picker.setFocusableInTouchMode(true);
		}else{
			view = inflater.inflate(R.layout.dialog_number_picker_backport, null);
			pickerDialog.rightLabel = (TextView) view.findViewById(R.id.tv_right);
			pickerDialog.backportPicker = (com.sellarel.widget.numberpicker.NumberPicker) view.findViewById(R.id.backport_numberpicker);
			
			// The backport picker takes the range and its labels in a single call.
			pickerDialog.backportPicker.setRange(trueMin, trueMax, displayedValue);
			pickerDialog.backportPicker.setValue(defaultValue);
			pickerDialog.backportPicker.setFocusable(true);
			pickerDialog.backportPicker.setFocusableInTouchMode(true);
		}
		pickerDialog.rightLabel.setText(value);
		builder.setView(view)
				.setPositiveButton(R.string.action_confirm,
						new OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// The SDK check picks the same picker type that was set up above,
								// since only that one is non-null.
								int selected = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
										? pickerDialog.picker.getValue()
										: pickerDialog.backportPicker.getValue();
								// Subtracting trueMin turns the raw value into an array index, so
								// raw 253 with trueMin 200 yields displayedValue[53], "25.3". The
								// result is the label String, not a number.
								callback.onConfirm(displayedValue[selected - trueMin]);
							}
						})
				.setNegativeButton(R.string.action_cancel,
						new OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								callback.onCancel();
							}
						}).setTitle(title);
		// builder.show() creates and shows the dialog in one step; unlike the other methods, this
		// one does not call setCanceledOnTouchOutside(false).
		builder.show();
	}

	/**
	 * 使用两个Picker选择数字
	 */
	public static void showTwoPicker(final Context context, 
			int defaultLeft,int leftMin, int leftMax, 
			int defaultRight, int rightMin, int rightMax, 
			String title,String value,
			final PickerCallback callback) {

		// A null context returns silently, the same as in the other show methods.
		if (context == null) {
			return;
		}
		
		final Builder builder = new Builder(context);
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final NumberPickerDialog pickerDialog = new NumberPickerDialog();
		View view = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view = inflater.inflate(R.layout.dialog_number_two_picker, null);
			pickerDialog.leftPicker = (android.widget.NumberPicker) view
					.findViewById(R.id.numberpicker_left);
			pickerDialog.rightPicker = (android.widget.NumberPicker) view
					.findViewById(R.id.numberpicker_right);
			pickerDialog.rightLabel = (TextView) view.findViewById(R.id.tv_right);
			
			// Each picker's range is set before its default so that the default is checked against
			// the final bounds.
			pickerDialog.leftPicker.setMinValue(leftMin);
			pickerDialog.leftPicker.setMaxValue(leftMax);
			pickerDialog.leftPicker.setFocusable(true);
			pickerDialog.leftPicker.setFocusableInTouchMode(true);
			pickerDialog.leftPicker.setValue(defaultLeft);

			pickerDialog.rightPicker.setMinValue(rightMin);
			pickerDialog.rightPicker.setMaxValue(rightMax);
			pickerDialog.rightPicker.setFocusable(true);
			pickerDialog.rightPicker.setFocusableInTouchMode(true);
			pickerDialog.rightPicker.setValue(defaultRight);
		}else{
			view = inflater.inflate(R.layout.dialog_number_two_picker_backport, null);
			pickerDialog.leftBackportPicker = (com.sellarel.widget.numberpicker.NumberPicker) view
					.findViewById(R.id.backport_numberpicker_left);
			
			pickerDialog.rightBackportPicker = (com.sellarel.widget.numberpicker.NumberPicker) view
					.findViewById(R.id.backport_numberpicker_right);
			pickerDialog.rightLabel = (TextView) view.findViewById(R.id.tv_right);

			pickerDialog.leftBackportPicker.setRange(leftMin, leftMax);
			pickerDialog.leftBackportPicker.setFocusable(true);
			pickerDialog.leftBackportPicker.setFocusableInTouchMode(true);
			pickerDialog.leftBackportPicker.setValue(defaultLeft);

			pickerDialog.rightBackportPicker.setRange(rightMin, rightMax);
			pickerDialog.rightBackportPicker.setFocusable(true);
			pickerDialog.rightBackportPicker.setFocusableInTouchMode(true);
			pickerDialog.rightBackportPicker.setValue(defaultRight);
		}
		pickerDialog.rightLabel.setText(value);
		builder.setView(view).setPositiveButton(R.string.action_confirm, new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The left picker gives the whole part and the right picker tenths: left 36 and
				// right 5 give 36.5. The right value is scaled without carrying, so right 12 would
				// add 1.2.
				double object;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					object = (double) pickerDialog.leftPicker.getValue()
					+ pickerDialog.rightPicker.getValue() * 0.1;
				}else{
					object = (double) pickerDialog.leftBackportPicker.getValue()
							+ pickerDialog.rightBackportPicker.getValue() * 0.1;
				}
				// NumberFormat uses the default locale, so the decimal and grouping separators
				// follow it. With at most one fraction digit and none required, 36.0 formats as
				// "36" and 36.5 as "36.5".
				NumberFormat mFormat = NumberFormat.getInstance();
				mFormat.setMaximumFractionDigits(1);
				String mSureValue = mFormat.format(object);
				callback.onConfirm(mSureValue);
			}

		})
		.setNegativeButton(R.string.action_cancel,
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						callback.onCancel();
					}
				}).setTitle(title);
		Dialog d = builder.create();
		d.setCanceledOnTouchOutside(false);
		d.show();
	}
	
	/**
	 * 使用两个Picker选择数字，并限制两者组合的范围
	 * 
	 * @param leftValidEend 下限：{左侧值, 右侧值}
	 * @param rightValidEnd	上限：{左侧值, 右侧值}
	 */
	public static void showTwoPickerWithLimits(final Context context, 
			int defaultLeft,int leftMin, int leftMax, 
			int defaultRight, int rightMin, int rightMax,
			final int leftValidEend[],final int rightValidEnd[],
			String title,String value,
			final PickerCallback callback) {

		// Both limit arrays are read at indexes 0 and 1 by the listeners, so each needs at least
		// two elements: {left value, right value}.
		if (context == null) {
			return;
		}
		
		final Builder builder = new Builder(context);
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final NumberPickerDialog pickerDialog = new NumberPickerDialog();
		View view = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view = inflater.inflate(R.layout.dialog_number_two_picker, null);
			pickerDialog.leftPicker = (android.widget.NumberPicker) view
					.findViewById(R.id.numberpicker_left);
			pickerDialog.rightPicker = (android.widget.NumberPicker) view
					.findViewById(R.id.numberpicker_right);
			pickerDialog.rightLabel = (TextView) view.findViewById(R.id.tv_right);
			
			pickerDialog.leftPicker.setMinValue(leftMin);
			pickerDialog.leftPicker.setMaxValue(leftMax);
			pickerDialog.leftPicker.setFocusable(true);
			pickerDialog.leftPicker.setFocusableInTouchMode(true);
			pickerDialog.leftPicker.setValue(defaultLeft);
			// Couples the right picker to the left. When left reaches the lower pair's left value,
			// right is raised to at least the lower right value. When left reaches or passes the
			// upper pair's left value, left is held there and right is lowered to at most the
			// upper right value. With lower {35,5} and upper {42,0}, moving left to 42 while right
			// shows 7 sets right to 0, giving 42.0.
			pickerDialog.leftPicker.setOnValueChangedListener(new OnValueChangeListener() {

				@Override
				public void onValueChange(android.widget.NumberPicker arg0, int arg1, int arg2) {
					
					// 左侧与右侧的效力，之是相联系的。
					
					if(arg2 == leftValidEend[0]){
						// 如果左侧的目前等于最低的，那么如果右侧所选的值小于建议值的时候，更改右侧的为建议的较小值。
						if(pickerDialog.rightPicker.getValue()<leftValidEend[1]){
							pickerDialog.rightPicker.setValue(leftValidEend[1]);
						}
					}
					
					// This is not an else branch: when the two pairs share the same left value,
					// both adjustments can apply in one change.
					if(arg2>=rightValidEnd[0]){// 如果左侧选中了右侧的其中一个值，那么右侧需要修正它的值
						arg0.setValue(rightValidEnd[0]);
						if(pickerDialog.rightPicker.getValue()>rightValidEnd[1]){
							pickerDialog.rightPicker.setValue(rightValidEnd[1]);
						}
					}
				}
			});

			pickerDialog.rightPicker.setMinValue(rightMin);
			pickerDialog.rightPicker.setMaxValue(rightMax);
			pickerDialog.rightPicker.setFocusable(true);
			pickerDialog.rightPicker.setFocusableInTouchMode(true);
			pickerDialog.rightPicker.setValue(defaultRight);
			// Mirrors the left listener from the right picker: right cannot go below the lower
			// right value while left is at the lower left value. Once left is at or past the upper
			// left value, a right value above the upper right value pulls left back to the upper
			// left value and right down to the upper right value.
			pickerDialog.rightPicker.setOnValueChangedListener(new OnValueChangeListener() {

				@Override
				public void onValueChange(android.widget.NumberPicker arg0, int arg1, int arg2) {
					// 如果右侧所选的值小于建议值的时候，更改右侧的较小值。
					if(pickerDialog.leftPicker.getValue()==leftValidEend[0]&&arg2<leftValidEend[1]){
						arg0.setValue(leftValidEend[1]);
					}
					
					// 修改右侧的值
					if(pickerDialog.leftPicker.getValue()>=rightValidEnd[0]&&arg2>rightValidEnd[1]){
						pickerDialog.leftPicker.setValue(rightValidEnd[0]);
						arg0.setValue(rightValidEnd[1]);
					}
				}
			});
		}else{
			view = inflater.inflate(R.layout.dialog_number_two_picker_backport, null);
			pickerDialog.leftBackportPicker = (com.sellarel.widget.numberpicker.NumberPicker) view
					.findViewById(R.id.backport_numberpicker_left);
			
			pickerDialog.rightBackportPicker = (com.sellarel.widget.numberpicker.NumberPicker) view
					.findViewById(R.id.backport_numberpicker_right);
			pickerDialog.rightLabel = (TextView) view.findViewById(R.id.tv_right);

			pickerDialog.leftBackportPicker.setRange(leftMin, leftMax);
			pickerDialog.leftBackportPicker.setFocusable(true);
			pickerDialog.leftBackportPicker.setFocusableInTouchMode(true);
			pickerDialog.leftBackportPicker.setValue(defaultLeft);
			// The same coupling rules as the platform listener above, written against the backport
			// picker and its ValueChangeListener.
			pickerDialog.leftBackportPicker.setOnValueChangedListener(new ValueChangeListener() {
				
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					// 左侧与右侧的效力，之是相联系的。
					
					if(newVal == leftValidEend[0]){
						// 如果左侧的目前等于最低的，那么如果右侧所选的值小于建议值的时候，更改右侧的为建议的较小值。
						if(pickerDialog.rightBackportPicker.getValue()<leftValidEend[1]){
							pickerDialog.rightBackportPicker.setValue(leftValidEend[1]);
						}
					}
					
					if(newVal>=rightValidEnd[0]){// 如果左侧选中了右侧的其中一个值，那么右侧需要修正它的值
						picker.setValue(rightValidEnd[0]);
						if(pickerDialog.rightBackportPicker.getValue()>rightValidEnd[1]){
							pickerDialog.rightBackportPicker.setValue(rightValidEnd[1]);
						}
					}
				}
			});

			pickerDialog.rightBackportPicker.setRange(rightMin, rightMax);
			pickerDialog.rightBackportPicker.setFocusable(true);
			pickerDialog.rightBackportPicker.setFocusableInTouchMode(true);
			pickerDialog.rightBackportPicker.setValue(defaultRight);
			// Backport version of the right-picker rule, with the same order of checks as the
			// platform listener.
			pickerDialog.rightBackportPicker.setOnValueChangedListener(new ValueChangeListener() {
				
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					// 如果右侧所选的值小于建议值的时候，更改右侧的较小值。
					if(pickerDialog.leftBackportPicker.getValue()==leftValidEend[0]&&newVal<leftValidEend[1]){
						picker.setValue(leftValidEend[1]);
					}
					
					// 修改右侧的值
					if(pickerDialog.leftBackportPicker.getValue()>=rightValidEnd[0]&&newVal>rightValidEnd[1]){
						pickerDialog.leftBackportPicker.setValue(rightValidEnd[0]);
						picker.setValue(rightValidEnd[1]);
					}
				}
			});
		}
		pickerDialog.rightLabel.setText(value);
		builder.setView(view).setPositiveButton(R.string.action_confirm, new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// int plus double yields a double, which is boxed to a Double; unlike
				// showTwoPicker, the value is passed on unformatted, for example 42.0 and not
				// "42".
				Object object;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					object = pickerDialog.leftPicker.getValue()
					+ pickerDialog.rightPicker.getValue() * 0.1;
				}else{
					object = pickerDialog.leftBackportPicker.getValue()
							+ pickerDialog.rightBackportPicker.getValue() * 0.1;
				}
				callback.onConfirm(object);
			}

		})
		.setNegativeButton(R.string.action_cancel,
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						callback.onCancel();
					}
				}).setTitle(title);
		Dialog d = builder.create();
		d.setCanceledOnTouchOutside(false);
		d.show();
	}
	
	/**
	 * The three arrays are indexed 0 to 2, one entry per picker (left, right, end), so each needs
	 * at least three elements. mins and maxs serve both as each picker's range and as the lower
	 * and upper pairs for the left/right coupling.
	 */
	public static void showThreePicker(final Context context,
			 				 String title,String value, 
			final int[] defaultValues, final int[] mins, final int[] maxs, 
			final PickerCallback callback) {
		
		if (context == null) {
			return;
		}
		
		final Builder builder = new Builder(context);
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final NumberPickerDialog pickerDialog = new NumberPickerDialog();
		
		View view = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view = inflater.inflate(R.layout.dialog_number_three_picker,
					null);
			pickerDialog.leftPicker = (android.widget.NumberPicker) view
					.findViewById(R.id.numberpicker_left);
			pickerDialog.rightPicker = (android.widget.NumberPicker) view
					.findViewById(R.id.numberpicker_right);
			pickerDialog.endPicker = (android.widget.NumberPicker) view
					.findViewById(R.id.numberpicker_end);
			pickerDialog.rightLabel = (TextView) view.findViewById(R.id.tv_right);

			pickerDialog.leftPicker.setMinValue(mins[0]);
			pickerDialog.leftPicker.setMaxValue(maxs[0]);
			pickerDialog.leftPicker.setFocusable(true);
			pickerDialog.leftPicker.setFocusableInTouchMode(true);
			pickerDialog.leftPicker.setValue(defaultValues[0]);
			// Uses the same coupling rule as showTwoPickerWithLimits, with {mins[0], mins[1]} as
			// the lower pair and {maxs[0], maxs[1]} as the upper pair; the end picker is not
			// involved.
			pickerDialog.leftPicker.setOnValueChangedListener(new OnValueChangeListener() {
				
				@Override
				public void onValueChange(android.widget.NumberPicker arg0, int arg1, int arg2) {
					
					// 左侧与右侧的效力，之是相联系的。
					   
					if(arg2 == mins[0]){
						// 如果左侧的目前等于最低的，那么如果右侧所选的值小于建议值的时候，更改右侧的为建议的较小值。
						if(pickerDialog.rightPicker.getValue()<mins[1]){
							pickerDialog.rightPicker.setValue(mins[1]);
						}
					}
					if(arg2>=maxs[0]){// 如果左侧选中了右侧的其中一个值，那么右侧需要修正它的值
						arg0.setValue(maxs[0]);
						if(pickerDialog.rightPicker.getValue()>maxs[1]){
							pickerDialog.rightPicker.setValue(maxs[1]);
						}
					}
				}
			});

			pickerDialog.rightPicker.setMinValue(mins[1]);
			pickerDialog.rightPicker.setMaxValue(maxs[1]);
			pickerDialog.rightPicker.setFocusable(true);
			pickerDialog.rightPicker.setFocusableInTouchMode(true);
			pickerDialog.rightPicker.setValue(defaultValues[1]);
			// The right-picker half of the coupling, checked against the left picker's current
			// value in the same order as in showTwoPickerWithLimits.
			pickerDialog.rightPicker.setOnValueChangedListener(new OnValueChangeListener() {
				
				@Override
				public void onValueChange(android.widget.NumberPicker arg0, int arg1, int arg2) {
					// 如果右侧所选的值小于建议值的时候，更改右侧的较小值。
					if(pickerDialog.leftPicker.getValue()==mins[0]&&arg2<mins[1]){
						arg0.setValue(mins[1]);
					}
					// 修改右侧的值
					if(pickerDialog.leftPicker.getValue()>=maxs[0]&&arg2>maxs[1]){
						pickerDialog.leftPicker.setValue(maxs[0]);
						arg0.setValue(maxs[1]);
					}
				}
			});

			// The end picker has no listener, so it moves independently within mins[2]..maxs[2].
			pickerDialog.endPicker.setMinValue(mins[2]);
			pickerDialog.endPicker.setMaxValue(maxs[2]);
			pickerDialog.endPicker.setFocusable(true);
			pickerDialog.endPicker.setFocusableInTouchMode(true);
			pickerDialog.endPicker.setValue(defaultValues[2]);
		}else{
			
			view = inflater.inflate(R.layout.dialog_number_three_picker_backport, null);
			pickerDialog.leftBackportPicker = (com.sellarel.widget.numberpicker.NumberPicker) view
					.findViewById(R.id.backport_numberpicker_left);
			
			pickerDialog.rightBackportPicker = (com.sellarel.widget.numberpicker.NumberPicker) view
					.findViewById(R.id.backport_numberpicker_right);
			pickerDialog.endBackportPicker = (com.sellarel.widget.numberpicker.NumberPicker) view
					.findViewById(R.id.backport_numberpicker_end);
			pickerDialog.rightLabel = (TextView) view.findViewById(R.id.tv_right);

			pickerDialog.leftBackportPicker.setRange(mins[0], maxs[0]);
			pickerDialog.leftBackportPicker.setFocusable(true);
			pickerDialog.leftBackportPicker.setFocusableInTouchMode(true);
			pickerDialog.leftBackportPicker.setValue(defaultValues[0]);
			pickerDialog.leftBackportPicker.setOnValueChangedListener(new ValueChangeListener() {
				
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					if(newVal == mins[0]){
						// 如果左侧的目前等于最低的，那么如果右侧所选的值小于建议值的时候，更改右侧的为建议的较小值。
						if(pickerDialog.rightBackportPicker.getValue()<mins[1]){
							pickerDialog.rightBackportPicker.setValue(mins[1]);
						}
					}
					// The backport branch applies the same upper-pair rule as the platform
					// listener.
					if(newVal>=maxs[0]){// 如果左侧选中了右侧的其中一个值，那么右侧需要修正它的值
						picker.setValue(maxs[0]);
						if(pickerDialog.rightBackportPicker.getValue()>maxs[1]){
							pickerDialog.rightBackportPicker.setValue(maxs[1]);
						}
					}
				}
			});

			pickerDialog.rightBackportPicker.setRange(mins[1], maxs[1]);
			pickerDialog.rightBackportPicker.setFocusable(true);
			pickerDialog.rightBackportPicker.setFocusableInTouchMode(true);
			pickerDialog.rightBackportPicker.setValue(defaultValues[1]);
			pickerDialog.rightBackportPicker.setOnValueChangedListener(new ValueChangeListener() {
				
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					// 如果右侧所选的值小于建议值的时候，更改右侧的较小值。
					if(pickerDialog.leftBackportPicker.getValue()==mins[0]&&newVal<mins[1]){
						picker.setValue(mins[1]);
					}
					// 修改右侧的值
					if(pickerDialog.leftBackportPicker.getValue()>=maxs[0]&&newVal>maxs[1]){
						pickerDialog.leftBackportPicker.setValue(maxs[0]);
						picker.setValue(maxs[1]);
					}
				}
			});

			pickerDialog.endBackportPicker.setRange(mins[2], maxs[2]);
			pickerDialog.endBackportPicker.setFocusable(true);
			pickerDialog.endBackportPicker.setFocusableInTouchMode(true);
			pickerDialog.endBackportPicker.setValue(defaultValues[2]);
			
		}
		pickerDialog.rightLabel.setText(value);
		builder.setView(view).setPositiveButton(R.string.action_confirm, new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Object object;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Weights are 1, 0.1 and 0.01, so 36, 5 and 2 give about 36.52 as a Double.
					// Double arithmetic may leave a small binary rounding error, and nothing is
					// formatted here.
					object = pickerDialog.leftPicker.getValue()
							+ pickerDialog.rightPicker.getValue() * 0.1
							+ pickerDialog.endPicker.getValue() * 0.01;
				}else{
					object = pickerDialog.leftBackportPicker.getValue()
							+ pickerDialog.rightBackportPicker.getValue() * 0.1
							+ pickerDialog.endBackportPicker.getValue() * 0.01;
				}
				callback.onConfirm(object);
			}

		})
		.setNegativeButton(R.string.action_cancel,
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						callback.onCancel();
					}
				}).setTitle(title);
		Dialog d = builder.create();
		d.setCanceledOnTouchOutside(false);
		d.show();
		
	}
	
	/**
	 * Returns the single picker's value boxed as an Integer, reading whichever picker the SDK
	 * check selects. Only showPicker fills picker or backportPicker, so this is meaningful only
	 * for dialogs built there.
	 */
	@Deprecated
	private Object getValue(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return picker.getValue();
		}else{
			return backportPicker.getValue();
		}
	}
}
