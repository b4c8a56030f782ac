/*
 * Binds one repeat-week row by labelling it from the every_week_list string array and checking its
 * box from the item.
 */
package com.sellarel.cloud.clock;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.mcloud.rafy.R;

public class RepeatWeekHolder extends BaseViewHolder {

	public Context context;
	public CheckBox repeatCheck;
	public TextView weekLabel;

	public RepeatWeekHolder(View view, Context context) {
		super(view);
		this.context = context;
	}

	@Override
	public void init(View view) {
		repeatCheck = (CheckBox) view.findViewById(R.id.cb_repeat);
		weekLabel = (TextView) view.findViewById(R.id.tv_alarm_week);
	}

	@Override
	public void fillFromItem(Object dataObject, Object position) {
		// Only the value 1 counts as checked; 0 or any other value leaves the box unchecked.
		Boolean checkedState = ((Integer) dataObject) == 1;
		String[] every_week_list = context.getResources().getStringArray(
				R.array.every_week_list);
		// Position indexes the string array directly, so it must be below the array length or an
		// exception is thrown.
		weekLabel.setText(every_week_list[(Integer) position] + "");
		repeatCheck.setChecked(checkedState);
	}

}
