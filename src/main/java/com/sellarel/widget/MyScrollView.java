/*
 * ScrollView that takes a gesture away from its children once the finger has moved vertically
 * further than the system touch slop. Only vertical distance is checked here; otherwise the
 * decision is left to ScrollView.
 */
package com.sellarel.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	private int downX;
	private int downY;
	private int touchSlop;

	public MyScrollView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getRawX();
			downY = (int) ev.getRawY();
			break;

		case MotionEvent.ACTION_MOVE:
			int moveY = (int) ev.getRawY();
			// Raw screen coordinates are compared, so the view's own scroll offset does not affect
			// the distance. Returning true sends the rest of the gesture to this view's
			// onTouchEvent.
			if (Math.abs(moveY - downY) > touchSlop) {
				return true;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}
}
