package com.sellarel.mcloud.graph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.sellarel.mcloud.chart.Series;
import com.sellarel.mcloud.chart.SeriesList;
import com.sellarel.mcloud.renderer.ChartRenderer;
import com.sellarel.mcloud.renderer.SeriesRenderer;
import com.sellarel.mcloud.style.PointShape;

import java.util.ArrayList;
import java.util.List;

/**
 * A series chart that draws the i-th series as the i-th chart type: "Line" (the series chart's
 * line), "Cubic" (a smoothed line through the points), "InContinue" (a line that breaks where
 * samples are missing: where two points lie more than twice the series' sample step apart) or
 * "Scatter" (the points alone). Series without a type, or of another type, are drawn as lines.
 */
public class CombinedChart extends SeriesChart {

	public static final String LINE = "Line";
	public static final String CUBIC = "Cubic";
	public static final String IN_CONTINUE = "InContinue";
	public static final String SCATTER = "Scatter";

	private final String[] types;
	private final Path path = new Path();

	public CombinedChart(SeriesList seriesData, ChartRenderer renderer, String timeFormat, String[] types) {
		super(seriesData, renderer, timeFormat);
		this.types = types;
	}

	/** The chart type of the series, by its position in the series list. */
	private String typeOf(Series s) {
		Series[] all = getSeriesData().toArray();
		for (int i = 0; i < all.length && i < types.length; i++) {
			if (all[i] == s) {
				return types[i];
			}
		}
		return LINE;
	}

	@Override
	protected void drawSeries(Canvas canvas, Paint paint, Series s, SeriesRenderer sr, double[] r) {
		String type = typeOf(s);
		if (!CUBIC.equals(type) && !IN_CONTINUE.equals(type) && !SCATTER.equals(type)) {
			super.drawSeries(canvas, paint, s, sr, r);
			return;
		}
		// the visible points and their neighbours just outside the range, as for a line
		List<Integer> indexes = new ArrayList<Integer>();
		for (int i = 0; i < s.size(); i++) {
			double px = s.getX(i);
			boolean inside = px >= r[0] && px <= r[1];
			boolean edge = (i + 1 < s.size() && s.getX(i + 1) >= r[0] && px < r[0])
					|| (i > 0 && s.getX(i - 1) <= r[1] && px > r[1]);
			if (inside || edge) {
				indexes.add(i);
			}
		}
		if (indexes.isEmpty() || !sr.isVisible()) {
			return;
		}
		float[] xs = new float[indexes.size()];
		float[] ys = new float[indexes.size()];
		for (int k = 0; k < xs.length; k++) {
			xs[k] = screenX(s.getX(indexes.get(k)), r);
			ys[k] = screenY(s.getY(indexes.get(k)), r);
		}
		int color = s.getGroupIndex() != 0 ? s.getGroupIndex() : sr.getColor();
		if (!SCATTER.equals(type) && s.getLayer() == 0 && xs.length > 1) {
			path.reset();
			path.moveTo(xs[0], ys[0]);
			if (CUBIC.equals(type)) {
				addCubic(xs, ys);
			} else {
				double gap = 2 * sampleStep(s);
				for (int k = 1; k < xs.length; k++) {
					if (s.getX(indexes.get(k)) - s.getX(indexes.get(k - 1)) > gap) {
						path.moveTo(xs[k], ys[k]);
					} else {
						path.lineTo(xs[k], ys[k]);
					}
				}
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(sr.getLineWidth());
			paint.setColor(color);
			canvas.drawPath(path, paint);
		}
		if (getRenderer().isShowPoints()) {
			float radius = s.getScale() > 0 ? s.getScale() / 2
					: sr.getPointShape() == PointShape.POINT ? sr.getLineWidth() : getRenderer().getPointSize();
			paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(color);
			for (int k = 0; k < xs.length; k++) {
				canvas.drawCircle(xs[k], ys[k], radius, paint);
			}
		}
		drawValueLabels(canvas, paint, s, sr, r);
	}

	/**
	 * Adds to the path, after its first point, the Catmull-Rom curve through the points as cubic
	 * Bezier segments: it passes through every point with no corners.
	 */
	private void addCubic(float[] xs, float[] ys) {
		int last = xs.length - 1;
		for (int k = 0; k < last; k++) {
			int before = Math.max(k - 1, 0);
			int after = Math.min(k + 2, last);
			path.cubicTo(xs[k] + (xs[k + 1] - xs[before]) / 6, ys[k] + (ys[k + 1] - ys[before]) / 6,
					xs[k + 1] - (xs[after] - xs[k]) / 6, ys[k + 1] - (ys[after] - ys[k]) / 6, xs[k + 1], ys[k + 1]);
		}
	}

	/** The smallest distance between two successive X values of the series (its sample step). */
	private static double sampleStep(Series s) {
		double step = Double.MAX_VALUE;
		for (int i = 1; i < s.size(); i++) {
			double d = s.getX(i) - s.getX(i - 1);
			if (d > 0 && d < step) {
				step = d;
			}
		}
		return step;
	}
}
