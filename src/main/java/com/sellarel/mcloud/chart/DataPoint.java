/*
 * Plain mutable holder for a chart point's x, y and count.
 */
package com.sellarel.mcloud.chart;

public class DataPoint {

  public double xValue;

  public double yValue;

  public int count;
}
