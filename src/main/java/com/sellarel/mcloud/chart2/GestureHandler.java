/*
 * Wraps Android's GestureDetector for a chart. onTouch hands every motion event to the detector,
 * which reports gestures to the listener given at construction. Tap listeners registered here are
 * called only through notifyTap.
 */
package com.sellarel.mcloud.chart2;

import com.sellarel.mcloud.graph.Chart;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class GestureHandler extends ChartPlugin {

	/**
	 * Android 默认手势识别器
	 */
	private GestureDetector detector;
	private List<TapListener> listeners = new ArrayList<TapListener>();

	/**
	 * 初始化
	 */
	public GestureHandler(Chart chart, Context context,
			GestureDetector.OnGestureListener listener) {
		super(chart);
		// The detector reports only to this listener, so tap listeners hear about a tap only if
		// that listener calls notifyTap.
		detector = new GestureDetector(context, listener);
	}

	public void onTouch(MotionEvent event) {
		detector.onTouchEvent(event);
	}

	//=========================== listener =======================

	public synchronized void addTapListener(TapListener tapListener) {
		listeners.add(tapListener);
	}

	/**
	 * Calls the listeners in the order they were added. It holds the same lock as addTapListener.
	 */
	public synchronized void notifyTap(MotionEvent evt) {
		for (TapListener listener : listeners) {
			listener.onSingleTap(evt);
		}
	}

}
