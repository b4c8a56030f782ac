/*
 * Holds one chart series as points kept in ascending x, reachable by key or by position, and
 * tracks running x and y bounds. pointsByX is the primary store, and sampleCounts receives the
 * same key on each add and loses the same index on each remove, so an index names the same x in
 * both. Bounds widen on each add and are rescanned from all points only when a removed or replaced
 * value sat on a bound. Mutators and point readers synchronize on the series, while group, layer,
 * scale, visibility and name are plain properties.
 */
package com.sellarel.mcloud.chart;

import com.sellarel.mcloud.util.IndexedSortedMap;
import com.sellarel.mcloud.util.MapEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;

public class Series implements Serializable {




  /**
   * Primary store mapping x to y in ascending x; getX, getY, size, indexOf and rangeBetween all
   * read it.
   */
  private final IndexedSortedMap<Double, Double> pointsByX;

  private final IndexedSortedMap<Double, Integer> sampleCounts;

  private final IndexedSortedMap<Double, Double> secondaryPoints;

  /**
   * Sentinels: while the series is empty, minX stays above maxX and minY above maxY, because no
   * point has narrowed them yet.
   */
  private double minX = java.lang.Double.MAX_VALUE;
  private double maxX = -java.lang.Double.MAX_VALUE;
  private double minY = java.lang.Double.MAX_VALUE;
  private double maxY = -java.lang.Double.MAX_VALUE;


  private String name;
  private final int seriesIndex;


    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    private int groupIndex;

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public int getLayer() {
        return layer;
    }

    private int layer;

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    private float scale;

    /**
     * Whether the series is visible. It is defaultly invisible
     */
    private boolean visible = false;

    private List<String> labels;


  public Series(String name, int seriesIndex) {
    pointsByX = new IndexedSortedMap<>();
    secondaryPoints = new IndexedSortedMap<>();
    sampleCounts = new IndexedSortedMap<>();
    labels = new ArrayList<>();
    this.name = name;
    this.seriesIndex = seriesIndex;
    // The maps are still empty here, so this only sets the sentinel bounds.
    recomputeBounds();
  }


    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public Series(String name) {
    this(name, 0);
  }

  public int getSeriesIndex() {
    return seriesIndex;
  }


  /**
   * Resets to the sentinels and then folds in every point, which costs O(n), so callers use it
   * only when a bound may have been lost.
   */
  private void recomputeBounds() {
    minX = Double.MAX_VALUE;
    maxX = -Double.MAX_VALUE;
    minY = Double.MAX_VALUE;
    maxY = -Double.MAX_VALUE;

    int size = size();
    for (int i = 0; i < size; i++) {
      double x = getX(i);
      double y = getY(i);
      updateBounds(x, y);
    }
  }


  private void updateBounds(double x, double y) {
    minX = Math.min(minX, x);
    maxX = Math.max(maxX, x);
    minY = Math.min(minY, y);
    maxY = Math.max(maxY, y);
  }


  public String getName() {
    return name;
  }


  public void setName(String name) {
    this.name = name;
  }


  /**
   * An existing x keeps one entry: its old y is replaced and its sample count goes back to 0.
   */
  public synchronized void addPoint(double x, double y) {
    Double oldY = pointsByX.put(x, y);
    sampleCounts.put(x, 0);
    // Adding a new point can only widen the bounds; replacing a y that sat on a bound needs a rescan.
    if (oldY != null && (oldY == minY || oldY == maxY)) {
      recomputeBounds();
    } else {
      updateBounds(x, y);
    }
  }


  /**
   * index is the position in ascending x order, not insertion order. Example: with points at x 1,
   * 3 and 5 and y values inside the y bounds, removing x=3 leaves the bounds as they are, while
   * removing x=5 triggers a rescan.
   */
  public synchronized void removeAt(int index) {
    sampleCounts.removeAt(index);
    MapEntry<Double, Double> e = pointsByX.removeAt(index);
    double x = e.getKey();
    double y = e.getValue();
    if (x == minX || x == maxX || y == minY || y == maxY) {
      recomputeBounds();
    }
  }

  public synchronized void clear() {
    pointsByX.clear();
    sampleCounts.clear();
    secondaryPoints.clear();
    recomputeBounds();
  }



  /**
   * index is the position in ascending x order, from 0 to size() - 1.
   */
  public synchronized double getX(int index) {
    return pointsByX.keyAt(index);
  }


  public synchronized double getY(int index) {
    return pointsByX.valueAt(index);
  }


  public double getSecondaryX(int index) {
    return secondaryPoints.keyAt(index);
  }


  public double getSecondaryY(int index) {
    return secondaryPoints.valueAt(index);
  }


  public int getLabelCount() {
    return labels.size();
  }


  public String getLabel(int index) {
    return labels.get(index);
  }


  /**
   * Returns the points from start to end, widened by one point on each side. Example: with keys 1,
   * 2, 3, 5 and 7, start 2.5 and end 4.5, start moves down to 2 and end moves up to 7. The
   * half-open subMap [2, 7) then gives 2, 3 and 5.
   */
  public synchronized SortedMap<Double, Double> rangeBetween(double start, double end, int alignForInterval) {

    // headMap holds the keys below start; the largest of them becomes the new start, so one point
    // before the window is kept.
    SortedMap<Double, Double> headMap = pointsByX.headMap(Double.valueOf(start));
    if (!headMap.isEmpty()) {
      start = headMap.lastKey();
    }

    // tailMap holds the keys at or after end; because subMap excludes its upper key, end moves
    // past the first of these keys so that key is kept.
    SortedMap<Double, Double> tailMap = pointsByX.tailMap(Double.valueOf(end));
    if (!tailMap.isEmpty()) {
      Set<Double> keys = tailMap.keySet();
      Iterator<Double> keysIterator = keys.iterator();
      Double nextKey = keysIterator.next();
      if (keysIterator.hasNext()) {
        end = keysIterator.next();
      } else {
        // With a single key at or after end, end becomes the next double above that key. For
        // example, end 4.5 with key 5 gives a value just above 5, so 5 is included.
        end = Math.nextUp(nextKey);
      }
    }

    // in case of end < start
    if (start >= end) {
      // SortedMap.subMap rejects a lower key above the upper one, so the two bounds are swapped
      // here.
      return pointsByX.subMap(Double.valueOf(end), Double.valueOf(start));
    } else {
      return pointsByX.subMap(Double.valueOf(start), Double.valueOf(end));
    }
  }


  public int indexOf(double x) {
    return pointsByX.indexOfKey(Double.valueOf(x));
  }


  public synchronized int size() {
    return pointsByX.size();
  }


  public double getMinX() {
    return minX;
  }


  public double getMinY() {
    return minY;
  }


  public double getMaxX() {
    return maxX;
  }

  public double getMaxY() {
    return maxY;
  }

}
