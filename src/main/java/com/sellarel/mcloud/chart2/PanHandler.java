/*
 * Moves a chart's visible range by a drag from a previous to a current screen point. For series
 * charts it converts both points to data coordinates for each series and swaps the axes when the
 * chart is rotated. It then shifts each series' X and Y range by the difference, unless the
 * viewport limits refuse the move. xLimited and yLimited carry whether the last move on each axis
 * was refused into the next call. Label charts shift their pixel offset instead, and pan listeners
 * are notified unless the call returns early.
 */
package com.sellarel.mcloud.chart2;

import com.sellarel.mcloud.graph.Chart;
import com.sellarel.mcloud.graph.LabelChart;
import com.sellarel.mcloud.graph.SeriesChart;

import java.util.ArrayList;
import java.util.List;

public class PanHandler extends ChartPlugin {

    private List<OnPanListener> listeners = new ArrayList<OnPanListener>();

    /**
     * Set true when a move on that axis was refused by the limits and false when one was applied.
     * They persist across pan calls.
     */
    private boolean xLimited = false;
    private boolean yLimited = false;

    /**
     * 初始化
     */
    public PanHandler(Chart chart) {
        super(chart);
    }

    public void pan(float prevX, float prevY, float currX, float currY) {
        if (this.chart instanceof SeriesChart) {
            SeriesChart zoomChart = ((SeriesChart) this.chart);

            // 遍历所有的序列
            int seriesNum = this.viewport.getSeriesCount();
            double[] limits = this.viewport.getLimits();
            // Limits are read as [minX, maxX, minY, maxY]. When haveLimits is false, the range is
            // always moved.
            boolean haveLimits = limits != null && limits.length == 4;
            // These flags start true and can only become false. Once one series fails a check,
            // every later series in the same call is refused on that axis too.
            boolean currLimitCheckLeft = true, prevLimitCheckLeft = true;
            boolean currLimitCheckBottom = true, prevLimitCheckBottom = true;
            for (int i = 0; i < seriesNum; i++) {
                // 获取当前序列的X和Y坐标值
                double[] bounds = this.getBounds(i);
                // 获取数据范围
                double[] dataLimits = zoomChart.getDataBounds(i);

                // If both axes were refused last time and this series has a zero-width range
                // matching zero-width data on either axis, the whole pan stops here. Listeners are
                // not notified.
                if (xLimited && yLimited && ((bounds[0] == bounds[1] && dataLimits[0] == dataLimits[1]) || (bounds[2] == bounds[3] && dataLimits[2] == dataLimits[3])))
                    return;

                this.setBounds(bounds, i);

                // currScreenPoint holds the previous point and prevScreenPoint the current one.
                // The distance is therefore data(prev) minus data(curr), so the range moves
                // against the finger and the content follows it.
                double[] currScreenPoint = new double[]{prevX, prevY};
                double[] prevScreenPoint = new double[]{currX, currY};

                double[] currScreen2Data = zoomChart.toData(currScreenPoint[0],
                        currScreenPoint[1], i);
                double[] prevScreen2Data = zoomChart.toData(prevScreenPoint[0],
                        prevScreenPoint[1], i);
                double distanceX = currScreen2Data[0] - prevScreen2Data[0];
                double distanceY = currScreen2Data[1] - prevScreen2Data[1];

                // 序列比率
                double seriesRatio = rangeRatio(bounds);

                // 当屏幕的x轴和数据的y轴一样时，说明Chart坐标系发生了倾斜
                if (zoomChart.isSwapped(this.viewport)) {
                    // When swapped, screen X motion drives data Y and the reverse, rescaled by
                    // width/height. For example, with a ratio of 2, distanceX 4 and distanceY 1
                    // become distanceX -2 and distanceY 2.
                    double tmp = distanceX;
                    distanceX = -distanceY * seriesRatio;
                    distanceY = tmp / seriesRatio;

                }

                if (this.viewport.isXPanEnabled()) {
                    // 如果有限制的话
                    if (limits != null) {
                        // The low side passes only while the shifted minimum stays at or above
                        // limits[0], and the high side while the shifted maximum stays at or below
                        // limits[1]. For example, limits 0..100, bounds 10..60 and distanceX -15
                        // give -5, so the move is refused.
                        if (currLimitCheckLeft) {
                            currLimitCheckLeft = limits[0] <= bounds[0]
                                    + distanceX;
                        }
                        if (prevLimitCheckLeft) {
                            prevLimitCheckLeft = limits[1] >= bounds[1]
                                    + distanceX;
                        }

                    }
                    // Because && binds tighter than ||, this reads as: no limits, or both checks
                    // passed.
                    if (!haveLimits || currLimitCheckLeft && prevLimitCheckLeft) {
                        this.setXRange(bounds[0] + distanceX, bounds[1]
                                + distanceX, i);
                        xLimited = false;
                    } else {
                        xLimited = true;
                    }

                }

                if (this.viewport.isYPanEnabled()) {
                    // 如果有限制的话
                    if (limits != null) {
                        // The same rule as on X, applied with limits[2] and limits[3] to the Y
                        // range.
                        if (currLimitCheckBottom) {
                            currLimitCheckBottom = limits[2] <= bounds[2]
                                    + distanceY;
                        }
                        if (prevLimitCheckBottom) {
                            prevLimitCheckBottom = limits[3] >= bounds[3]
                                    + distanceY;
                        }
                    }

                    if (!haveLimits
                            || currLimitCheckBottom && prevLimitCheckBottom) {
                        this.setYRange(bounds[2] + distanceY, bounds[3]
                                + distanceY, i);
                        yLimited = false;
                    } else {
                        yLimited = true;
                    }
                }
            }
        } else {
            LabelChart labelSeries = (LabelChart) this.chart;
            int offsetX = labelSeries.getOffsetX();
            int offsetY = labelSeries.getOffsetY();
            // The screen delta is cut to an int, so a move of 0.7 px adds nothing.
            labelSeries.setOffsetX(offsetX + (int) (currX - prevX));
            labelSeries.setOffsetY(offsetY + (int) (currY - prevY));
        }
        notifyPanApplied();

    }

    private double rangeRatio(double[] range) {
        // Width over height of a bounds array. A zero height gives Infinity, or NaN when the width
        // is also zero.
        return Math.abs(range[1] - range[0]) / Math.abs(range[3] - range[2]);
    }

    //====================== listeners ================

    private synchronized void notifyPanApplied() {

        // Holds the same lock as addPanListener.
        for (OnPanListener listener : this.listeners) {
            listener.panApplied();
        }
    }

    /**
     * 添加拖动监听器
     */
    public synchronized void addPanListener(OnPanListener listener) {
        listeners.add(listener);
    }

}
