package com.sellarel.mcloud.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * How a series chart is drawn and moved: the series renderers (one per series, by position), the
 * visible range of the axes, the pan and zoom limits, labels, grid and colours. All series share
 * one scale, so the per-scale members take an index that is not used.
 */
public class ChartRenderer {

	public enum Orientation {
		HORIZONTAL, VERTICAL
	}

	private final List<SeriesRenderer> seriesRenderers = new ArrayList<SeriesRenderer>();
	private Orientation orientation = Orientation.HORIZONTAL;

	private double xAxisMin = Double.NaN;
	private double xAxisMax = Double.NaN;
	private double yAxisMin = Double.NaN;
	private double yAxisMax = Double.NaN;
	private double yLimitMin = -Double.MAX_VALUE;
	private double yLimitMax = Double.MAX_VALUE;
	private double[] panLimits;
	private double[] zoomLimits;
	private boolean xPanEnabled = true;
	private boolean yPanEnabled = true;
	private boolean xZoomEnabled = true;
	private boolean yZoomEnabled = true;
	private boolean autoFit;

	private double xStep;
	private int xLabels = 5;
	private double xInterval;
	private int yLabels = 5;
	private final Map<Double, String> yTextLabels = new TreeMap<Double, String>();
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private float labelsPadding;
	private float labelsTextSize = 10;
	private float axisTitleTextSize = 12;
	private float chartTitleTextSize = 15;
	private float legendTextSize = 12;
	private String chartTitle = "";
	private String xTitle = "";
	private String yTitle = "";
	private boolean antialiasing = true;
	private double referenceMax;
	private double referenceMin;

	private int[] margins = new int[] { 20, 30, 10, 20 };
	private int backgroundColor = Color.BLACK;
	private int marginsColor = Color.TRANSPARENT;
	private boolean applyBackgroundColor;
	private int accentColor = Color.RED;
	private int labelsColor = Color.LTGRAY;
	private int axesColor = Color.LTGRAY;
	private int gridColor = Color.argb(75, 200, 200, 200);
	private boolean showAxes = true;
	private boolean showLabels = true;
	private boolean showGrid;
	private boolean showLegend = true;
	private float pointSize = 3;
	private float selectableBuffer = 15;
	private boolean xAxisVisible = true;
	private boolean yAxisVisible = true;
	private boolean showPoints = true;
	private float topSpace;
	private int textColor = Color.LTGRAY;
	private float barWidth;
	private double barSpacing = 0.5;
	private double labelsMinY = -Double.MAX_VALUE;
	private double labelsMaxY = Double.MAX_VALUE;

	public ChartRenderer() {
	}

	/** The width of a bar in pixels; 0: from the bar spacing. */
	public float getBarWidth() {
		return barWidth;
	}

	public void setBarWidth(float barWidth) {
		this.barWidth = barWidth;
	}

	/** The gap between two bars, as a share of the bar width (used when no width is set). */
	public double getBarSpacing() {
		return barSpacing;
	}

	public void setBarSpacing(double barSpacing) {
		this.barSpacing = barSpacing;
	}

	/** All series share one scale here, so the count of scales is not kept. */
	public ChartRenderer(int scaleCount) {
	}

	// ------------------------------------------------------------------ series renderers

	public void addSeriesRenderer(SeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return seriesRenderers.size();
	}

