/*
 * Builds a pannable chart of a recorded fetal heart rate trace on the chart library. It can add a
 * cursor: a thin vertical line and a labelled marker at the centre of the visible window. Data is
 * loaded first with loadPackedData or loadSeries. createChart then assembles the series, styles
 * the renderer and sets pan limits from the loaded data, so loading must come first. Each pan or
 * scrollTo moves the cursor to the window centre, looks up the nearest earlier reading in the
 * time-keyed maps and reports rate and time to the ChartListener. Raw time keys are divided by 6
 * to give chart x units.
 */
package com.sellarel.cloud.measure.fetalheart.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.sellarel.framework.FrameworkLog;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.ChartView;
import com.sellarel.mcloud.chart.Series;
import com.sellarel.mcloud.chart.SeriesList;
import com.sellarel.mcloud.chart2.OnPanListener;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.renderer.ChartRenderer;
import com.sellarel.mcloud.renderer.SeriesRenderer;
import com.sellarel.mcloud.style.PointShape;
import com.sellarel.mcloud.util.ChartConfigurator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Detail chart for recorded fetal heart rate data.
 */
public class FetalHeartRateDetailsChart extends ChartConfigurator {

    private ChartView chartView;
    private ChartRenderer renderer;
    public ChartListener listener;

    private Series heartRateSeries = new Series("fetalHeart");

    // Vertical gray line indicating location of cursor
    private Series verticalSeries = new Series("verticalLineSeries");

    // Marker placed at top of vertical line
    private Series pointSeries = new Series("point");

    private SeriesList seriesCollection = new SeriesList();

    private Context context;

