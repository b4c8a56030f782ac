/*
 * Maps a sample's time and value to integer screen coordinates using scales fixed in the
 * constructor.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.util;

/**
 * 坐标换算类
 */
public class CoordinateMapper {
    private int originTime;
    private int sampleRate;
    private int valueDivisor;
    private int sampleCount;
    private int baseY;
    private float valueRangeBase;
    private float valueRange;
    private float scaleX;
    public float scaleY;
    private int offsetX;

    public int x;
    public int y;

    /**
     * 坐标换算
     *
     * @param originTime     原始时间
     * @param sampleRate     采样率
     * @param valueDivX      Y值偏移
     * @param valueDivisor   Y值变换
     */
    public CoordinateMapper(int originTime, int sampleRate, int offsetX, int sampleCount, float valueRange,
                            int valueDivX, int valueDivisor, int baseX, int baseY, float valueRangeBase) {
        this.originTime = originTime;
        this.sampleRate = sampleRate;
        // The value offset is kept in x and baseX in y; toPoint uses them under those names.
        x = valueDivX;
        this.valueDivisor = valueDivisor;
        this.offsetX = offsetX;
        this.sampleCount = sampleCount;
        this.y = baseX;
        this.baseY = baseY;
        this.valueRange = valueRange;
        this.valueRangeBase = valueRangeBase;
        // sampleCount / sampleRate is integer division done before the multiply. 1000 samples at
        // rate 500 gives 2, and times valueRange 10.0 gives scaleX 20.0; -1 skips the division.
        if (sampleRate != -1)
            scaleX = this.sampleCount / this.sampleRate * this.valueRange;
        else
            scaleX = this.valueRange;
        // Float division here; -1 means valueRangeBase is used as is.
        if (valueDivisor != -1)
            scaleY = this.valueRangeBase * 1.0f / this.valueDivisor;
        else
            scaleY = this.valueRangeBase;
    }

    public Point2 toPoint(int time, int value) {
        Point2 p = new Point2();
        // Example: originTime 0, scaleX 2.0, offsetX 10 and time 5 give x 20.
        p.x = (int) ((time - originTime) * scaleX + offsetX);
        p.y = (int) ((value - x) * scaleY + y);
        // Subtracting from baseY makes larger values give smaller y. Value 600, x 500, scaleY 0.5,
        // y 0 and baseY 300 give 250.
        p.y = baseY - p.y;
        return p;
    }

    public static class Point2 {
        public int x;
        public int y;
    }

}
