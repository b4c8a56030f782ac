/*
 * Stand-in for chart.ChartValueSource (from a chart library that no registry serves): a 2-D grid
 * of values, x across (columns) and y down (rows), every cell 0 until set.
 */
package chart;

public class ChartValueSource {
    private final double[][] values;

    public ChartValueSource(int xCount, int yCount) {
        values = new double[xCount][yCount];
    }

    public void setValue(int x, int y, double value) {
        values[x][y] = value;
    }

    public double getValue(int x, int y) {
        return values[x][y];
    }
}
