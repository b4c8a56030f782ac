/*
 * Draws a scrollable, pinch-zoomable line chart of one value series on a fixed 0–240 scale, with
 * rows labelled every 30, two threshold lines, a time axis and a centre marker whose nearest data
 * point is reported to the data source and shown in a "bpm" bubble. onMeasure fixes a grid of 6
 * columns by 8 rows, and onDraw paints the grid, axes, time labels, thresholds and series in that
 * order. Every step draws through one shared Paint and resets the settings it needs. Three zoom
 * levels (scaleMode 1, 10, 100) set how many data indices fit in one column and whether the minute
 * or the second series is drawn. Each draw asks the ChartDataProvider for the indices under the
 * visible columns. Drags, flings and redraw requests all pass through scrollHandler, which applies
 * the scroll and then clamps it between time 0 and a bound derived from the current series' count.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget.patch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;
import android.widget.Toast;

import com.sellarel.framework.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Acts as its own GestureDetector listener: onTouchEvent forwards single-pointer events to
 * gestureDetector, which calls back onDown, onScroll and onFling below.
 */
public class SingleChannelChart extends View implements GestureDetector.OnGestureListener {

	/**
	 * Field initializers such as leftMargin and dashEffect call dpToPx, which needs getContext().
	 * Java runs them after super(context) returns, so the context is already set by then.
	 */
	public SingleChannelChart(Context context) {
		super(context);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetectorCompat(context, this);
		init(context);
	}

