/*
 * Ordered list of series whose methods all synchronize on this object; toArray copies the
 * references into a new array, so callers can iterate it while others add.
 */
package com.sellarel.mcloud.chart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SeriesList implements Serializable {

    private List<Series> series = new ArrayList<Series>();

    public synchronized void add(Series s) {
        series.add(s);
    }

    public synchronized Series get(int index) {
        return series.get(index);
    }

    public synchronized int size() {
        return series.size();
    }

    public synchronized Series[] toArray() {
        return series.toArray(new Series[]{});
    }

}