    public void setSingleSeries(boolean singleSeries) {
        this.singleSeries = singleSeries;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    /**
     * True builds only the heart rate line, and panning moves no cursor; false adds the cursor
     * series too.
     */
    private boolean singleSeries = true;
    /**
     * Chooses the start window and pan limits: -15 to 15 when true, -0.5 to 20 when false.
     */
    private boolean continuous = true;

    public FetalHeartRateDetailsChart(Context context) {
        this.context = context;
    }

    private static final double MIN_RATE = 60.0;
    private static final double MAX_RATE = 200.0;

    /**
     * FHR readings keyed by time, clamped to between 60 and 200 bpm.
     */
    private Map<Integer, Integer> valuesByTime = new HashMap<Integer, Integer>();

    /**
     * Unclamped FHR readings keyed by time.
     */
    private Map<Integer, Integer> secondaryValuesByTime = new HashMap<Integer, Integer>();

    /**
     * Each packed int holds the time in its high 16 bits and the rate in its low 16 bits:
     * 0x000C0091 is time 12 and rate 145, plotted at x 2.0. A rate of 230 is stored as 200 in
     * valuesByTime and as 230 in secondaryValuesByTime. A null list keeps the old data.
     */
    public void loadPackedData(List<Integer> points) {
        if (points == null) return;
        valuesByTime.clear();
        secondaryValuesByTime.clear();
        heartRateSeries.clear();
        for (int i = 0; i < points.size(); i++) {
            int x = points.get(i) >> 16; // time, high 16 bits
            int y = points.get(i) & 0xffff; // fetal heart rate, low 16 bits
            int fhr = clampHeartRate((double) y);

            valuesByTime.put(x, fhr);
            secondaryValuesByTime.put(x, y);

            // Scale raw time to chart x units
            heartRateSeries.addPoint(x * (1. / 6.), fhr);
        }
    }

    /**
     * Plots y unclamped against x / 6 and empties both time maps. After this the cursor finds no
     * reading, so its marker falls back to 60 and it reports a rate of 0. Null arrays or arrays of
     * unequal length are ignored, and the old data is kept.
     */
    public void loadSeries(double[] x, double[] y) {

        if (x != null && y != null && x.length == y.length) {
            valuesByTime.clear();
            secondaryValuesByTime.clear();
            heartRateSeries.clear();
            for (int i = 0; i < x.length; i++) {
                // Scale raw time to chart x units
                heartRateSeries.addPoint(x[i] * (1. / 6.), y[i]);
            }
            FrameworkLog.logDebug("matrix", "--->x:" + formatArray(x));
            FrameworkLog.logDebug("matrix", "--->y:" + formatArray(y));
        }
    }

    private String formatArray(double[] x) {
        StringBuffer stringBuffer = new StringBuffer("---print:");
        if (x == null || x.length == 0) return stringBuffer.toString();
        for (int i = 0; i < x.length; i++) {
            stringBuffer.append(x[i]);
            if (i != x.length - 1)
                stringBuffer.append(",");
        }
        return stringBuffer.toString();
    }

    /**
     * Adds the heart rate and support series to the series collection.
     */
    protected void updateSeries() {
        // Order matters: the third series added is the one applyLabelStyle styles and the one
        // drawn with the Scatter type.
        seriesCollection.add(heartRateSeries);
        heartRateSeries.setVisible(true);
        if (singleSeries) return;

        // Add vertical line and heart rate point series (for scatter plot)
        verticalSeries.addPoint(0, 50);
        // The two points differ in x by only 0.0001, which draws an almost vertical line from 50
        // to 210.
        verticalSeries.addPoint(0.0001, MAX_RATE + 10);
        seriesCollection.add(verticalSeries);

        // The marker starts on the reading at time 0, or at 60 when there is none.
        double y_point = valuesByTime.get(0) == null ? 60 : valuesByTime.get(0);
        pointSeries.addPoint(0, y_point);
        seriesCollection.add(pointSeries);
    }

    public ChartView createChart() {

        updateSeries();

        int[] colors;
        PointShape[] styles;
        String[] type;
        /**
         * 创建单曲线
         */
        if (singleSeries) {
            colors = new int[]{Color.LTGRAY};
            styles = new PointShape[]{PointShape.POINT};
            type = new String[]{
                    "Line"};
            heartRateSeries.setName("justSeries");
        } else {
            // Main series: Fetal Heart Rate data points
            colors = new int[]{Color.LTGRAY, Color.parseColor("#19B2EB"), Color.parseColor("#19B2EB")};
            styles = new PointShape[]{PointShape.POINT, PointShape.POINT, PointShape.CIRCLE};
            type = new String[]{
                    "InContinue",
                    "Line", "Scatter"};

        }

        renderer = buildChart(context, colors, styles);

        // Labels for the cursor marker series
        applyLabelStyle();

        // In continuous mode the window spans 30 x units, three minutes by the x labels. Otherwise
        // it runs from -0.5 to 20. The y range 50 to 210 leaves room around the 60 to 200
        // reference band.
        double offset = continuous ? 15 : 20;
        configureRenderer(renderer, continuous ? -15 : -0.5, offset, 50, 210);

        chartView = ChartFactory.create(context, seriesCollection, renderer, type);

        // After each pan the cursor follows the new window centre and reports the time, except in
        // single-series mode, which has no cursor series.
        chartView.addPanListener(new OnPanListener() {
            @Override
            public void panApplied() {
                if (!singleSeries)
                    updateCursor(true);
            }
        });
        chartView.setBackgroundColor(Color.WHITE);
        return chartView;
    }

    private void updateCursor(boolean track) {
        // The cursor x is the window centre: a window of 5 to 35 gives 20.
        double offset = Math.abs(renderer.getXAxisMin() + renderer.getXAxisMax()) / 2;

        // Update vertical line
        verticalSeries.clear();
        verticalSeries.addPoint(offset, MAX_RATE + 10);
        verticalSeries.addPoint(offset + 0.0001, 50);

        // Update point location
        pointSeries.clear();

        // Report heart rate at point cursor is placed at
        double[] point = lookupAt(valuesByTime, offset);

        // A lookup that finds nothing yields 0, so the marker drops to 60, the bottom of the
        // clamped range.
        double pointY = point[1] == 0 ? 60d : point[1];
        pointSeries.addPoint(offset,
                pointY);

        if (listener != null) {
            // The reported rate is the unclamped reading from secondaryValuesByTime at the same
            // key.
            listener.onHeartRateChanged((int) lookupAt(secondaryValuesByTime, offset)[1]);

            if (track) {
                // Report time at cursor location
                double time = offset / SAMPLE_TIME;
                listener.onTimeChanged((int) (time <= 0 ? 0 : time));
            }
        }
        chartView.invalidate();
    }

    /**
     * Centres the window on raw time x: x 120 gives a window of 5 to 35. It then moves the cursor
     * without reporting the time. createChart must have run first, since this uses the renderer
     * and the chart view.
     */
    public void scrollTo(int x) {

        // Offset scrolls so that desired time appears in middle of the plot
        double offset = x * SAMPLE_TIME;

        renderer.setXAxisMax(offset + 15);
        renderer.setXAxisMin(offset - 15);

        updateCursor(false);

        chartView.invalidate();
    }

    /**
     * Counts the SAMPLE_TIME steps up to time and subtracts one.
     */
    public int lastIndexBefore(double offset, double time) {

        // Assumes even time spacing
        int total = countStepsUntil(offset, time);

        return total - 1;
    }

    private static final double SAMPLE_TIME = 1. / 6;

    /**
     * Counts the multiples of SAMPLE_TIME, starting at 0, that do not exceed time. For time 0.4
     * these are 0, 1/6 and 2/6, so it returns 3; for a negative time it returns 0.
     */
    public int countStepsUntil(double offset, double time) {
        int count = 0;
        while (count * SAMPLE_TIME <= time) {
            count++;
        }
        return count;
    }

    /**
     * Clamps to 60..200 and drops any fraction: 45 gives 60, 250 gives 200 and 145.7 gives 145.
     */
    private int clampHeartRate(double y) {
        if (y > MAX_RATE) {
            return (int) MAX_RATE;
        } else if (y < MIN_RATE) {
            return (int) MIN_RATE;
        }
        return (int) y;
    }

    /**
     * Returns x when it is a key. Otherwise it returns the smallest key above x when geq is set,
     * or the largest key below x when it is not. With keys 0, 6 and 12 and x 10, that is 12 or 6.
     * If no key qualifies, the start value Integer.MAX_VALUE or Integer.MIN_VALUE is returned.
     */
    private int findNearestKey(int x, boolean geq) {
        Set<Map.Entry<Integer, Integer>> values = valuesByTime.entrySet();

        if (valuesByTime.keySet().contains(x)) {
            return x;
        } else {
            Iterator<Map.Entry<Integer, Integer>> keyIterator = values.iterator();

            int currentNearest;
            if (geq) {
                currentNearest = Integer.MAX_VALUE;
            } else {
                currentNearest = Integer.MIN_VALUE;
            }

            while (keyIterator.hasNext()) {
                Map.Entry<Integer, Integer> e = keyIterator.next();
                if (geq) {
                    if ((e.getKey() > x) && (currentNearest >= e.getKey())) {
                        currentNearest = e.getKey();
                    }
                } else {
                    if ((e.getKey() < x) && (currentNearest <= e.getKey())) {
                        currentNearest = e.getKey();
                    }
                }
            }
            return currentNearest;
        }
    }

    private double[] lookupAt(Map<Integer, Integer> data, double offset) {

        double[] result = new double[]{0, 0};

        // The index counts sample steps up to the cursor, so it is in the same raw time units as
        // the map keys.
        int index = lastIndexBefore(SAMPLE_TIME, offset);

        if (data == null) {
            return result;
        }

        // The key is always searched in valuesByTime, whichever map is passed, so both maps must
        // share keys, as loadPackedData keeps them. No earlier key yields Integer.MIN_VALUE, which
        // the negative check below catches, leaving {0, 0}.
        int key = findNearestKey(index, false);

        if (key < 0) {
            return result;
        }

        Integer value = data.get(key) == null ? 0 : data.get(key);
        result[1] = value;
        result[0] = key * SAMPLE_TIME;

        return result;
    }

    protected void applyLabelStyle() {
        // Skips styling when fewer than three series renderers exist, as with a single series.
        if (renderer.getSeriesRendererCount() < 3) {
            return;
        }
        SeriesRenderer r = (SeriesRenderer) renderer.getSeriesRendererAt(2);
        r.setDisplayLabels(true);
        r.setTextSize(context.getResources().getDimension(R.dimen.chart_labels_text_size));
    }

    /**
     * Sets the ranges and configuration options for the chart.
     *
     * @param renderer
     * @param xMin
     * @param xMax
     * @param yMin
     * @param yMax
     */
    protected void configureRenderer(ChartRenderer renderer, double xMin, double xMax, double yMin, double yMax) {
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        renderer.setAxesColor(Color.WHITE);
        renderer.setLabelsColor(Color.GRAY);
        renderer.setShowGrid(true);
        renderer.setYLabels(5);
        renderer.setPanEnabled(true, false);
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setTextColor(Color.WHITE);
        renderer.setOrientation(ChartRenderer.Orientation.HORIZONTAL);
        renderer.setAxesVisible(true, false);
        renderer.setZoomEnabled(false, false);
        renderer.setShowLabels(false); // absolutely hid label
        // Panning is bounded on the left by the window start, and on the right by the last loaded
        // x plus the window margin. The data must therefore be loaded before this runs.
        renderer.setPanLimits(new double[]{
                continuous ? -15 : -0.5,
                (heartRateSeries.getMaxX() + (continuous ? 15 : 20)), 0,
                0});

        renderer.setPointSize(context.getResources().getDimension(R.dimen.chart_fetal_point_size));
        renderer.setShowPoints(true);
        renderer.setTopSpace(context.getResources().getDimension(R.dimen.chart_heart_top_space));
        heartRateSeries.setVisible(true);
        renderer.setXLabels(8);
        renderer.setLabelsAlign(Paint.Align.RIGHT);
        renderer.setShowLabels(false);
        // An x label every 10 units names the minute, from 0min at 0 to 15min at 150. Since x is
        // raw time / 6, 60 raw time units span one minute. The label at -10 is blank.
        for (int i = -1; i < 16; i++) {
            if (i == -1)
                renderer.addXTextLabel(i * 10, "");
            else
                renderer.addXTextLabel(i * 10, i + "min ");
        }
        // Blank y labels and the reference range mark the 60 to 200 band that readings are clamped
        // to.
        renderer.addYTextLabel(MAX_RATE, "");
        renderer.addYTextLabel(MIN_RATE, "");
        renderer.setReferenceRange(MAX_RATE, MIN_RATE);
    }

    /**
     * Allows the chart to report cursor location and heart rate data to an external listener.
     *
     * @param notice
     */
    public void setListener(ChartListener notice) {
        this.listener = notice;
    }

    /**
     * Listener interface for the chart.
     */
    public interface ChartListener {
        /**
         * Called when the time value of the cursor changes
         *
         * @param time cursor time, in the units of the loaded data's time keys
         */
        void onTimeChanged(int time);

        /**
         * Called when cursor highlights on a data point
         *
         * @param rate
         */
        void onHeartRateChanged(int rate);
    }
}