	public SingleChannelChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetectorCompat(context, this);
		init(context);
	}

	public void setDataSource(ChartDataProvider provider) {
		this.dataSource = provider;
	}

	/**
	 * Expects {lower, upper}: index 0 becomes lowerThreshold and index 1 upperThreshold. Null or
	 * any other length leaves the defaults of 60 and 120 unchanged. No redraw is queued, so the
	 * lines move on the next draw.
	 */
	public void setThresholds(float[] thresholds) {
		if (thresholds != null && thresholds.length == 2) {
			this.upperThreshold = thresholds[1];
			this.lowerThreshold = thresholds[0];
		}
	}

	/**
	 * Base for the clock times in the bubble label; formatTime adds the selected offset in seconds
	 * to this value. Defaults to the moment the view was constructed.
	 */
	public void setStartTime(long time) {
		this.startTimeMillis = time;
	}

	public void setLabelVisibility(boolean xVisible, boolean yVisible) {
		this.showXLabels = xVisible;
		this.showYLabels = yVisible;
	}

	public void setBpmLabelVisible(boolean visible) {
		this.showBpmLabel = visible;
	}

	/**
	 * When false, pinching between scaleMode 10 and 100 is refused in onTouchEvent and a toast
	 * appears on finger lift. Steps between modes 1 and 10 are unaffected.
	 */
	public void setScaleStepEnabled(boolean enabled) {
		this.scaleStepEnabled = enabled;
	}

	private void init(Context context) {
		initPaint();
		ViewConfiguration viewConfig = ViewConfiguration.get(context);
		touchSlop = viewConfig.getScaledTouchSlop();
	}

	/**
	 * Called from drawSeries on every draw with the visible index range. dataSource must be set
	 * before the first draw, because it is dereferenced here without a check. A non-null result is
	 * stored from index start, and a redraw is queued through scrollHandler, which also reapplies
	 * the scroll bounds.
	 */
	private void loadSecondSeries(int start, int end) {
		float[] data = dataSource.getChartData(start, end,
				ChartDataProvider.ChartDataType.TYPE_SECOND);
		if (data == null)
			return;
		secondSeries.setData(start, data);
		requestRedraw();
	}

	private void loadMinuteSeries(int start, int end) {
		float[] data = dataSource.getChartData(start, end,
				ChartDataProvider.ChartDataType.TYPE_MINUTE);
		if (data == null)
			return;
		minuteSeries.setData(start, data);
		requestRedraw();
	}

	/**
	 * Pushes data straight into a series instead of waiting for drawSeries to pull it. A null type
	 * counts as TYPE_MINUTE, and every non-minute type goes to the second series. Null data is
	 * ignored, and no redraw is queued here.
	 */
	public void setSeriesData(float[] data, int count,
			ChartDataProvider.ChartDataType chartDataType) {
		if (data == null)
			return;
		ChartSeries target;
		if (chartDataType == null) {
			chartDataType = ChartDataProvider.ChartDataType.TYPE_MINUTE;
		}

		if (chartDataType == ChartDataProvider.ChartDataType.TYPE_MINUTE) {
			target = minuteSeries;
		} else {
			target = secondSeries;
		}
		target.setData(count, data);
	}

	public void scrollToTime(int seconds) {
		scrollToPosition(seconds, false);
	}

	/**
	 * A true inMinutes first switches the chart to scaleMode 100. The offset is chosen so the
	 * given second lands on the plot centre: in mode 100 one index is one second, while other
	 * modes divide by 60 to get a minute index. Example in mode 10 with columnWidth 100 and
	 * plotWidth 600: 7200 s gives 120 indices, at 1/12 column each that is 1000 px, so scrollX =
	 * 1000 − leftMargin − 300.
	 */
	public void scrollToPosition(int seconds, boolean inMinutes) {
		if (inMinutes) {
			scaleMode = 100;
		}
		int scrollX;
		if (scaleMode == 100) {
			scrollX = (int) (seconds * getPixelsPerUnit() * columnWidth
					- leftMargin - plotWidth / 2);
		} else {
			scrollX = (int) (-leftMargin + seconds * getPixelsPerUnit()
					* columnWidth / 60 - plotWidth / 2);
		}
		scrollTo(scrollX, 0);
		requestRedraw();
	}

	/**
	 * Inverse of scrollToPosition. It takes the content x of the plot centre and scales it by the
	 * seconds spanning the plot width (360 in mode 100, 4320 in mode 10, 43200 in mode 1) over
	 * that width. With the scrollToPosition example, the centre is 1000 px, and 1000 × 4320 / 600
	 * gives back 7200. Unknown modes return 0.
	 */
	public int getCenterTime() {
		// 当前区域中心位置对应的秒数
		int exactSeconds;

		if (scaleMode == 100) {
			exactSeconds = (int) ((leftMargin + plotWidth / 2 + getScrollX())
					* 6f * 60f / (getMeasuredWidth() - leftMargin - rightMargin));
		} else if (scaleMode == 10) {
			exactSeconds = (int) ((leftMargin + plotWidth / 2 + getScrollX())
					* 1.2 * 60.0 * 60.0 / (getMeasuredWidth() - leftMargin - rightMargin));
		} else if (scaleMode == 1) {
			exactSeconds = (int) ((leftMargin + plotWidth / 2 + getScrollX())
					* 12f * 60f * 60f / (getMeasuredWidth() - leftMargin - rightMargin));
		} else
			exactSeconds = 0;

		return exactSeconds;
	}

	/**
	 * Must run after measurement and before any drawing or scroll math, all of which scale by
	 * columnWidth or rowHeight. rowHeight subtracts both margins, while plotHeight runs from
	 * topMargin to the full height. So while bottomMargin is 0, the eight rows exactly fill
	 * plotHeight.
	 */
	private void updateLayoutMetrics() {
		// divide the usable area into 8 rows (y axis) and 6 columns (x axis).
		int screenWidth = getMeasuredWidth();
		int screenHeight = getMeasuredHeight();

		int yDivisions = 8;
		int xDivisions = 6;
		rowHeight = (screenHeight - topMargin - bottomMargin) / yDivisions;
		columnWidth = (screenWidth - leftMargin - rightMargin) / xDivisions;
		topY = topMargin;
		bottomY = screenHeight;
		plotHeight = bottomY - topY;
		plotWidth = screenWidth - leftMargin - rightMargin;

	}

	/**
	 * Left and right plot edges in content coordinates. The Canvas is already translated by the
	 * scroll, so drawing code uses these scroll-shifted values.
	 */
	private float getLeftEdge() {
		return getScrollX() + leftMargin;
	}

	private float getRightEdge() {
		return getScrollX() + getWidth() - rightMargin;
	}

	private void initPaint() {
		paint.setStyle(Style.STROKE);
		paint.setTextSize(dpToPx(20));
	}

	/**
	 * Convert value to y coordinate
	 */
	private float valueToY(float value) {
		// Linear map from 0 at bottomY to 240 or more at topY. Example: 120 gives ratio 0.5, half
		// of plotHeight up, which is the row labelled 120 in drawYGridLines. Negative values fall
		// below bottomY.
		double ratio = normalizeValue(value);
		return (float) (bottomY - ratio * plotHeight);
	}

	/**
	 * Nine x positions one column apart, starting one column before the first boundary at or right
	 * of the left edge, so the lines cover the visible columns plus a partial one on each side.
	 * Example: columnWidth 100 and left edge 250 give a first boundary of 300 and positions 200
	 * through 1000.
	 */
	private float[] getGridXPositions() {
		float[] positions = new float[9];
		float firstGridEveryGapStartsAt = (float) (Math
				.ceil(getLeftEdge() / columnWidth) * columnWidth);
		for (int i = 0; i <= 8; i++) {
			positions[i] = firstGridEveryGapStartsAt + (i - 1) * columnWidth;
		}
		return positions;
	}

	/**
	 * Returns the fraction of a column taken by one data index; drawSeries and the scroll code
	 * turn an index into pixels as index × columnWidth × this. Mode 1 gives 1/120, i.e. 120
	 * minutes per column, matching the "2h" labels. Mode 10 fits 12 minutes per column and mode
	 * 100 fits 60 seconds, matching drawXAxisLabels and getCenterTime.
	 */
	private float getPixelsPerUnit() {
		switch (scaleMode) {
		case 1:
			return 0.008333334f;
		case 10:
			return 0.083333336f;
		case 100:
			return 0.016666668f;

		default:
			return 6f / (43200 / scaleMode);
		}
	}

	private final int xGridLineCount = 7;
	private final int yGridLineCount = 9;
	private final long windowSeconds = 43200L;
	/**
	 * Supplies data for the visible range and receives selection changes.
	 */
	private ChartDataProvider dataSource;

	private float rowHeight;
	private float columnWidth;
	private float plotHeight;
	private float plotWidth;

	private float topY;
	private float bottomY;

	/**
	 * Dash pattern of 3dp on and 3dp off, starting 10dp into the pattern. It is set only around
	 * grid paths and cleared right after each use, because paint is shared.
	 */
	PathEffect dashEffect = new DashPathEffect(new float[] { dpToPx(3),
			dpToPx(3), dpToPx(3), dpToPx(3) }, dpToPx(10));

	/**
	 * Shared by every draw step. Each step sets the colour, width, style and text size it relies
	 * on, so skipping a setter lets the previous step's settings leak in.
	 */
	private Paint paint = new Paint();

	/**
	 * Scratch path, reset and reused for each dashed grid line.
	 */
	private Path path = new Path();

	private float leftMargin = dpToPx(30);
	private float rightMargin;
	private float topMargin = dpToPx(20);
	private float bottomMargin;

	private int pointColor = Color.parseColor("#3edada");

	private int thresholdColor = Color.parseColor("#fa8b28");

	private int textColor = Color.parseColor("#9c9f9f");

	private int gridColor = Color.parseColor("#bec6cd");

	private int axisColor = Color.parseColor("#d3d6d6");

	/**
	 * Minute-spaced data, drawn in scaleMode 1 and 10.
	 */
	private ChartSeries minuteSeries = new ChartSeries("间隔为分钟的数组");

	/**
	 * Second-spaced data, drawn only in scaleMode 100.
	 */
	private ChartSeries secondSeries = new ChartSeries("间隔为秒的数组");

	private float upperThreshold = 120f;

	private float lowerThreshold = 60f;

	private Rect clipBounds = new Rect();

	private boolean showXLabels = true;

	private boolean showYLabels = true;

	private boolean showBpmLabel = true;

	private boolean scaleStepEnabled = true;
	private int touchSlop;

	private GestureDetectorCompat gestureDetector;

	/**
	 * Zoom level: 1 (2 h per column), 10 (12 min per column) or 100 (1 min per column, second
	 * data). Only onTouchEvent and scrollToPosition change it.
	 */
	private short scaleMode = 1;

	/**
	 * Created when the second finger goes down, holding the starting pinch distance; multi-pointer
	 * moves compare against it to pick a zoom direction.
	 */
	private ZoomGestureTracker zoomTracker;

	private long startTimeMillis = Calendar.getInstance().getTimeInMillis();

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the parent's sizes as they are, rebuilds the grid and scrolls time 0 to the
		// centre. As a result, every re-measure also discards the current scroll position.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		updateLayoutMetrics();
		scrollToTime(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Layers are painted back to front, so the series and selection marker end up on top. The
		// series line is drawn in textColor.
		super.onDraw(canvas);
		drawYGridLines(canvas);
		drawAxisLines(canvas);
		drawXAxisLabels(canvas);
		drawThresholdLines(canvas);
		drawSeries(canvas, textColor, scaleMode == 100 ? secondSeries
				: minuteSeries);
	}

	private void drawCenterLine(Canvas canvas) {
		// Draws a 3dp vertical line at the centre of the visible plot in whatever colour paint
		// already holds; drawSeries sets pointColor just before calling this. Width and style are
		// then restored for the caller.
		int currentColor = paint.getColor();
		float currentWidth = paint.getStrokeWidth();
		Style currentStyle = paint.getStyle();
		paint.setColor(currentColor);
		paint.setStrokeWidth(dpToPx(3));
		paint.setStyle(Style.FILL_AND_STROKE);
		float middleGridLineX = (getLeftEdge() + getRightEdge()) / 2f;
		canvas.drawLine(middleGridLineX, topY, middleGridLineX, bottomY, paint);
		paint.setColor(currentColor);
		paint.setStrokeWidth(currentWidth);
		paint.setStyle(currentStyle);
	}

	private void drawThresholdLines(Canvas canvas) {
		paint.setColor(thresholdColor);
		paint.setStrokeWidth(dpToPx(1.5f));
		paint.setStyle(Style.STROKE);
		// Threshold lines span only the visible plot width and use the same 0–240 mapping as the
		// data.
		canvas.drawLine(getLeftEdge(), valueToY(upperThreshold),
				getRightEdge(), valueToY(upperThreshold), paint);
		canvas.drawLine(getLeftEdge(), valueToY(lowerThreshold),
				getRightEdge(), valueToY(lowerThreshold), paint);
	}

	/**
	 * Scratch path for the bubble outline, kept separate from path.
	 */
	private Path labelPath = new Path();

	private void drawSeries(Canvas canvas, int color, ChartSeries series) {
		paint.setColor(color);
		paint.setStrokeWidth(dpToPx(1));
		paint.setStyle(Style.STROKE);
		paint.setTextSize(dpToPx(12));

		// Clips to the visible plot so that segments under the y labels are not drawn;
		// canvas.restore at the end removes the clip.
		canvas.save();

		clipBounds.left = (int) getLeftEdge();
		clipBounds.right = (int) getRightEdge();
		clipBounds.top = 0;
		clipBounds.bottom = getMeasuredHeight();
		canvas.clipRect(clipBounds);

		// Converts the outer grid x positions to data indices: column number divided by the
		// fraction per index. Example in mode 10 with columnWidth 100 and positions 200 to 1000:
		// roughly 2 ÷ (1/12) = 24 and 10 ÷ (1/12) = 120, truncated to int.
		int firstElementIndex = (int) ((getGridXPositions()[0] / columnWidth) / getPixelsPerUnit());
		int lastElementIndex = (int) ((getGridXPositions()[getGridXPositions().length - 1] / columnWidth) / getPixelsPerUnit());
		if (scaleMode == 100) { // 禁止前面的加载
			loadSecondSeries(firstElementIndex <= 0 ? 0 : firstElementIndex,
					lastElementIndex);
		} else {
			loadMinuteSeries(firstElementIndex <= 0 ? 0 : firstElementIndex,
					lastElementIndex);
		}
		// When the range starts at or before index 0, loading starts at 0 and the first entry of
		// the returned array is skipped.
		int drawStartIndex = firstElementIndex <= 0 ? 1 : 0;
		PointF[] points = series.getPoints(firstElementIndex,
				lastElementIndex);
		// Selection threshold of one index's width in pixels, so only a point closer than that to
		// the centre line can be chosen. In mode 10 with columnWidth 100 it is about 8.3 px.
		float minX = columnWidth * getPixelsPerUnit();

		float centerGridX = (getLeftEdge() + getRightEdge()) / 2f;
		// y starts at bottomY as the "nothing selected" marker. Once a point is chosen, x holds
		// its data index, not a pixel.
		PointF selectionPoint = new PointF(centerGridX, bottomY);
		for (int i = drawStartIndex; i < points.length; i++) {
			PointF p1 = points[i];
			// The last point pairs with itself. A null entry or a y of −1 marks a gap: a point
			// followed by a gap is drawn as a dot instead of a segment.
			PointF pointF = i + 1 >= points.length ? points[points.length - 1]
					: points[i + 1];
			if (p1 == null || p1.y == -1)
				continue;
			if (pointF == null || pointF.y == -1) {
				canvas.drawPoint(p1.x * columnWidth * getPixelsPerUnit(),
						valueToY(p1.y), paint);
				// 计算步长点
				if (Math.abs(p1.x * columnWidth * getPixelsPerUnit()
						- centerGridX) < minX) {
					selectionPoint.x = p1.x;
					selectionPoint.y = p1.y;
					minX = Math.abs(p1.x * columnWidth * getPixelsPerUnit()
							- centerGridX);
				}
			} else {
				canvas.drawLine((p1).x * columnWidth * getPixelsPerUnit(),
						valueToY(p1.y),
						(pointF).x * columnWidth * getPixelsPerUnit(),
						valueToY(pointF.y), paint);

				// Same nearest-to-centre test as the dot branch. The strict < keeps the earlier
				// point when two are equally close.
				if (Math.abs(p1.x * columnWidth * getPixelsPerUnit()
						- centerGridX) < minX) {
					selectionPoint.x = p1.x;
					selectionPoint.y = p1.y;
					minX = Math.abs(p1.x * columnWidth * getPixelsPerUnit()
							- centerGridX);
				}
			}
		}

		paint.setStyle(Style.FILL);
		paint.setColor(pointColor);
		// 画生模式居中线
		drawCenterLine(canvas);

		// A selection is reported to dataSource only when its index changes, converted to seconds
		// (index × 60 outside mode 100). The marker circle always sits on the centre line, and
		// values below 8 are drawn at 8.
		if (selectionPoint.y != bottomY) {
			if (dataSource != null && lastSelectedX != selectionPoint.x) {
				dataSource.onSelectionChanged(
						(int) selectionPoint.x
								* (scaleMode == 100 ? 1 : 60),
						selectionPoint.y);
				lastSelectedX = selectionPoint.x;
			}
			canvas.drawCircle(
				centerGridX,
				valueToY(selectionPoint.y < 8f ? 8f : selectionPoint.y), dpToPx(8),
                paint);
			if (showBpmLabel) {
				// The bubble points at the selected point's own x. It hangs below the point when
				// the unclamped y is in the upper half of the view, and sits above it otherwise.
				String X = formatTime((int) ((selectionPoint.x) * (scaleMode == 100 ? 1 : 60)));
				String Y = "" + (int) selectionPoint.y;
				float axisX = (selectionPoint.x * columnWidth);
				drawBubbleLabel(canvas, axisX * getPixelsPerUnit(),
						valueToY(selectionPoint.y < 8f ? 8f
								: selectionPoint.y),
						isInUpperHalf(valueToY(selectionPoint.y)), Y,
						X, "bpm");
			}
		} else {
			// With no point in range, the marker rests at value 8 on the centre line, with no
			// bubble and no callback.
			canvas.drawCircle(centerGridX, valueToY(8f), dpToPx(8), paint);
		}
		paint.setStyle(Style.STROKE);
		canvas.restore();
	}

	private void drawBubbleLabel(Canvas canvas, float xPos, float yPos,
			boolean shouldBeDrawOnUpper, String value, String time, String unit) {
		// The bubble is 60 × 40dp with 4dp corners and a 10 × 15dp arrow. Below the point, the tip
		// is at yPos + 8dp and the body spans yPos + 23 to + 63dp. Above it, the tip is at yPos −
		// 10dp and the body spans yPos − 65 to − 25dp.
		buildBubblePath(labelPath, xPos,
				shouldBeDrawOnUpper ? yPos + dpToPx(8) : yPos - dpToPx(2),
				dpToPx(60), dpToPx(40), dpToPx(4), dpToPx(10), dpToPx(15),
				shouldBeDrawOnUpper);
		// The text anchor is 43dp from the point, inside the body. The value (14dp) ends at xPos
		// and the unit (10dp) starts 2dp right of it. Both share the baseline anchor + 12dp, i.e.
		// yPos + 55dp or yPos − 31dp. The time is centred on xPos, 6dp above the anchor.
		float valueTextY = shouldBeDrawOnUpper ? yPos + dpToPx(43) : yPos
				- dpToPx(43);
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(dpToPx(1));
		// Filled white first, then the same outline is stroked in axisColor so the border sits
		// over the fill.
		canvas.drawPath(labelPath, paint);
		paint.setStyle(Style.FILL);
		paint.setColor(axisColor);
		paint.setStyle(Style.STROKE);

		canvas.drawPath(labelPath, paint);

		paint.setColor(Color.parseColor("#525f79"));
		paint.setStyle(Style.FILL);
		paint.setTextSize(dpToPx(14));
		canvas.drawText(value,
				xPos - paint.measureText(value), valueTextY
						+ paint.getTextSize() - dpToPx(2), paint);

		paint.setTextSize(dpToPx(10));
		paint.setColor(Color.parseColor("#a3a3a3"));
		canvas.drawText(unit, xPos + dpToPx(2), valueTextY
				+ paint.getTextSize() + dpToPx(2), paint);

		canvas.drawText(time, xPos - paint.measureText(time) / 2, valueTextY
				- dpToPx(6), paint);
	}

	private void drawXAxisLabels(Canvas canvas) {
		paint.setColor(axisColor);
		paint.setStrokeWidth(dpToPx(1));
		paint.setStyle(Style.STROKE);
		paint.setTextSize(dpToPx(14));

		// Clips to the plot width but from the very top of the view, so labels drawn at topY − 3dp
		// inside the top margin stay visible.
		canvas.save();

		clipBounds.left = (int) getLeftEdge();
		clipBounds.right = (int) getRightEdge();
		clipBounds.top = 0;
		clipBounds.bottom = (int) bottomY;
		canvas.clipRect(clipBounds);

		String text = "";
		float[] xGrids = getGridXPositions();
		for (float x : xGrids) {
			paint.setStyle(Style.STROKE);
			path.reset();
			path.moveTo(x, bottomY);
			path.lineTo(x, topY);

			paint.setPathEffect(dashEffect);
			canvas.drawPath(path, paint);
			paint.setPathEffect(null);

			// Columns at or left of time 0 get a line but no label. A label marks its column's
			// start: column × 2 h in mode 1, column × 720 s in mode 10 and column × 60 s in mode
			// 100.
			if (showXLabels && Math.round(x / columnWidth) > 0) {
				switch (scaleMode) {
				case 1:
					text = (Math.round(x / columnWidth) * 2) + "h";
					break;
				case 10:
					text = TimeLabelFormatter.format(Math.round(x
							/ columnWidth)
							* 12 * 60);
					break;
				case 100:
					text = TimeLabelFormatter.format(Math.round(x
							/ columnWidth)
							* 60);
					break;
				default:
					break;
				}
				paint.setStyle(Style.FILL);
				paint.setColor(textColor);
				canvas.drawText(text, x - dpToPx(8),
						topY - dpToPx(3), paint);
				paint.setColor(axisColor);
			}
		}
		canvas.restore();
	}

	private void drawAxisLines(Canvas canvas) {
		// Spans the whole view width, not just the plot: a 2dp line at topY and another 2dp above
		// the bottom edge.
		paint.setColor(Color.parseColor("#40000000"));
		paint.setStyle(Style.FILL);
		paint.setPathEffect(null);
		paint.setStrokeWidth(dpToPx(2));
		canvas.drawLine(getScrollX(), topY, getScrollX() + getWidth(), topY,
				paint);
		canvas.drawLine(getScrollX(), bottomY - dpToPx(2), getScrollX()
				+ getWidth(), bottomY - dpToPx(2), paint);
	}

	private void drawYGridLines(Canvas canvas) {
		// For each of 8 rows, draws a dashed line at the row's midpoint and a solid line at its
		// top, where valueToY places value 30 × i. Example: i = 4 puts the solid line and the
		// label 120 at half of plotHeight.
		paint.setColor(axisColor);
		paint.setStrokeWidth(dpToPx(1));
		paint.setTextSize(dpToPx(14));
		paint.setStyle(Style.STROKE);
		canvas.save();
		clipBounds.left = getScrollX();
		clipBounds.right = getScrollX() + getMeasuredWidth();
		clipBounds.top = (int) (topY + dpToPx(3));
		clipBounds.bottom = (int) bottomY;
		canvas.clipRect(clipBounds);
		for (int i = 1; i < 9; i++) {
			path.reset();
			paint.setStyle(Style.STROKE);
			paint.setPathEffect(dashEffect);
			paint.setColor(gridColor);
			path.moveTo(getLeftEdge(), bottomY - rowHeight * (i - 0.5f));
			path.lineTo(getRightEdge(), bottomY - rowHeight * (i - 0.5f));
			canvas.drawPath(path, paint);
			paint.setPathEffect(null);

			if (showYLabels) {
				int label = 30 * i;
				float singleCharWidth = paint.measureText("" + label);
				paint.setStyle(Style.FILL);
				paint.setColor(textColor);
				// Labels are centred 14dp left of the plot edge, inside leftMargin, with their
				// baseline on the solid line.
				canvas.drawText("" + label, getLeftEdge()
						- dpToPx(14) - singleCharWidth / 2, bottomY
						- rowHeight * (i), paint);
				paint.setColor(axisColor);
			}
			canvas.drawLine(getLeftEdge(), bottomY - rowHeight * (i),
					getRightEdge(), bottomY - rowHeight * (i), paint);
		}
		paint.setPathEffect(null);
		canvas.restore();
	}

	private boolean isInUpperHalf(float yPos) {
		// Uses the integer half of the measured height, so a y exactly on the midline counts as
		// upper.
		return yPos <= getMeasuredHeight() / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Handles pinch zoom here and hands only single-pointer events to gestureDetector for drag
		// and fling, so a two-finger gesture never scrolls.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			zoomLimitReached = false;
			// Not updated during moves, so the slop test measures total horizontal travel since
			// the finger went down.
			lastTouchX = (int) event.getX();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			zoomTracker = new ZoomGestureTracker(getWidth(),
					PointGeometry.getPinchDistance(new PointF(event.getX(0),
							event.getY(0)), new PointF(event.getX(1), event
							.getY(1))));
			break;
		case MotionEvent.ACTION_MOVE:
			int lastMoveX = (int) event.getX();
			int diffX = lastTouchX - lastMoveX;
			// Once the travel exceeds touchSlop, the parent is told not to intercept, so a
			// scrolling parent does not take over the drag.
			if (Math.abs(diffX) > touchSlop) {
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
			} else {
				Log.v("matrix", "detacted slop:" + Math.abs(diffX)
						+ ",allow more than:" + touchSlop);
			}
			if (event.getPointerCount() > 1) {
				ZoomGestureTracker.ZoomDirection direction = zoomTracker
						.detectDirection(PointGeometry.getPinchDistance(
								new PointF(event.getX(0), event.getY(0)),
								new PointF(event.getX(1), event.getY(1))));

				if (direction == null)
					break;
				// Read before scaleMode changes, then scrollToTime re-centres the same second at
				// the new scale. Example: a centre of 7200 s stays under the centre line when
				// zooming from mode 10 to 100.
				int currentCenterPositionTime = getCenterTime();
				switch (direction) {
				case ZoomIn:
					switch (scaleMode) {
					case 1:
						scaleMode = 10;
						break;
					case 10:
						if (scaleStepEnabled)
							scaleMode = 100;
						else
							zoomLimitReached = true;
						break;
					case 100:
						Log.d("LinearChart", "已经是最大倍数");
						break;
					default:
						break;
					}
					break;
				case ZoomOut:
					switch (scaleMode) {
					case 1:
						Log.d("LinearChart", "当前已经是最小倍数");
						break;
					case 10:
						scaleMode = 1;
						break;
					case 100:
						if (scaleStepEnabled)
							scaleMode = 10;
						else
							zoomLimitReached = true;
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				scrollToTime(currentCenterPositionTime);
				requestRedraw();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_UP:
			// A refused zoom is reported once per gesture, on the final lift; ACTION_DOWN also
			// clears the flag.
			if (zoomLimitReached) {
				Toast.makeText(getContext(), "不支持放缩", Toast.LENGTH_SHORT).show();
				zoomLimitReached = false;
			}
			break;
		}
		boolean result = event.getPointerCount() == 1 ? gestureDetector
				.onTouchEvent(event) : false;
		return result;
	}

	/**
	 * Index of the last selection sent to dataSource. It starts at −1 so that the first selection
	 * is reported.
	 */
	private float lastSelectedX = -1f;

	/**
	 * calculate the value y coordinate should be at
	 */
	private double normalizeValue(float value) {
		// Fraction of the fixed 0–240 range, capped at 1. There is no floor, so negative values
		// give a negative ratio.
		double ratio = (value - 0.0) / 240.0;
		return ratio >= 1.0 ? 1.0 : ratio;
	}

	private boolean zoomLimitReached;

	private Scroller scroller;
	private int lastTouchX;

	@Override
	public boolean onDown(MotionEvent e) {
		// Stops a running fling and drops queued scroll messages. Returning true lets
		// GestureDetector go on to report scroll and fling for this gesture.
		clearAnimation();
		cancelPendingScroll();
		return true;
	}

	/**
	 * Processes scroll changes one at a time on the looper of the thread that built the view.
	 * Message 1 scrolls by arg1 pixels, 2 jumps to the scroller's current x, and any other value
	 * (requestRedraw sends −1) only re-clamps and redraws.
	 */
	private Handler scrollHandler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				scrollBy(msg.arg1, 0);
				break;
			case 2:
				scrollTo(scroller.getCurrX(), 0);
				break;
			default:
				break;
			}
			// Left bound: the offset that puts time 0 under the centre line, the same value
			// scrollToTime(0) computes.
			if (getScrollX() < -leftMargin - plotWidth / 2) {
				scrollTo((int) (-leftMargin - plotWidth / 2), 0);
			}
			// Right bound: the series' end x (count × fraction × columnWidth) minus half the view
			// width and half leftMargin. While rightMargin is 0, this keeps the centre line from
			// passing the series end. With a count of 0, both bounds equal −(leftMargin +
			// width)/2, so the chart stays at time 0. This bound is applied last, so it wins when
			// the two conflict.
			float rightScrollBoundary = (scaleMode == 100 ? secondSeries
					.getCount() : minuteSeries.getCount())
					* getPixelsPerUnit()
					* columnWidth
					- (getMeasuredWidth() / 2) - leftMargin / 2;
			if (getScrollX() >= rightScrollBoundary) {
				scrollTo((int) (rightScrollBoundary), 0);
			}
			postInvalidate();
		}
	};

	/**
	 * Removes every message kind the handler acts on and stops the scroller, so no queued drag
	 * step or fling frame moves the chart afterwards.
	 */
	private void cancelPendingScroll() {
		scrollHandler.removeMessages(1);
		scrollHandler.removeMessages(2);
		scrollHandler.removeMessages(-1);
		scroller.forceFinished(true);
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// distanceX is positive when the finger moves left, so scrollBy then reveals later times.
		Message msg = new Message();
		msg.arg1 = (int) distanceX;
		msg.what = 1;
		scrollHandler.sendMessage(msg);
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Travels 0.3 × velocity pixels against the finger's velocity over 600 ms. computeScroll
		// feeds each frame through scrollHandler, so the same bounds apply. Example: velocityX
		// −2000 px/s scrolls 600 px right.
		scroller.startScroll(getScrollX(), 0, -(int) (velocityX * .3), 0, 600);
		return false;
	}

	@Override
	public void computeScroll() {
		// Called by View while drawing. While the scroller runs, each frame posts a jump to its
		// current x and invalidates again, which keeps the animation going until it ends.
		if (scroller.computeScrollOffset()) {
			scrollHandler.sendEmptyMessage(2);
			postInvalidate();
		}
	}

	public void requestRedraw() {
		// Message −1 leaves the scroll unchanged, but the handler still re-clamps it and calls
		// postInvalidate.
		scrollHandler.sendEmptyMessage(-1);
	}

	// Bubble条
	private void buildBubblePath(Path path, float centerX, float baseY,
			float bubbleWidth, float bubbleHeight, float borderRadius,
			float arrowWidth, float arrowHeight, boolean drawOnUpperParts) {
		// Both branches start and end at the same point on the left edge, so the outline closes
		// without close(). With drawOnUpperParts, the arrow tip is at baseY and the body hangs
		// below it. Otherwise, the body sits above and the tip is raised 2 × borderRadius above
		// baseY.
		path.reset();
		if (drawOnUpperParts) {
			// top-left corner
			path.moveTo(centerX - (bubbleWidth / 2), baseY + arrowHeight
					+ borderRadius);
			path.quadTo(centerX - (bubbleWidth / 2),
					baseY + arrowHeight,
					centerX - (bubbleWidth / 2) + borderRadius, baseY
							+ arrowHeight);

			// arrow pointing up at baseY
			path.lineTo(centerX - arrowWidth / 2, baseY
					+ arrowHeight);
			path.lineTo(centerX, baseY);
			path.lineTo(centerX + arrowWidth / 2, baseY
					+ arrowHeight);

			// top-right corner
			path.lineTo(centerX + (bubbleWidth / 2) - borderRadius, baseY
					+ arrowHeight);
			path.quadTo(centerX + (bubbleWidth / 2), baseY + arrowHeight,
					centerX + (bubbleWidth / 2), baseY + arrowHeight
							+ borderRadius);

			// right edge and bottom-right corner
			path.lineTo(centerX + (bubbleWidth / 2), baseY + arrowHeight
					+ bubbleHeight - borderRadius);
			path.quadTo(centerX + (bubbleWidth / 2),
					baseY + arrowHeight + bubbleHeight, centerX
							+ (bubbleWidth / 2) - borderRadius, baseY
							+ arrowHeight + bubbleHeight);

			// bottom edge and bottom-left corner
			path.lineTo(
					centerX - (bubbleWidth / 2) + borderRadius,
					baseY + arrowHeight + bubbleHeight);
			path.quadTo(centerX - (bubbleWidth / 2),
					baseY + arrowHeight + bubbleHeight,
					centerX - (bubbleWidth / 2), baseY + arrowHeight
							+ bubbleHeight - borderRadius);

			// left edge
			path.lineTo(
					centerX - (bubbleWidth / 2),
					baseY + arrowHeight + borderRadius);

		} else {
			// top-left corner
			path.moveTo(centerX - (bubbleWidth / 2),
					baseY - arrowHeight - bubbleHeight - borderRadius * 2
							+ borderRadius);
			path.quadTo(
					centerX - (bubbleWidth / 2),
					baseY - arrowHeight - bubbleHeight - borderRadius * 2,
					centerX - (bubbleWidth / 2) + borderRadius, baseY
							- arrowHeight - bubbleHeight - borderRadius * 2);

			// top edge
			path.lineTo(
					centerX + (bubbleWidth / 2) - borderRadius,
					baseY - arrowHeight - bubbleHeight - borderRadius * 2);

			// top-right corner
			path.quadTo(
					centerX + (bubbleWidth / 2),
					baseY - arrowHeight - bubbleHeight - borderRadius * 2,
					centerX + (bubbleWidth / 2),
					baseY - arrowHeight - bubbleHeight - borderRadius * 2
							+ borderRadius);

			// right edge
			path.lineTo(
					centerX + (bubbleWidth / 2),
					baseY - arrowHeight - borderRadius * 2 - borderRadius);

			// bottom-right corner
			path.quadTo(centerX + (bubbleWidth / 2), baseY - arrowHeight
					- borderRadius * 2,
					centerX + (bubbleWidth / 2) - borderRadius, baseY
							- arrowHeight - borderRadius * 2);

			// arrow pointing down
			path.lineTo(centerX + arrowWidth / 2, baseY
					- arrowHeight - borderRadius * 2);
			path.lineTo(centerX, baseY - borderRadius * 2);

			path.lineTo(centerX - arrowWidth / 2, baseY
					- arrowHeight - borderRadius * 2);
			path.lineTo(centerX - (bubbleWidth / 2) + borderRadius, baseY
					- arrowHeight - borderRadius * 2);

			// bottom-left corner
			path.quadTo(
					centerX - (bubbleWidth / 2),
					baseY - arrowHeight - borderRadius * 2,
					centerX - (bubbleWidth / 2),
					baseY - arrowHeight - borderRadius * 2 - borderRadius);

			// left edge
			path.lineTo(centerX - (bubbleWidth / 2), baseY - arrowHeight
					- borderRadius * 2 - bubbleHeight + borderRadius);
		}
	}

	private String formatTime(int seconds) {
		// Formats startTimeMillis plus the offset as HH:mm:ss in the default time zone, so offsets
		// past a day wrap around. seconds × 1000 is computed in int, so offsets must stay under
		// 2,147,483 s.
		SimpleDateFormat formator = new SimpleDateFormat("HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startTimeMillis + seconds * 1000);
		String timeString = formator.format(calendar.getTime());
		return timeString;
	}


	public float dpToPx(float dp) {
		// Depends only on the view's context, so it works as soon as super(context) has run,
		// including in field initializers.
		return DensityUtil.dpToPx(getContext(), dp);
	}
}
