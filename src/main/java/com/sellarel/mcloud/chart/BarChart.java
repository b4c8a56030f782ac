package com.sellarel.mcloud.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.sellarel.mcloud.graph.SeriesChart;
import com.sellarel.mcloud.renderer.ChartRenderer;
import com.sellarel.mcloud.renderer.SeriesRenderer;

import java.util.HashMap;
import java.util.Map;

/**
 * A bar chart: each point of a series is a bar from 0 to its value at its X. DEFAULT puts the
 * series' bars side by side; STACKED puts each series' bar on top of the bars of the series before
 * it at the same X.
 */
public class BarChart extends SeriesChart {

	public enum ChartType {
		DEFAULT, STACKED
	}

	private final ChartType type;

	/** Where the next stacked bar starts, by X; emptied at each draw. */
	private final Map<Double, Double> stackTops = new HashMap<Double, Double>();

	public BarChart(SeriesList seriesData, ChartRenderer renderer, ChartType type) {
		super(seriesData, renderer, null);
		this.type = type;
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		stackTops.clear();
		super.draw(canvas, x, y, width, height, paint);
	}

	@Override
	protected void drawSeries(Canvas canvas, Paint paint, Series s, SeriesRenderer sr, double[] r) {
		if (!sr.isVisible()) {
			return;
		}
		int seriesCount = Math.max(1, getSeriesData().toArray().length);
		float width = getRenderer().getBarWidth();
		if (width <= 0 && s.size() > 0) {
			// the room of one X step shared by the bars and their spacing
			float step = Math.abs(screenX(r[0] + 1, r) - screenX(r[0], r));
			width = (float) (step / (1 + getRenderer().getBarSpacing()));
		}
		int index = indexOf(s);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(s.getGroupIndex() != 0 ? s.getGroupIndex() : sr.getColor());
		for (int i = 0; i < s.size(); i++) {
			double px = s.getX(i);
			double from = 0;
			float left = screenX(px, r) - width / 2;
			float barWidth = width;
			if (type == ChartType.STACKED) {
				Double top = stackTops.get(px);
				from = top == null ? 0 : top;
				stackTops.put(px, from + s.getY(i));
			} else {
				barWidth = width / seriesCount;
				left += index * barWidth;
			}
			canvas.drawRect(left, screenY(from + s.getY(i), r), left + barWidth, screenY(from, r), paint);
		}
		drawValueLabels(canvas, paint, s, sr, r);
	}

	private int indexOf(Series s) {
		Series[] all = getSeriesData().toArray();
		for (int i = 0; i < all.length; i++) {
			if (all[i] == s) {
				return i;
			}
		}
		return 0;
	}
}
