/*
 * Draws series over a time X axis inside a plot rectangle that each draw() works out again from
 * the margins, label space and top space. draw() paints the background, axes and titles, clips to
 * the plot, and then hands each series, in layer order, to drawSeries with the renderer at its
 * index modulo the renderer count. The visible range is the renderer's bounds for scale 0, with
 * open ends filled from the data. The plot field is shared state, so toData, getSelectedRange,
 * screenX and screenY map screen points as the last draw() left them. Subclasses override
 * drawSeries and reuse screenX, screenY and drawValueLabels.
 */
package com.sellarel.mcloud.graph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.sellarel.mcloud.chart.Series;
import com.sellarel.mcloud.chart.SeriesList;
import com.sellarel.mcloud.chart.ValueRange;
import com.sellarel.mcloud.renderer.ChartRenderer;
import com.sellarel.mcloud.renderer.SeriesRenderer;
import com.sellarel.mcloud.style.PointShape;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A line chart of series over a time X axis. The i-th series is drawn with the i-th series
 * renderer; a series' group index, when set, is its colour, and its scale the size of its point
 * markers. Layer 0 series are lines; higher layers are drawn on top as point markers only.
 */
public class SeriesChart extends Chart {

	/**
	 * Milliseconds in a day. An X step of at least this much switches tick labels to a month-day
	 * pattern.
	 */
	private static final double DAY = 24 * 60 * 60 * 1000d;

	private final SeriesList seriesData;
	private final ChartRenderer renderer;
	/**
	 * SimpleDateFormat pattern for X tick labels, which reads X values as epoch milliseconds. When
	 * it is null, ticks show rounded numbers and are not shifted by any time zone.
	 */
	private final String timeFormat;
	/** The plot area of the last draw: the screen mapping of toData and the selection. */
	private final Rect plot = new Rect();
	/**
	 * Reused by every drawSeries call and reset before each line is built.
	 */
	private final Path path = new Path();

	public SeriesChart(SeriesList seriesData, ChartRenderer renderer, String timeFormat) {
		this.seriesData = seriesData;
		this.renderer = renderer;
		this.timeFormat = timeFormat;
	}

	public SeriesList getSeriesData() {
		return seriesData;
	}

	public ChartRenderer getRenderer() {
		return renderer;
	}

	/** Whether the chart is turned so that screen X runs along the data's Y. */
	public boolean isSwapped(ChartRenderer renderer) {
		return renderer.getOrientation() == ChartRenderer.Orientation.VERTICAL;
	}

