package com.sellarel.mcloud.graph;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Something a chart view draws into its area of a canvas.
 */
public abstract class Chart {

	public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);
}
