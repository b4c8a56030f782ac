/*
 * Draws a SeriesChart and routes each touch event to three handlers in turn: the scale detector,
 * the gesture handler, and the view's own one-finger panning. A pinch goes to MatrixZoom and, when
 * it ends, to the chart event listener. A single tap is recorded, then passed to the tap
 * listeners. A one-finger move pans through PanHandler and brackets the slide for the slide
 * listener.
 */
package com.sellarel.mcloud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.sellarel.mcloud.chart.ValueRange;
import com.sellarel.mcloud.chart2.GestureHandler;
import com.sellarel.mcloud.chart2.MatrixZoom;
import com.sellarel.mcloud.chart2.OnPanListener;
import com.sellarel.mcloud.chart2.OnSlideListener;
import com.sellarel.mcloud.chart2.PanHandler;
import com.sellarel.mcloud.chart2.TapListener;
import com.sellarel.mcloud.graph.SeriesChart;

/**
 * The view of a series chart: draws it, pans it with one finger (as far as its renderer allows),
 * tells tap listeners of single taps (the point tapped is then the selected range), and turns a
 * pinch into a zoom state for the chart event listener.
 */
public class ChartView extends View {

	/**
	 * The chart is fixed for the view's lifetime; the pan and gesture handlers are built around
	 * it.
	 */
	private final SeriesChart chart;
	private final Paint paint = new Paint();
	private final PanHandler panHandler;
	private final GestureHandler gestureHandler;
	private final MatrixZoom matrixZoom = new MatrixZoom();
	private final ScaleGestureDetector scaleDetector;
	private ChartEventListener chartEventListener;
	private OnSlideListener slideListener;
	private boolean sliding;
	/**
	 * Last touch position, used as the starting point of each pan step.
	 */
	private float lastX;
	private float lastY;
	/**
	 * -1 means no tap yet; getSelectedRange returns null until a tap is recorded.
	 */
	private float tapX = -1;
	private float tapY = -1;

	public ChartView(Context context, SeriesChart chart) {
		super(context);
		this.chart = chart;
		panHandler = new PanHandler(chart);
		gestureHandler = new GestureHandler(chart, context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector go on to report the single tap.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The tap point is saved before the listeners are told, so a listener that calls
				// getSelectedRange already sees this tap.
				tapX = e.getX();
				tapY = e.getY();
				gestureHandler.notifyTap(e);
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				matrixZoom.begin();
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				matrixZoom.scale(detector.getScaleFactor());
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				// end may give null, and then the listener is not called.
				MatrixZoom.ZoomState state = matrixZoom.end();
				if (state != null && chartEventListener != null) {
					chartEventListener.onZoomChanged(state);
				}
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each event goes to both detectors first, so pinches and taps are seen even while this
		// method pans.
		scaleDetector.onTouchEvent(event);
		gestureHandler.onTouch(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning needs one finger, no pinch in progress, and a renderer that allows it, so a
			// two-finger pinch never pans.
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()
					&& chart.getRenderer().isPanEnabled()) {
				// sliding stays true for the rest of the gesture, so onStartSlide is called once
				// per gesture.
				if (!sliding && slideListener != null) {
					slideListener.onStartSlide(event);
				}
				sliding = true;
				// Pans by the step from the last position to this one, e.g. from x 100 to x 112
				// moves 12 pixels.
				panHandler.pan(lastX, lastY, event.getX(), event.getY());
				invalidate();
			}
			// The last position is updated even when no pan happened, so a later pan step does not
			// jump.
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// onFinishSlide is only called for a gesture that actually panned.
			if (sliding && slideListener != null) {
				slideListener.onFinishSlide();
			}
			sliding = false;
			break;
		default:
			break;
		}
		// Always consumes the event, so the view keeps getting the rest of the gesture.
		return true;
	}

	/** The point of the last single tap, or null when none was near a point. */
	public ValueRange getSelectedRange() {
		if (tapX < 0) {
			return null;
		}
		// The chart maps the tap's pixel position to a point and may give null when no point is
		// near.
		return chart.getSelectedRange(tapX, tapY);
	}

	public void addTapListener(TapListener listener) {
		gestureHandler.addTapListener(listener);
	}

	public void addPanListener(OnPanListener listener) {
		panHandler.addPanListener(listener);
	}

	public void setSlideListener(OnSlideListener listener) {
		slideListener = listener;
	}

	public void setChartEventListener(ChartEventListener listener) {
		chartEventListener = listener;
	}

	/** Draws again with the series and renderer as they are now. */
	public void repaint() {
		// postInvalidate also works from a thread other than the UI thread.
		postInvalidate();
	}
}
