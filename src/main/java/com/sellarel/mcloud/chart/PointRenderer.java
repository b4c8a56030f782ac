package com.sellarel.mcloud.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.sellarel.mcloud.renderer.ChartRenderer;
import com.sellarel.mcloud.renderer.SeriesBase;
import com.sellarel.mcloud.renderer.SeriesRenderer;

import java.util.List;

/**
 * Draws the point markers of a line series: a circle of the renderer's point size at every x,y
 * pixel pair, filled or as a ring as the series renderer says.
 */
public class PointRenderer {

	private final ChartRenderer chartRenderer;

	public PointRenderer(Context context, SeriesList seriesList, ChartRenderer chartRenderer) {
		this.chartRenderer = chartRenderer;
	}

	public void drawLineSeries(Canvas canvas, Paint paint, List<Float> points, SeriesBase seriesBase, float yAxisValue,
			int seriesIndex, int chartIndex) {
		Paint.Style style = paint.getStyle();
		paint.setColor(seriesBase.getColor());
		paint.setStyle(isFilled(seriesBase) ? Paint.Style.FILL : Paint.Style.STROKE);
		for (int i = 0; i + 1 < points.size(); i += 2) {
			canvas.drawCircle(points.get(i), points.get(i + 1), chartRenderer.getPointSize(), paint);
		}
		paint.setStyle(style);
	}

	/** One marker at x, y, for the series' legend entry. */
	public void drawLegend(Canvas canvas, SeriesBase seriesBase, float x, float y, int legendSize, Paint paint) {
		Paint.Style style = paint.getStyle();
		paint.setStyle(isFilled(seriesBase) ? Paint.Style.FILL : Paint.Style.STROKE);
		canvas.drawCircle(x + chartRenderer.getPointSize(), y, chartRenderer.getPointSize(), paint);
		paint.setStyle(style);
	}

	private static boolean isFilled(SeriesBase seriesBase) {
		return !(seriesBase instanceof SeriesRenderer) || ((SeriesRenderer) seriesBase).isFillPoints();
	}
}