	/** The data range minX, maxX, minY, maxY of the series on the scale. */
	public double[] getDataBounds(int scale) {
		// Starts from inverted extremes so the first counted series replaces them. If no series on
		// the scale has points, min stays at MAX_VALUE and max at -MAX_VALUE.
		double[] b = new double[] { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (Series s : seriesData.toArray()) {
			// Only series whose series index equals the scale, and which have points, count toward
			// the bounds.
			if (s.getSeriesIndex() != scale || s.size() == 0) {
				continue;
			}
			b[0] = Math.min(b[0], s.getMinX());
			b[1] = Math.max(b[1], s.getMaxX());
			b[2] = Math.min(b[2], s.getMinY());
			b[3] = Math.max(b[3], s.getMaxY());
		}
		return b;
	}

	/** The data point (x, y) under a screen point. */
	public double[] toData(double screenX, double screenY, int scale) {
		double[] r = range();
		// Inverse of screenX and screenY. Width and height are held to at least 1 because the plot
		// is empty until the first draw. Example: plot left 100, width 400, range 0..1000; screen
		// x 300 gives 0 + 200 * 1000 / 400 = 500.
		double w = Math.max(1, plot.width()), h = Math.max(1, plot.height());
		return new double[] { r[0] + (screenX - plot.left) * (r[1] - r[0]) / w,
				r[2] + (plot.bottom - screenY) * (r[3] - r[2]) / h };
	}

	protected float screenX(double x, double[] r) {
		// Linear map from the range onto the plot. range() guarantees r[1] > r[0], so the divisor
		// is never zero. Example: range 0..1000, left 100, width 400; x = 250 maps to 100 + 250 *
		// 400 / 1000 = 200.
		return (float) (plot.left + (x - r[0]) * plot.width() / (r[1] - r[0]));
	}

	protected float screenY(double y, double[] r) {
		// Screen Y grows downward, so r[2] lands on plot.bottom and larger values move up.
		return (float) (plot.bottom - (y - r[2]) * plot.height() / (r[3] - r[2]));
	}

	/** The visible range; ends the renderer leaves open come from the data. */
	private double[] range() {
		double[] r = renderer.getSeriesBounds(0);
		double[] data = getDataBounds(0);
		// Each end the renderer leaves as NaN is taken from the scale-0 data bounds.
		for (int i = 0; i < 4; i++) {
			if (Double.isNaN(r[i])) {
				r[i] = data[i];
			}
		}
		// Written as !(a > b) so that equal ends and inverted ends both get a one-unit span, which
		// keeps screenX and screenY from dividing by zero. Example: a single point at x = 5 gives
		// 5..5, which becomes 5..6.
		if (!(r[1] > r[0])) {
			r[1] = r[0] + 1;
		}
		if (!(r[3] > r[2])) {
			r[3] = r[2] + 1;
		}
		return r;
	}

	/**
	 * The point of a line series nearest (horizontally) to the screen point, if it is within the
	 * renderer's selectable buffer: a range of that one X value.
	 */
	public ValueRange getSelectedRange(float x, float y) {
		double[] r = range();
		// The search starts at the buffer, so only points within that many pixels qualify, and
		// each nearer point tightens the limit. Because the test is <=, a later point at the same
		// distance wins. Only X is compared.
		double best = renderer.getSelectableBuffer();
		ValueRange found = null;
		for (Series s : seriesData.toArray()) {
			// Higher layers are markers only and cannot be selected.
			if (s.getLayer() != 0) {
				continue;
			}
			for (int i = 0; i < s.size(); i++) {
				double d = Math.abs(screenX(s.getX(i), r) - x);
				if (d <= best) {
					best = d;
					found = new ValueRange(i, i, s.getX(i), s.getX(i));
				}
			}
		}
		return found;
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		// plot.set reads the margins as top (m[0]), left (m[1]), bottom (m[2]) and right (m[3]).
		int[] m = renderer.getMargins();
		float textSize = renderer.getLabelsTextSize();
		paint.setAntiAlias(renderer.isAntialiasing());
		paint.setTextSize(textSize);
		// When labels are shown, the bottom leaves room for X labels: 1.5 label text sizes plus
		// padding. Example: y 0, height 300, bottom margin 20, text size 10, padding 5 gives a
		// bottom of 300 - 20 - 20 = 260.
		plot.set(x + m[1], y + m[0], x + width - m[3],
				(int) (y + height - m[2] - (renderer.isShowLabels() ? textSize * 1.5f + renderer.getLabelsPadding() : 0)));
		plot.top += (int) renderer.getTopSpace();
		// The margins colour fills the whole area first, and then the background colour covers
		// only the plot.
		if (renderer.isApplyBackgroundColor()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(renderer.getMarginsColor());
			canvas.drawRect(x, y, x + width, y + height, paint);
			paint.setColor(renderer.getBackgroundColor());
			canvas.drawRect(plot, paint);
		}
		// Computed after the plot is set so that the axes and every series share the same range
		// and mapping.
		double[] r = range();
		drawXAxis(canvas, paint, r);
		drawYAxis(canvas, paint, r);
		drawTitles(canvas, paint, x, y, width, height);
		// drawTitles changed the text size, so the label size is restored before series are drawn.
		paint.setTextSize(textSize);
		canvas.save();
		// Clipping stops the edge neighbours outside the range, and any lines running to them,
		// from painting over the margins. restore() below undoes it.
		canvas.clipRect(plot);
		Series[] all = seriesData.toArray();
		Integer[] order = new Integer[all.length];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		// Sorting indexes rather than series keeps each series paired with the renderer at its own
		// list position. Arrays.sort on objects is stable, so series on the same layer keep their
		// list order, and higher layers paint on top.
		Arrays.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return all[a].getLayer() - all[b].getLayer();
			}
		});
		for (int i : order) {
			// With no series renderers nothing is drawn; without this check the modulo below would
			// divide by zero.
			if (renderer.getSeriesRendererCount() == 0) {
				break;
			}
			drawSeries(canvas, paint, all[i],
					(SeriesRenderer) renderer.getSeriesRendererAt(i % renderer.getSeriesRendererCount()), r);
		}
		canvas.restore();
	}

	protected void drawSeries(Canvas canvas, Paint paint, Series s, SeriesRenderer sr, double[] r) {
		List<float[]> points = new ArrayList<float[]>();
		for (int i = 0; i < s.size(); i++) {
			double px = s.getX(i);
			// the neighbours just outside the range keep the line running to the edges
			boolean inside = px >= r[0] && px <= r[1];
			// Keeps the last point before the range when its next point reaches r[0], and the
			// first point after the range when its previous point is at or before r[1]. Example:
			// range 10..20 with X values 5, 8, 12, 25, 30 keeps 8, 12 and 25.
			boolean edge = (i + 1 < s.size() && s.getX(i + 1) >= r[0] && px < r[0])
					|| (i > 0 && s.getX(i - 1) <= r[1] && px > r[1]);
			if (inside || edge) {
				points.add(new float[] { screenX(px, r), screenY(s.getY(i), r) });
			}
		}
		// Returns before anything is drawn, value labels included.
		if (points.isEmpty() || !sr.isVisible()) {
			return;
		}
		// A non-zero group index is used directly as the colour value.
		int color = s.getGroupIndex() != 0 ? s.getGroupIndex() : sr.getColor();
		// Only layer 0 series with at least two collected points and a visible line get a path.
		if (s.getLayer() == 0 && points.size() > 1 && sr.isLineVisible()) {
			path.reset();
			path.moveTo(points.get(0)[0], points.get(0)[1]);
			for (int i = 1; i < points.size(); i++) {
				path.lineTo(points.get(i)[0], points.get(i)[1]);
			}
			if (sr.isFilled()) {
				// The fill copies the line and closes it down to the plot bottom. It is drawn
				// before the stroke so that the line stays on top.
				Path fill = new Path(path);
				fill.lineTo(points.get(points.size() - 1)[0], plot.bottom);
				fill.lineTo(points.get(0)[0], plot.bottom);
				fill.close();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(sr.getFillColor());
				canvas.drawPath(fill, paint);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(sr.getLineWidth());
			paint.setColor(color);
			canvas.drawPath(path, paint);
		}
		// The marker radius is half the series scale when the scale is positive, and otherwise the
		// renderer's point size. A layer 0 series with the POINT shape and no scale uses the line
		// width instead.
		float radius = s.getScale() > 0 ? s.getScale() / 2 : renderer.getPointSize();
		if (s.getLayer() == 0 && sr.getPointShape() == PointShape.POINT && s.getScale() <= 0) {
			radius = sr.getLineWidth();
		}
		paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
		paint.setColor(color);
		// Markers are drawn for every collected point, edge neighbours included; the clip hides
		// what falls outside.
		for (float[] p : points) {
			if (renderer.isShowPoints()) {
				canvas.drawCircle(p[0], p[1], radius, paint);
			}
		}
		// Value labels are drawn even when points are hidden, because they depend only on the
		// series renderer.
		drawValueLabels(canvas, paint, s, sr, r);
	}

	/**
	 * Writes the values of the series' visible points at them, centred on the point (so that a
	 * value fits inside a marker of its size), when the series renderer displays them.
	 */
	protected void drawValueLabels(Canvas canvas, Paint paint, Series s, SeriesRenderer sr, double[] r) {
		if (!sr.isDisplayLabels()) {
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(renderer.getTextColor());
		paint.setTextSize(sr.getTextSize());
		paint.setTextAlign(Paint.Align.CENTER);
		// Unlike drawSeries, only points strictly inside the X range are labelled; there are no
		// edge neighbours here.
		for (int i = 0; i < s.size(); i++) {
			double px = s.getX(i);
			double v = s.getY(i);
			if (px >= r[0] && px <= r[1]) {
				// Whole values print without a fraction: 3.0 gives "3", while 2.5 stays "2.5".
				String text = v == Math.rint(v) ? String.valueOf(Math.round(v)) : String.valueOf(v);
				// Lowering the baseline by a third of the text size roughly centres the digits
				// vertically on the point.
				canvas.drawText(text, screenX(px, r), screenY(v, r) + sr.getTextSize() / 3, paint);
			}
		}
		// Puts back the axis label size. The CENTER alignment stays set for whatever draws next.
		paint.setTextSize(renderer.getLabelsTextSize());
	}

	/** The chart title at the top, the X title at the bottom and the Y title turned at the left. */
	private void drawTitles(Canvas canvas, Paint paint, int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(renderer.getLabelsColor());
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(renderer.getChartTitleTextSize());
		// The title baseline sits one title text size below the top of the area.
		canvas.drawText(renderer.getChartTitle(), x + width / 2f, y + renderer.getChartTitleTextSize(), paint);
		paint.setTextSize(renderer.getAxisTitleTextSize());
		canvas.drawText(renderer.getXTitle(), x + width / 2f, y + height - renderer.getAxisTitleTextSize() / 3, paint);
		canvas.save();
		// Rotating -90 degrees about the Y title's anchor makes it read from bottom to top. The
		// save/restore pair confines the rotation to this one text.
		canvas.rotate(-90, x + renderer.getAxisTitleTextSize(), y + height / 2f);
		canvas.drawText(renderer.getYTitle(), x + renderer.getAxisTitleTextSize(), y + height / 2f, paint);
		canvas.restore();
	}

	private void drawXAxis(Canvas canvas, Paint paint, double[] r) {
		paint.setTextAlign(Paint.Align.CENTER);
		// The renderer's fixed X text labels are drawn at their own keys, independent of the step
		// ticks below.
		for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
			if (renderer.isShowLabels() && label.getKey() >= r[0] && label.getKey() <= r[1]) {
				paint.setColor(renderer.getLabelsColor());
				canvas.drawText(label.getValue(), screenX(label.getKey(), r),
						plot.bottom + renderer.getLabelsPadding() + renderer.getLabelsTextSize(), paint);
			}
		}
		double step = renderer.getXStep();
		// Without a positive step there are no ticks, no grid lines and no X axis line.
		if (!(step > 0)) {
			return;
		}
		// Chosen on each draw: steps of a day or more show month-day, and shorter steps use
		// timeFormat.
		SimpleDateFormat format = timeFormat == null ? null
				: new SimpleDateFormat(step >= DAY ? "MM-dd" : timeFormat, Locale.getDefault());
		// ticks fall on local whole steps (midnights for day steps)
		long offset = timeFormat == null ? 0 : TimeZone.getDefault().getOffset((long) r[0]);
		// Shifting by the local zone offset at the range start makes ticks fall on local whole
		// steps. Example: step DAY, offset +8 h, r[0] = 0; ceil((0 + 8 h) / DAY) = 1, so the first
		// tick is DAY - 8 h, which is local midnight.
		double first = Math.ceil((r[0] + offset) / step) * step - offset;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStrokeWidth(1);
		// Ticks run from first up to and including r[1].
		for (double t = first; t <= r[1]; t += step) {
			float sx = screenX(t, r);
			if (renderer.isShowGrid()) {
				paint.setColor(renderer.getGridColor());
				canvas.drawLine(sx, plot.top, sx, plot.bottom, paint);
			}
			if (renderer.isShowLabels()) {
				paint.setColor(renderer.getLabelsColor());
				canvas.drawText(format == null ? String.valueOf(Math.round(t)) : format.format(new Date((long) t)), sx,
						plot.bottom + renderer.getLabelsPadding() + renderer.getLabelsTextSize(), paint);
			}
		}
		// The X axis line runs along the plot bottom.
		if (renderer.isShowAxes() && renderer.isXAxisVisible()) {
			paint.setColor(renderer.getAxesColor());
			canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
		}
	}

	private void drawYAxis(Canvas canvas, Paint paint, double[] r) {
		paint.setTextAlign(renderer.getYLabelsAlign());
		// LEFT-aligned labels start at canvas x 0; otherwise they end one padding to the left of
		// the plot.
		float labelX = renderer.getYLabelsAlign() == Paint.Align.LEFT ? 0
				: plot.left - renderer.getLabelsPadding();
		Map<Double, String> texts = renderer.getYTextLabels();
		List<Double> ys = new ArrayList<Double>(texts.keySet());
		// When the renderer gives no Y text labels, getYLabels() values are spread evenly from
		// r[2] to r[3] inclusive; more than one is required so the divisor is not zero. Example: 5
		// labels on 0..100 gives 0, 25, 50, 75 and 100.
		if (ys.isEmpty() && renderer.getYLabels() > 1) {
			for (int i = 0; i < renderer.getYLabels(); i++) {
				ys.add(r[2] + i * (r[3] - r[2]) / (renderer.getYLabels() - 1));
			}
		}
		for (double v : ys) {
			// Values outside the Y range, or ones the renderer hides, get neither a grid line nor
			// a label.
			if (v < r[2] || v > r[3] || !renderer.isYLabelShown(v)) {
				continue;
			}
			float sy = screenY(v, r);
			if (renderer.isShowGrid()) {
				paint.setColor(renderer.getGridColor());
				canvas.drawLine(plot.left, sy, plot.right, sy, paint);
			}
			if (renderer.isShowLabels()) {
				// Uses the given text for the value when there is one, and otherwise the rounded
				// value.
				String text = texts.containsKey(v) ? texts.get(v) : String.valueOf(Math.round(v));
				paint.setColor(renderer.getLabelsColor());
				canvas.drawText(text, labelX, sy + renderer.getLabelsTextSize() / 3, paint);
			}
		}
		// The Y axis line runs along the plot's left edge.
		if (renderer.isShowAxes() && renderer.isYAxisVisible()) {
			paint.setColor(renderer.getAxesColor());
			canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
		}
	}
}
