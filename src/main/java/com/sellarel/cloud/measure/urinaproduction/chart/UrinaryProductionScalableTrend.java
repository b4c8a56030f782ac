/*
 * Builds a horizontally pannable time chart of urinary production readings and keeps it fed from
 * the list controller. getView creates the renderer and chartView, wires three series (the
 * readings, a layer-1 series and a selection marker) and loads data through reset, which asks the
 * controller for the range 0 to Long.MAX_VALUE. setInterval and the pan listener then call
 * uploadDataIfNecessary, which pulls earlier 32-day chunks while the visible x range touches the
 * loaded edges. The inherited allData map, keyed by x in milliseconds, is shared by loading,
 * selection and tap handling. getView must run before setInterval or removePoint, since both use
 * chartView.
 */
package com.sellarel.cloud.measure.urinaproduction.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.CloudChart;
import com.sellarel.cloud.measure.urinaproduction.controller.UrinaryProductionListController;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.ChartView;
import com.sellarel.mcloud.chart.SeriesList;
import com.sellarel.mcloud.chart.Series;
import com.sellarel.mcloud.chart.ValueRange;
import com.sellarel.mcloud.chart2.OnPanListener;
import com.sellarel.mcloud.chart2.TapListener;
import com.sellarel.mcloud.style.PointShape;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.renderer.ChartRenderer;
import com.sellarel.mcloud.renderer.SeriesRenderer;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.ChartUtils;

import java.util.List;

public class UrinaryProductionScalableTrend extends CloudChart<UrinaryProduction> {

    /**
     * Null until getView runs; every later redraw goes through this view.
     */
    private ChartView chartView;
    private SeriesList dataSet;
    /**
     * Holds every loaded reading as (measure time × 1000, clamped value); its min and max x mark
     * the edges of the loaded range.
     */
    private Series matrixSeries = new Series("matrix");
    /**
     * Drawn on layer 1 and emptied on every reset.
     */
    private Series dashedSeries = new Series("matrix");
    /**
     * Holds at most one point, because each add is preceded by clear; layer 2 keeps it on top of
     * the readings.
     */
    private Series selectedSeries = new Series("");
    private int primaryColor = Color.parseColor("#28a8e7");
    private int secondaryColor = Color.parseColor("#fa8b28");
    private String timeFormat = "HH:mm";

    public UrinaryProductionScalableTrend(Context context) {
        super(context);
    }


    @Override
    protected void initController() {
        controller = new UrinaryProductionListController();
        controller.setAccount(AccountProxy.getInstance().getCurrentAccount());
    }

    /**
     * Maps null and non-positive values to 0 and caps at 4000, so 5200 plots as 4000, -3 as 0 and
     * 1500 as 1500; the cap stays under the 4500 y-axis maximum.
     */
    public double clampValue(Integer value) {
        if (value == null) {
            return 0;
        } else if (value >= 4000) {
            return 4000;
        } else if (value <= 0) {
            return 0;
        } else {
            return value;
        }
    }

    /**
     * selectedSeries is not cleared here, so an existing selection survives a reload whenever its
     * x is still a key in allData.
     */
    private void reset() {
        allData.clear();
        matrixSeries.clear();
        dashedSeries.clear();
        loadData(true);
    }

    /**
     * The first load takes the whole range; later loads take the window from 32 days before the
     * earliest loaded reading up to it. A null or empty result returns false, which is what ends
     * the loop in uploadDataIfNecessary.
     */
    private boolean loadData(boolean isFirst) {
        List<UrinaryProduction> newData;
        if (isFirst) {
            newData = ((UrinaryProductionListController) controller).readProductions(0, Long.MAX_VALUE);
        } else {
            newData = ((UrinaryProductionListController) controller).readProductions(getQueryStart(), getFirstMeasureTime());
        }
        for (int i = 0, size = (newData == null) ? 0 : newData.size(); i < size; ++i) {
            UrinaryProduction bloodGlu = newData.get(i);
            // Scaling by 1000 gives the millisecond x value; the same value is the allData key, so
            // tap and selection lookups by x find the reading.
            double xAndAll = bloodGlu.getMeasureTime() * 1000L;
            // Readings with the same x replace one another in the map, while the series still
            // gains one point per reading.
            allData.put(xAndAll, bloodGlu);
            matrixSeries.addPoint(
                    xAndAll,
                    clampValue(bloodGlu.getUrinaryProduction())
            );
        }
        // A load can change the newest reading, so the marker is rechecked after every load.
        updateSelectedPoint();
        return (newData != null && newData.size() != 0);

    }

