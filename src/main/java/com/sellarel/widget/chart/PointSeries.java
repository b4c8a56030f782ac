/*
 * Keeps an ordered list of x/y/z points and returns those whose x falls in a requested window,
 * widened by a margin. When more than 300 points match, the result can be thinned to the lowest-y
 * point of each bucket. The returned lists are new lists, but they hold the stored point objects
 * themselves.
 */
package com.sellarel.widget.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘制点系列
 */
public class PointSeries {
    private List<Point2> points = new ArrayList<Point2>();

    public static class Point2 {
        public float xValue;
        public float yValue;
        public float zValue;

        public Point2(float x, float y, float z) {
            this.xValue = x;
            this.yValue = y;
            this.zValue = z;
        }
    }


    @SuppressWarnings("unused")
    private String name = "default";

    public void clear() {
        points.clear();
    }


    public int size() {
        return points.size();
    }


    public void add(float x, float y, float z) {
        Point2 point = new Point2(x, y, z);
        points.add(point);
    }

    /**
     * Returns the lowest-y point among indices start to start+range-1, skipping indices past the
     * end, and keeps the earliest point on ties. start must be a valid index.
     */
    private Point2 findMinInRange(List<Point2> points, int start, int range) {
        Point2 min = points.get(start);
        for (int i = start + 1; i < start + range; i++) {
            if (i >= points.size()) continue;
            if (points.get(i).yValue < min.yValue) {
                min = points.get(i);
            }
        }
        return min;
    }

    /**
     * The bounds may come in either order. Every point whose x lies within maxRatio of the window
     * is kept, in stored order.
     */
    public List<Point2> getPointsInRange(float start, float end, float maxRatio,
                                         boolean bReduce) {
        if (start > end) {
            float temp = start;
            start = end;
            end = temp;
        }
        List<Point2> subset = new ArrayList<Point2>();
        for (Point2 point : points) {
            if (point.xValue >= start - maxRatio && point.xValue <= end + maxRatio) {
                subset.add(point);
            }
        }

        // 简单处理Y值
        if (subset.size() > 300 && bReduce) {
            List<Point2> destSet = new ArrayList<Point2>();
            int div = subset.size() / 300;
            for (int i = 0; i < subset.size(); i = i + div) {
                Point2 point = findMinInRange(subset, i, div);
                destSet.add(point);
            }
            return destSet;
        }
        return subset;
    }

    /**
     * Converts the double bounds to float and always thins.
     */
    public List<Point2> getPointsInRange(double start, double end, float maxRatio) {
        return getPointsInRange((float) start, (float) end, maxRatio, true);
    }
}
