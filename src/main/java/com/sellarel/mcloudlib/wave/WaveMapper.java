/*
 * Maps a sample index and value to a pixel within one channel's band. x grows linearly from
 * startX, and y is scaled from zeroValue and then flipped so that larger values sit higher.
 */
package com.sellarel.mcloudlib.wave;

public class WaveMapper {

	private int sampleCount;
	private int startX;
	private int startSample;
	private float sampleStep;
	private int windowSize;
	private float xScale;
	public float yScale;
	public int zeroValue;
	private int valueCount;
	public int centerY;
	private int height;
	private float valueStep;

	public WaveMapper(int startSample, int sampleCount, int startX,
			int windowSize, float sampleStep, int zeroValue, int valueCount,
			int centerY, int height, float valueStep) {
		this.startSample = startSample;
		this.sampleCount = sampleCount;
		this.startX = startX;
		this.windowSize = windowSize;
		this.sampleStep = sampleStep;

		// With sampleCount -1, sampleStep is itself the pixels per sample; otherwise sampleCount
		// samples share windowSize pixels.
		if (sampleCount != -1)
			xScale = ((this.windowSize * 1.0f) / this.sampleCount) * this.sampleStep;
		else
			xScale = this.sampleStep;

		this.zeroValue = zeroValue;
		this.valueCount = valueCount;
		this.centerY = centerY;
		this.height = height;
		this.valueStep = valueStep;

		if (valueCount != -1)
			yScale = (this.valueStep * 1.0f) / this.valueCount;
		else
			yScale = this.valueStep;
	}

	public Point2 toScreen(int position, int value) {
		Point2 p = new Point2();
		p.x = (int) (((position - startSample) * xScale + startX));
		p.y = (int) ((value - zeroValue) * yScale + centerY);
		// Screen y grows downward, so with centerY 0, zeroValue lands on the band's bottom row.
		p.y = height - p.y;
		return p;
	}

	public class Point2 {
		public int x, y;
	}
}
