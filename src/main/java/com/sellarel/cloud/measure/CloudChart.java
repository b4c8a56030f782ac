/*
 * Abstract base for a measurement history chart that holds records keyed by time in milliseconds,
 * matching the x axis, along with a ChartRenderer for the visible window and a cache controller
 * supplied by the subclass. setInterval moves the x window to a day, week, two-week or month span
 * and caps panning near the next day boundary. Range queries pick the records inside the window
 * and report them to the registered MeasureDataCallback. release unregisters the controller and
 * drops the context and data, so getDimension cannot be used afterwards.
 */
package com.sellarel.cloud.measure;

import android.content.Context;
import android.util.Log;

import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.framework.data.controller.ControllerManager;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.ChartView;
import com.sellarel.mcloud.renderer.ChartRenderer;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.util.ChartUtils;
import com.sellarel.mcloud.util.ChartUtils.Period;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * [描述] 所有指标"历史记录"曲线{@link ChartView}的基类
 */
public abstract class CloudChart<T extends BaseMeasureData> {

    protected static final long INTERVAL_FOR_DAY = 24 * 60 * 60 * 1000;
    /** 前后填充时间：5分钟 */
    protected static final long PADDING_TIME = 5 * 60 * 1000L;

    protected CacheController<T, ?, ?> controller;
    protected Context mContext;
    protected Map<Double, T> allData = new HashMap<Double, T>();
    protected ChartRenderer renderer;

    public CloudChart(Context context) {
        this.mContext = context;
        // The subclass override runs from this constructor before the subclass's own field
        // initializers, so it cannot rely on them.
        initController();
    }

    public void release() {

        if (controller != null) {
            ControllerManager.getInstance().remove(controller);
            controller = null;
        }

        mContext = null;

        if (allData != null)
            allData.clear();

    }

    protected abstract void initController();

    protected MeasureDataCallback iConvertDataListener;

    public void setiSelectedPointListener(MeasureDataCallback iSelectedPointListener) {
        this.iConvertDataListener = iSelectedPointListener;
    }

    public abstract void removePoint(double x);

    protected float getDimension(int resId) {
        return mContext.getResources().getDimension(resId);
    }

    public void setInterval(Period period) {
        // Worked example for Week: interval is 7 × 86,400,000 = 604,800,000 ms with a one-day
        // step; if the old center plus 302,400,000 ms stays at or before the next day boundary,
        // the window is that week centered on the old center, otherwise it becomes the week ending
        // at the boundary. Day keeps the one-day default interval with a four-hour step.
        double center = (renderer.getXAxisMin() + renderer.getXAxisMax()) / 2;
        long interval = INTERVAL_FOR_DAY;
        switch (period) {
        case Day:
            renderer.setXStep(4 * 60 * 60 * 1000d);
            break;
        case Week_two:
            interval = 2 * 7 * INTERVAL_FOR_DAY;
            renderer.setXStep(2 * 24 * 60 * 60 * 1000d);
            break;
        case Month:
            interval = 30 * INTERVAL_FOR_DAY;
            renderer.setXStep(5 * 24 * 60 * 60 * 1000d);
            break;
        case Week:
            interval = 7 * INTERVAL_FOR_DAY;
            renderer.setXStep(24 * 60 * 60 * 1000d);
            break;
        }
        if (center + interval / 2 <= ChartUtils.getNextDayBoundary()) {
            // 左+ padding
            renderer.setXAxisMin(center - interval / 2 - getPaddingTime(period));
            renderer.setXAxisMax(center + interval / 2 + getPaddingTime(period));
        } else {
            // 头+ padding
            renderer.setXAxisMax(ChartUtils.getNextDayBoundary() + getPaddingTime(period));
            renderer.setXAxisMin(ChartUtils.getNextDayBoundary() - interval - getPaddingTime(period));
        }
        Log.d("seriesRange", ">>>renderer min:" + DateUtils.formatDateTime((long) renderer.getXAxisMin()) + ",max:" + DateUtils.formatDateTime((long) renderer.getXAxisMax()));

        // The left pan limit is effectively unbounded while the right stops at the next day
        // boundary plus padding, so panning back in time is free but forward stops at the
        // boundary.
        renderer.setPanLimits(new double[] { Long.MIN_VALUE, ChartUtils.getNextDayBoundary() + getPaddingTime(period), 0, 0 });
    }

    /**
     * Base padding is zero, so windows fit the interval exactly unless a subclass overrides this
     * per period.
     */
    protected long getPaddingTime(Period period) {
        return 0l;
    }

    /**
     * 返回ChartView实例
     */
    public abstract ChartView getView(int step, long start);

    protected void convertChoosedEvent() {
        // The first list drops health-state records and the second keeps them; the callback
        // receives them in the opposite order, health-inclusive list first.
        List<BaseMeasureData> measureDataLastTimeRange = getSpecialRangeList(renderer.getXAxisMin(), renderer.getXAxisMax(), false);
        List<BaseMeasureData> measureDataHealth = getSpecialRangeList(renderer.getXAxisMin(), renderer.getXAxisMax(), true);

        if (iConvertDataListener != null)
            iConvertDataListener.onMeasureListsChanged(measureDataHealth, measureDataLastTimeRange);

    }

    protected void uploadDataIfNecessary() {
        convertChoosedEvent();
    }

    /**
     * 抓取{min～max}时间段内的所有测量结果
     * 
     * @param min     开始时间
     * @param max     结束时间
     * @param includeHealthState 是否包含健康状态的数据
     */
    public List<BaseMeasureData> getSpecialRangeList(double min, double max, boolean includeHealthState) {
        List<BaseMeasureData> onlist = new ArrayList<BaseMeasureData>();
        for (Map.Entry<Double, T> entry : allData.entrySet()) {
            double key = entry.getKey();
            // Both bounds are exclusive, so a record exactly at min or max is left out; results
            // follow HashMap iteration order, not time order.
            if (key > min && key < max) {
                BaseMeasureData mm = entry.getValue();
                if (!includeHealthState) {
                    if (!mm.isHealthState())
                        onlist.add(mm);
                } else {
                    onlist.add(mm);
                }

            }
        }
        return onlist;
    }

    public long getXMin() {
        return (long) renderer.getXAxisMin();
    }

    public long getXMax() {
        return (long) renderer.getXAxisMax();
    }

    /**
     * 从{start~end}区间内的数据找到最后一个
     */
    protected T getLastDataFromSpecifiedRange(double start, double end) {
        if (allData == null || allData.size() == 0)
            return null;
        Iterator<Map.Entry<Double, T>> it = allData.entrySet().iterator();
        // Starting from start means that when no key lies in [start, end] the lookup is
        // get(start), which finds nothing because such a key would have been in range; keys 10,
        // 20, 30 with range 15 to 25 give the record at 20, and range 31 to 40 gives null.
        double key = start;
        while (it.hasNext()) {
            // 1.范围内
            // 2.取最晚时间
            Map.Entry<Double, T> entry = it.next();
            if (entry.getKey() >= start && entry.getKey() <= end) {
                if (entry.getKey() >= key)
                    key = entry.getKey();
            }
        }

        return allData.get(key);
    }
}
