/*
 * Linear layout that holds a checked flag and publishes it as the platform checked state, so
 * state-list drawables on it can react. A click toggles the flag unless checkable is false, and
 * any change refreshes the drawable state.
 */
package com.sellarel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * 可选中线性布局。
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
	boolean checked = false;

	// 是否可以被操作。可由setCheckable和isCheckable访问。
	private boolean checkable = true;

	public CheckableLinearLayout(Context context) {
		super(context);
	}

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 判断是不是被选中。
	 */
	@Override
	public boolean isChecked() {
		return checked;
	}

	/**
	 * 设置是否被选中
	 * 
	 * @param newChecked
	 */
	@Override
	public void setChecked(boolean newChecked) {

		// Updates only on a real change; unlike toggle, it ignores the checkable flag.
		if (checked != newChecked) {
			checked = newChecked;
			refreshDrawableState();
		}
	}

	/**
	 * 翻转。决定权还取决于是否可操作。
	 */
	@Override
	public void toggle() {

		if (!isCheckable()) {
			return;
		}

		checked = !checked;
		refreshDrawableState();
	}

	/**
	 * 创建Drawable状态。
	 * 
	 * @param extraSpace
	 */
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Asks for one extra slot so the checked state can be merged into the array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	/**
	 * 执行点击，此时执行【翻转】操作。
	 */
	@Override
	public boolean performClick() {
		// Toggling first means click listeners run by super already see the new state.
		toggle();
		return super.performClick();
	}

	/**
	 * 设置是否可被选中。
	 * 
	 * @param checkable
	 */
	public CheckableLinearLayout setCheckable(boolean checkable) {
		// Returns this so calls can be chained; it affects toggle and clicks, not setChecked.
		this.checkable = checkable;
		return this;
	}

	public boolean isCheckable() {
		return this.checkable;
	}
}
