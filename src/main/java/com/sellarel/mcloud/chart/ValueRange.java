/*
 * Holds a min and max value together with a min and max index; only the minimum value has a
 * getter.
 */
package com.sellarel.mcloud.chart;

/**
 * 取值范围
 *
 */
public class ValueRange {

  private double minValue;
  private double maxValue;

  private int minIndex;
  private int maxIndex;

  public ValueRange(int minIndex, int maxIndex, double minValue, double maxValue) {
    this.minIndex = minIndex;
    this.maxIndex = maxIndex;

    this.minValue = minValue;
    this.maxValue = maxValue;
  }

  public double getMinValue() {
    return minValue;
  }
}