    /**
     * Acts only when nothing is selected or the selected x has left allData; it then picks the
     * reading at the series' maximum x. With no data it reports null so the listener can clear its
     * display.
     */
    private void updateSelectedPoint() {
        if (selectedSeries.size() == 0 || !allData.containsKey(selectedSeries.getX(0))) {
            selectedSeries.clear();
            // 添加一个点
            UrinaryProduction lastData = allData.get(matrixSeries.getMaxX());
            if (lastData == null) {
                if (iConvertDataListener != null)
                    iConvertDataListener.onMeasureDataChanged(null);
                return;
            }
            double time = lastData.getMeasureTime() * 1000L;
            selectedSeries.addPoint(time, clampValue(lastData.getUrinaryProduction()));
            selectedSeries.setGroupIndex(primaryColor);
            if (iConvertDataListener != null)
                iConvertDataListener.onMeasureDataChanged(lastData);
        }
    }

    /**
     * A new interval can expose older time, so data is loaded before reselecting and redrawing.
     */
    @Override
    public void setInterval(ChartUtils.Period interval) {
        super.setInterval(interval);
        uploadDataIfNecessary();
        updateSelectedPoint();
        chartView.invalidate();
    }

    /**
     * Starts 32 days before the earliest loaded reading, or at 0 when nothing is loaded; an
     * earliest x of T gives T - 32 × 86,400,000 ms.
     */
    private long getQueryStart() {
        if (getFirstMeasureTime() > 0) {
            return getFirstMeasureTime() - 32 * DateUtils.DAY_IN_MILLIS;
        } else {
            return 0;
        }
    }

    /**
     * Finds the reading at the series' minimum x in allData and returns 0 when that lookup fails.
     */
    public long getFirstMeasureTime() {
        BaseMeasureData result = allData.get(matrixSeries.getMinX());
        if (result != null) {
            return result.getMeasureTime() * 1000L;
        } else {
            return 0;
        }
    }

    /**
     * Each pass loads one older chunk while the visible min is at or before the earliest loaded x
     * or the visible max is at or after the latest. Loads only extend backward, so a view that
     * reaches the newest reading keeps loading until a chunk comes back empty.
     */
    @Override
    protected void uploadDataIfNecessary() {
        double start = renderer.getXAxisMin();
        double end = renderer.getXAxisMax();
        while (true) {
            if (start <= matrixSeries.getMinX() || end >= matrixSeries.getMaxX()) {
                boolean loadData = loadData(false);
                if (!loadData) {
                    Log.d("matrix", "本地数据已经全部加载");
                    break;
                }
            } else {
                Log.v("matrix", "缓存中数据包含显示的范围，不选择继续加载数据");
                break;
            }
        }
        super.uploadDataIfNecessary();
    }

