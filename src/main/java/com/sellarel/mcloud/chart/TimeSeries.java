/*
 * Series whose x values are dates, stored as milliseconds since the epoch.
 */
package com.sellarel.mcloud.chart;

import java.util.Date;

public class TimeSeries extends Series {

  public TimeSeries(String name) {
    super(name);
  }

  public synchronized void addSampleAt(Date x, double y) {
    super.addPoint(x.getTime(), y);
  }
}
