/*
 * Series that carries one extra value per point in a list alongside the maps. It tracks that
 * value's min and max the same way Series tracks the x and y bounds.
 */
package com.sellarel.mcloud.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加数据进数据列表时自动计算出最值
 */
public class ValueSeries extends Series {
  private List<Double> values = new ArrayList<>();

  private double minValue = Double.MAX_VALUE;
  private double maxValue = -Double.MAX_VALUE;

 /**
  * Calls Series.addPoint directly, so the addPoint override below is not entered again.
  */
 public synchronized void addWithValue(double x, double y, double value) {
  super.addPoint(x, y);

  values.add(value);
  updateValueBounds(value);

 }

 private void recomputeValueBounds() {
  minValue = Double.MAX_VALUE;
  maxValue = -Double.MAX_VALUE;

  int size = size();
  for (int i = 0; i < size; i++) {
   double value = getValue(i);
   updateValueBounds(value);
  }
 }

 private void updateValueBounds(double value) {
  minValue = Math.min(minValue, value);
  maxValue = Math.max(maxValue, value);
 }


 @Override
 public synchronized void addPoint(double x, double y) {
  // Plain points get the value 0, which then counts toward the value min and max.
  addWithValue(x, y, 0);
 }


 @Override
 public synchronized void removeAt(int index) {
  super.removeAt(index);
  double value = values.remove(index);
  // Rescans only when the removed value sat on one of the two bounds.
  if (value == minValue || value == maxValue) {
   recomputeValueBounds();
  }
 }

 @Override
 public synchronized void clear() {
  super.clear();
  values.clear();
  // With the list now empty, this only resets the bounds to their sentinels.
  recomputeValueBounds();
 }

 public synchronized double getValue(int index) {
  return values.get(index);
 }

 public double getMaxValue() {
  return maxValue;
 }

 protected ValueSeries() {
  super(null);
 }
}