    @Override
    public ChartView getView(int interval, final long startTime) {
        // Colors and shapes are given in the order the series are added to dataSet below:
        // readings, layer-1 series, selection marker.
        int[] colors = new int[]{primaryColor, secondaryColor, primaryColor};
        PointShape[] styles = new PointShape[]{PointShape.POINT, PointShape.POINT,
                PointShape.POINT};
        renderer = new ChartRenderer();
        configureRenderer(mContext, renderer, colors, styles);

        // configureRenderer sets filled points, and this loop turns them back to hollow for every
        // series.
        for (int i = 0, size = renderer.getSeriesCount(); i < size; ++i) {
            ((SeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(false);
        }

        // An empty selection makes reset select the newest reading.
        selectedSeries.clear();

        // InitTrendRenderer
        renderer.setXLabels(-1);
        renderer.setYLabels(-1);
        renderer.setOrientation(ChartRenderer.Orientation.HORIZONTAL);
        renderer.setShowAxes(true);
        renderer.setShowLegend(true);

        renderer.setPanEnabled(true, false);
        renderer.setZoomEnabled(false, false);

        renderer.setZoomButtonsVisible(false);
        renderer.setSelectableBuffer(getDimension(R.dimen.trend_selected_buffer));
        renderer.setYAxisMin(0d);
        renderer.setYAxisMax(4500d);
        renderer.setYLimitMax(4500d);
        renderer.setYLimitMin(0d);
        renderer.setZoomLimits(45, 0);
        renderer.setLabelsPadding(getDimension(R.dimen.trend_label_padding_up));
        renderer.setYLabelsAlign(Paint.Align.LEFT, 0);
        // The visible window covers interval days ending at startTime, padded on both sides; for 7
        // days it spans startTime - 7 days - pad to startTime + pad.
        renderer.setXAxisMax(startTime + getPaddingTime(ChartUtils.Period.fromDays(interval)));
        renderer.setXAxisMin(startTime - interval * DateUtils.DAY_IN_MILLIS
                - getPaddingTime(ChartUtils.Period.fromDays(interval)));
        renderer.setLabelsTextSize(getDimension(R.dimen.trend_label_textSize_up));
        // The left pan limit is open so older chunks can be reached, and the right stops just past
        // the next day boundary plus the padding.
        renderer.setPanLimits(new double[]{Long.MIN_VALUE, ChartUtils.getNextDayBoundary()
                + getPaddingTime(ChartUtils.Period.fromDays(interval)), 0d, 0d});
        renderer.setShowLabels(true);
        renderer.setYLabels(10);
        renderer.setXInterval(Double.valueOf(ChartUtils.getPeriodMillis(ChartUtils.Period.fromDays(interval))));
        // 达标线
        renderer.addYTextLabel(4500, "");

        dataSet = new SeriesList();
        dataSet.add(matrixSeries);
        dashedSeries.setLayer(1);
        dataSet.add(dashedSeries);
        selectedSeries.setLayer(2);
        selectedSeries.setScale(getDimension(R.dimen.trend_selected_point_size));
        dataSet.add(selectedSeries);

        // Data is loaded before the view is built, so the first draw already has points.
        reset();

        convertChoosedEvent();

        chartView = ChartFactory.getTimeChartView(mContext, dataSet, renderer,
                timeFormat);

        // 添加点击监听器
        chartView.addTapListener(new TapListener() {
            @Override
            public void onSingleTap(MotionEvent e) {
                // The selected range's min value is used directly as the allData key, which relies
                // on x values being the exact millisecond keys.
                ValueRange range = chartView.getSelectedRange();
                if (range != null) {

                    selectedSeries.clear();
                    UrinaryProduction lastData = allData.get(range.getMinValue());
                    selectedSeries.addPoint(range.getMinValue(),
                            clampValue(lastData.getUrinaryProduction()));
                    if (iConvertDataListener != null) {
                        iConvertDataListener.onMeasureDataChanged(lastData);
                    }

                }
                // Repaints even when the tap selected nothing.
                chartView.repaint();
            }
        });
        chartView.addPanListener(new OnPanListener() {
            @Override
            public void panApplied() {
                // Loading runs first so the reselect and repaint see any newly loaded readings.
                uploadDataIfNecessary();
                convertChoosedEvent();
                updateSelectedPoint();
                chartView.repaint();
            }
        });
        return chartView;
    }


    /**
     * Adds one SeriesRenderer per color; styles is indexed in step with colors, so when given it
     * must be at least as long.
     */
    protected void configureRenderer(Context context, ChartRenderer renderer,
                                     int[] colors, PointShape[] styles) {
        renderer.setAxisTitleTextSize(getDimension(R.dimen.trend_axis_title_textSize));
        renderer.setChartTitleTextSize(getDimension(R.dimen.trend_title_textSize));
        renderer.setLabelsColor(secondaryColor);
        // Only the left margin is set, from the trend_left_margin dimension.
        int[] margins = new int[]{0, (int) getDimension(R.dimen.trend_left_margin), 0, 0};
        renderer.setMargins(margins);

        renderer.setPointSize(getDimension(R.dimen.trend_point_size));
        int length = colors.length;
        for (int i = 0; i < length; i++) {
            SeriesRenderer r = new SeriesRenderer();
            r.setColor(colors[i]);
            r.setFillPoints(true);
            if (styles != null) {
                r.setPointStyle(styles[i]);
            }
            r.setLineWidth(getDimension(R.dimen.trend_line_width));
            renderer.addSeriesRenderer(r);
        }
    }

    @Override
    public void removePoint(double xAndAll) {
        // Removes the point at this x from each of the three series and repaints; allData is left
        // as it is.
        matrixSeries.removeAt(matrixSeries.indexOf(xAndAll));
        selectedSeries.removeAt(selectedSeries.indexOf(xAndAll));
        dashedSeries.removeAt(dashedSeries.indexOf(xAndAll));
        chartView.repaint();
    }
}
