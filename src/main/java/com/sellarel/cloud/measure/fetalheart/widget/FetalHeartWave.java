/*
 * Draws a scrolling waveform on a transparent SurfaceView from its own thread. When the surface is
 * created, a thread starts, prepares a Looper and publishes messageHandler. Callers send that
 * handler messages whose obj is a bracketed, comma-separated list of numbers. Each message pushes
 * its samples onto the front of a 688-sample buffer, shifting older samples back, and redraws
 * through draw, which calls onDraw. When the surface is destroyed, the Looper quits and the thread
 * ends.
 */
package com.sellarel.cloud.measure.fetalheart.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class FetalHeartWave extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	private SurfaceHolder surfaceHolder;

	private Thread drawThread;

	private float width = 720;
	private float height = 80;

	/**
	 * Newest sample at index 0, drawn at the right edge; samples pushed past the end are lost.
	 */
	private float[] waveData = new float[688];

	private Paint paint = new Paint();
	private Path wavePath = new Path();

	private float stepX;
	private float canvasWidth;
	private float canvasHeight;

	private int sampleCount = 688;

	/**
	 * Null until the draw thread sets it, so messages can be sent only after the surface is
	 * created and that thread has run.
	 */
	public Handler messageHandler;

	public FetalHeartWave(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public FetalHeartWave(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FetalHeartWave(Context context) {
		super(context);
		init();
	}

	private void init() {
		initSurface();
		setZOrderOnTop(true);
	}

	private void initSurface() {
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setFormat(android.graphics.PixelFormat.TRANSLUCENT);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		drawThread = new Thread(this);
		drawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Handler handler = messageHandler;
		if (handler != null) {
			handler.getLooper().quit();
		}
	}

	private float[] parseSamples(String[] waves) {
		if (waves == null || waves.length <= 0)
			return null;
		float[] buffers = new float[waves.length];
		for (int i = 0; i < waves.length; i++) {
			try {
				buffers[i] = Float.valueOf(waves[i]);
			} catch (Exception e) {
				buffers[i] = 0;
			}
		}
		return buffers;
	}

	@Override
	public void run() {
		Looper.prepare();

		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String str = (String) msg.obj;
				// Drops the first and last characters, the brackets, before splitting: "[1.5,2,x]"
				// gives 1.5, 2 and 0, because entries that do not parse become 0.
				str = str.substring(1, str.length() - 1);
				String[] buffers = str.split(",");
				float[] fh = parseSamples(buffers);
				// A batch longer than the buffer is dropped whole.
				if (waveData.length < fh.length) {
					return;
				}

				// 把缓冲对象中的浮点数据复制入缓存
				System.arraycopy(waveData, 0, waveData, fh.length, waveData.length - fh.length);
				// The line above moved the old samples up by the batch length, losing the oldest;
				// this line writes the batch at the front.
				System.arraycopy(fh, 0, waveData, 0, fh.length);

				synchronized (surfaceHolder) {
					drawFrame();
				}
			}

		};
		Looper.loop();
	}

	private void drawFrame() {
		Canvas canvas = surfaceHolder.lockCanvas(new Rect(0, 0, (int) canvasWidth, (int) canvasHeight));
		if (canvas == null)
			return;
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		draw(canvas);
		surfaceHolder.unlockCanvasAndPost(canvas);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Falls back to the 720 by 80 defaults while the view reports no size.
		width = getWidth() == 0 ? width : getWidth();
		height = getHeight() == 0 ? height : getHeight();
		stepX = width / sampleCount;

		canvasWidth = (int) width;
		canvasHeight = (float) (height * 0.9);

		paint.setAntiAlias(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth((float) (1.5 + stepX));
		//清除矢量图的旧数据
		if (wavePath != null) {
			wavePath.reset();
		}

		// A sample of 0 maps to vOrigin and 5000 maps to 3 px from the top. At height 80, vOrigin
		// is 70, so 2500 lands at 36.5. Negative y is drawn at 0.
		float vOrigin = canvasHeight - 2;
		float vDisplayOriginRange = vOrigin-3;
		
		float currentY = vOrigin - waveData[0] / 5000 * (vDisplayOriginRange);
		// The path starts at the right edge, and sample i is placed i * stepX to its left, so
		// newer samples sit on the right.
		wavePath.moveTo(canvasWidth, currentY);
		//绘制波形图
		for (int index = 0; index < waveData.length; index++) {
			float pointY = vOrigin - waveData[index] / 5000 * (vDisplayOriginRange);
			wavePath.lineTo(canvasWidth - index * stepX, pointY < 0 ? 0 : pointY);
		}
		canvas.drawPath(wavePath, paint);
		
	}

}