	public SeriesBase getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	// ------------------------------------------------------------------ ranges

	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMin(double min) {
		xAxisMin = min;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setXAxisMax(double max) {
		xAxisMax = max;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	/** The lowest value of the Y axis, kept within the Y limits. */
	public void setYAxisMin(double min) {
		yAxisMin = Math.max(min, yLimitMin);
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setYAxisMax(double max) {
		yAxisMax = Math.min(max, yLimitMax);
	}

	/** The Y axis never goes below this. */
	public void setYLimitMin(double min) {
		yLimitMin = min;
	}

	/** The Y axis never goes above this. */
	public void setYLimitMax(double max) {
		yLimitMax = max;
	}

	/** The visible range minX, maxX, minY, maxY of the (only) scale; NaN where none is set. */
	public double[] getSeriesBounds(int scale) {
		return new double[] { xAxisMin, xAxisMax, yAxisMin, yAxisMax };
	}

	public void setSeriesBounds(double[] bounds, int scale) {
		setXAxisMin(bounds[0]);
		setXAxisMax(bounds[1]);
		setYAxisMin(bounds[2]);
		setYAxisMax(bounds[3]);
	}

	public int getSeriesCount() {
		return 1;
	}

	public boolean isSeriesVisible(int scale) {
		return true;
	}

	public boolean isAutoFit() {
		return autoFit;
	}

	/** Pan limits minX, maxX, minY, maxY: the visible range may not be panned beyond them. */
	public void setPanLimits(double[] panLimits) {
		this.panLimits = panLimits;
	}

	public double[] getLimits() {
		return panLimits;
	}

	public double[] getZoomLimits() {
		return zoomLimits;
	}

	/** Zoom limits as the X range max, min (the Y range stays free). */
	public void setZoomLimits(double max, double min) {
		zoomLimits = new double[] { min, max, -Double.MAX_VALUE, Double.MAX_VALUE };
	}

	/** This engine draws no zoom buttons; kept for the charts that turn them off. */
	public void setZoomButtonsVisible(boolean visible) {
	}

	/** The per-scale setters of the one scale. */
	public void setScaleYAxisMin(double min, int scale) {
		setYAxisMin(min);
	}

	public void setScaleYAxisMax(double max, int scale) {
		setYAxisMax(max);
	}

	public void addScaleYTextLabel(double y, String text, int scale) {
		addYTextLabel(y, text);
	}

	/** The Y labels are drawn only between these values. */
	public void setLabelsMinY(double min) {
		labelsMinY = min;
	}

	public void setLabelsMaxY(double max) {
		labelsMaxY = max;
	}

	public boolean isYLabelShown(double y) {
		return y >= labelsMinY && y <= labelsMaxY;
	}

	public void setPanEnabled(boolean x, boolean y) {
		xPanEnabled = x;
		yPanEnabled = y;
	}

	public void setPanEnabled(boolean enabled) {
		setPanEnabled(enabled, enabled);
	}

	public void setZoomEnabled(boolean enabled) {
		setZoomEnabled(enabled, enabled);
	}

	public boolean isXPanEnabled() {
		return xPanEnabled;
	}

	public boolean isYPanEnabled() {
		return yPanEnabled;
	}

	public void setZoomEnabled(boolean x, boolean y) {
		xZoomEnabled = x;
		yZoomEnabled = y;
	}

	public boolean isXZoomEnabled() {
		return xZoomEnabled;
	}

	public boolean isYZoomEnabled() {
		return yZoomEnabled;
	}

	public boolean isPanEnabled() {
		return xPanEnabled || yPanEnabled;
	}

	public Orientation getOrientation() {
		return orientation;
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	// ------------------------------------------------------------------ labels

	/** The distance between two X labels and grid lines (0: the visible range over the X label count). */
	public double getXStep() {
		return xStep > 0 ? xStep : xLabels > 0 ? (xAxisMax - xAxisMin) / xLabels : 0;
	}

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public void setXStep(double xStep) {
		this.xStep = xStep;
	}

	/** The length of the time range the chart shows. */
	public double getXInterval() {
		return xInterval;
	}

	public void setXInterval(Double xInterval) {
		this.xInterval = xInterval == null ? 0 : xInterval;
	}

	public int getYLabels() {
		return yLabels;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	public void addYTextLabel(double y, String text) {
		yTextLabels.put(y, text);
	}

	public Map<Double, String> getYTextLabels() {
		return yTextLabels;
	}

	public void clearYTextLabels() {
		yTextLabels.clear();
	}

	/** A text drawn under the X axis at x, beside the X labels of the step. */
	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public Map<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	public Paint.Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	public void setYLabelsAlign(Paint.Align align, int scale) {
		yLabelsAlign = align;
	}

	public void setLabelsAlign(Paint.Align align) {
		yLabelsAlign = align;
	}

	public float getLabelsPadding() {
		return labelsPadding;
	}

	public void setLabelsPadding(float labelsPadding) {
		this.labelsPadding = labelsPadding;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLabelsTextSize(float labelsTextSize) {
		this.labelsTextSize = labelsTextSize;
	}

	public float getAxisTitleTextSize() {
		return axisTitleTextSize;
	}

	public void setAxisTitleTextSize(float axisTitleTextSize) {
		this.axisTitleTextSize = axisTitleTextSize;
	}

	public float getChartTitleTextSize() {
		return chartTitleTextSize;
	}

	public void setChartTitleTextSize(float chartTitleTextSize) {
		this.chartTitleTextSize = chartTitleTextSize;
	}

	public float getLegendTextSize() {
		return legendTextSize;
	}

	public void setLegendTextSize(float legendTextSize) {
		this.legendTextSize = legendTextSize;
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public void setChartTitle(String chartTitle) {
		this.chartTitle = chartTitle;
	}

	public String getXTitle() {
		return xTitle;
	}

	public void setXTitle(String xTitle) {
		this.xTitle = xTitle;
	}

	public String getYTitle() {
		return yTitle;
	}

	public void setYTitle(String yTitle) {
		this.yTitle = yTitle;
	}

	public boolean isAntialiasing() {
		return antialiasing;
	}

	public void setAntialiasing(boolean antialiasing) {
		this.antialiasing = antialiasing;
	}

	/** The range of the readings the Y labels stand for (max, min). */
	public void setReferenceRange(double max, double min) {
		referenceMax = max;
		referenceMin = min;
	}

	public double getReferenceMax() {
		return referenceMax;
	}

	public double getReferenceMin() {
		return referenceMin;
	}

	// ------------------------------------------------------------------ look

	/** Margins top, left, bottom, right in pixels. */
	public int[] getMargins() {
		return margins;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setMarginsColor(int marginsColor) {
		this.marginsColor = marginsColor;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	/** The colour of the selection marker. */
	public int getAccentColor() {
		return accentColor;
	}

	public void setAccentColor(int accentColor) {
		this.accentColor = accentColor;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public void setLabelsColor(int labelsColor) {
		this.labelsColor = labelsColor;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setAxesColor(int axesColor) {
		this.axesColor = axesColor;
	}

	public int getGridColor() {
		return gridColor;
	}

	public void setGridColor(int gridColor) {
		this.gridColor = gridColor;
	}

	public boolean isShowAxes() {
		return showAxes;
	}

	public void setShowAxes(boolean showAxes) {
		this.showAxes = showAxes;
	}

	public boolean isShowLabels() {
		return showLabels;
	}

	public void setShowLabels(boolean showLabels) {
		this.showLabels = showLabels;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public boolean isShowLegend() {
		return showLegend;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public float getPointSize() {
		return pointSize;
	}

	public void setPointSize(float pointSize) {
		this.pointSize = pointSize;
	}

	/** How far (pixels) from a point a tap may land and still select it. */
	public float getSelectableBuffer() {
		return selectableBuffer;
	}

	public void setSelectableBuffer(float selectableBuffer) {
		this.selectableBuffer = selectableBuffer;
	}

	/** Which of the two axis lines are drawn, when the axes are shown at all. */
	public void setAxesVisible(boolean x, boolean y) {
		xAxisVisible = x;
		yAxisVisible = y;
	}

	public boolean isXAxisVisible() {
		return xAxisVisible;
	}

	public boolean isYAxisVisible() {
		return yAxisVisible;
	}

	/** Whether the series' point markers are drawn. */
	public boolean isShowPoints() {
		return showPoints;
	}

	public void setShowPoints(boolean showPoints) {
		this.showPoints = showPoints;
	}

	/** Room (pixels) kept free between the top margin and the plot. */
	public float getTopSpace() {
		return topSpace;
	}

	public void setTopSpace(float topSpace) {
		this.topSpace = topSpace;
	}

	/** The colour of the values written at the points of series that display them. */
	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	// ------------------------------------------------------------------ time line charts

	private boolean measureOnly;
	private boolean dashedGrid;
	private boolean timeAxis = true;
	private Double timeInterval;
	private List<com.sellarel.mcloud.chart.DataPoint> bands;

	public int getXLabels() {
		return xLabels;
	}

	/** When set, the X labels are laid out (measured) but not written. */
	public boolean isMeasureOnly() {
		return measureOnly;
	}

	/** Whether the grid lines are drawn dashed. */
	public boolean isDashedGrid() {
		return dashedGrid;
	}

	/** Whether X is a time axis (ticks on local time steps) rather than the first series' own X values. */
	public boolean isTimeAxis() {
		return timeAxis;
	}

	/** The distance (ms) between two ticks of a time axis; null: chosen from the visible range. */
	public Double getTimeInterval() {
		return timeInterval;
	}

	/**
	 * Horizontal colour bands behind the lines: each band spans the values xValue to yValue, in the
	 * colour count.
	 */
	public List<com.sellarel.mcloud.chart.DataPoint> getBands() {
		return bands;
	}
}
