/*
 * Draws an ECG trace over a grid onto a SurfaceView from a background DrawThread. Surface
 * callbacks record the size, build the WaveMapper that maps every point, and stop or restart the
 * thread. In sweep mode the thread paints at most 12 sample columns per step at drawPosition
 * modulo the column count, erasing 25 columns ahead, and paces itself against startTime; otherwise
 * it repaints the whole width and waits 100 ms. EcgWaveRenderer pulls 125-sample waves, one per
 * second index, from EcgWaveManager. The draw loop and startDrawing share drawPosition, scrolling
 * and redrawPending under the WaveView monitor.
 */
package com.sellarel.mcloudlib.wave;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sellarel.mcloud.background.ecg.data.EcgWave;
import com.sellarel.mcloudlib.ecg.EcgWaveManager;

import java.util.Arrays;

public class WaveView implements SurfaceHolder.Callback {
	private final String tag = "WaveView";

	protected WaveRenderer renderer;

	protected Paint tracePaint;
	protected Paint textPaint;
	protected Paint gridPaint;

	protected DrawThread drawThread;
	protected SurfaceHolder holder;

	protected Activity activity;
	protected SurfaceView surfaceView;

	protected float dpiScale = 0;
	protected int channelCount = 1;

	/**
	 * True selects the sweep mode in DrawThread.run; false makes each pass redraw the whole width
	 * starting from drawPosition.
	 */
	private boolean scrolling;
	/**
	 * Set by startDrawing or a restart so the draw thread repaints the current pass from column 0
	 * up to drawPosition before it goes on.
	 */
	private boolean redrawPending;
	private boolean resumeDrawing = false;
	/**
	 * Absolute sample index of the next column, growing across passes; the on-screen column is
	 * this value modulo the column count.
	 */
	private int drawPosition;
	protected int viewWidth;
	protected int viewHeight;
	protected WaveMapper scale;
	/**
	 * Clock baseline in milliseconds; the sweep compares elapsed time since it with
	 * timeForPosition to size its pause.
	 */
	protected long startTime = 0;

	public WaveView(Activity activity, SurfaceView surfaceview,
			int channelCount, boolean showGrid) {
		this.redrawPending = false;
		this.drawPosition = 0;

		this.activity = activity;
		this.surfaceView = surfaceview;
		this.surfaceView.getHolder().addCallback(this);
		this.surfaceView.setZOrderOnTop(true);
		this.scrolling = showGrid;
		this.channelCount = channelCount;

		this.renderer = new EcgWaveRenderer();

		initDensity();
		initPaints();
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int width,
			int height) {
		this.viewWidth = width;
		this.viewHeight = height;

		int zoom = 10;
		// Gives the pixels in 10 mm, since dpiScale*250 is xdpi; e.g. xdpi 320 gives 125.
		int yGridSize = (int) (dpiScale * 250 * zoom / 25.4);
		// Each sample takes dpiScale*2 pixels, and a value range of 3495 spans yGridSize pixels,
		// so value -3495 lands on the bottom of a band viewHeight/channelCount high.
		scale = new WaveMapper(0, -1, 0, this.viewWidth, dpiScale * 2, -3495,
				3495, 0, this.viewHeight / channelCount, yGridSize);
		// holder and scale are first assigned here, and every later canvas lock and point mapping
		// reads them.
		holder = surfaceView.getHolder();
		// A sweep stopped by surfaceDestroyed goes on, and its current pass is repainted.
		if (resumeDrawing && drawThread == null) {
			resumeDrawing = false;
			redrawPending = true;
			drawThread = new DrawThread(40);
			drawThread.start();
		}
	}

	public void surfaceCreated(SurfaceHolder arg0) {
		arg0.setFormat(PixelFormat.TRANSLUCENT);
	}

	public void surfaceDestroyed(SurfaceHolder arg0) {
		// cancel only clears the flag, so the old thread ends after its current step;
		// resumeDrawing tells the next surfaceChanged to start a new one.
		if (drawThread != null) {
			drawThread.cancel();
			drawThread = null;
			resumeDrawing = true;
		}
	}

	private void initDensity() {
		DisplayMetrics m = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(m);
		// Makes dpiScale*2 equal xdpi/125 pixels per sample, so one 125-sample wave covers exactly
		// one inch.
		dpiScale = m.xdpi / 250;
	}

	private void initPaints() {
		this.tracePaint = new Paint();
		tracePaint.setColor(0xff121274);
		tracePaint.setStyle(Style.STROKE);
		tracePaint.setStrokeCap(Cap.ROUND);
		tracePaint.setStrokeWidth(2);
		tracePaint.setAntiAlias(true);

		this.textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setStrokeWidth(1);
		textPaint.setTextSize(12);

		this.gridPaint = new Paint();
		gridPaint.setColor(0xffff7e40);
	}

	/**
	 * Does nothing once a draw thread exists, or while the view is not laid out yet.
	 */
	public void start(long time) {
		// Starting always uses sweep mode from sample 0, with time as the pacing baseline.
		if (drawThread == null && surfaceView.getWidth() != 0) {
			drawThread = new DrawThread(40);
			drawPosition = 0;
			scrolling = true;
			redrawPending = false;
			startTime = time;
			drawThread.start();
		}
	}

	class DrawThread extends Thread {
		/**
		 * Written by cancel from another thread and read by the loop, hence volatile.
		 */
		protected volatile boolean running = false;

		public DrawThread(int freq) {
			running = true;
		}

		public void cancel() {
			running = false;
		}

		public void run() {
			if (surfaceView.getWidth() == 0) {
				return;
			}

			float sampleStep = dpiScale * 2;
			// Sample columns that fit across the view, e.g. width 640 at sampleStep 3.2 gives 200.
			int xSize = (int) (surfaceView.getWidth() / sampleStep);
			int[] samples = new int[1024 * channelCount];

			// Matches the 3000 ms offset that timeForPosition adds to every due time.
			if (scrolling)
				sleepMillis(3000);

			drawGrid();

			int pause = 0;
			while (running) {
				// The last pass's pause is slept outside the lock, so startDrawing on the UI
				// thread never waits it out.
				sleepMillis(pause);
				if (!running)
					break;

				// Holding the WaveView monitor keeps startDrawing from changing drawPosition,
				// scrolling or redrawPending in the middle of a step.
				synchronized (WaveView.this) {
					if (redrawPending) {
						redrawBacklog();
						redrawPending = false;
					}

					if (!scrolling) {
						drawGrid();

						int position = 0;
						// Static mode fills the width from column 0, each batch starting where the
						// last ended; an empty batch ends the pass early.
						while (position < xSize) {
							int length = renderer.fillSamples(drawPosition
									+ position, samples);
							if (length == 0)
								break;

							int[] sub = new int[length];
							System.arraycopy(samples, 0, sub, 0, length);
							Canvas canvas = renderer.lockCanvas(position,
									sub.length, 0);
							renderer.drawSamples(position, sub, canvas, true);
							renderer.unlockCanvas(canvas);

							position += length / renderer.getSamplesPerPixel();
						}
						pause = 100;
					} else {
						Arrays.fill(samples, 0);
						int length = renderer.fillSamples(drawPosition, samples);
						if (length == 0) {
							// With no data the sweep still advances 12 columns, drawing nothing,
							// and waits 12*samplesPerTick ms (96 with one channel); continue still
							// sleeps at the loop top.
							drawPosition += 12;
							pause = 12 * samplesPerTick();
							continue;
						}

						int d;
						// d is the columns left before the right edge, capped at 12, so a batch
						// never wraps; e.g. xSize 200 and drawPosition 395 give d 5.
						if ((d = xSize - drawPosition % xSize) <= 12)
							;
						else
							d = 12;

						if (d * renderer.getSamplesPerPixel() < length) {
							length = d;
						}

						int[] sub = new int[length];
						System.arraycopy(samples, 0, sub, 0, length);
						// back 25 widens the locked area past the new samples, and drawSamples
						// clears it, opening an erased gap ahead of the trace.
						Canvas canvas = renderer.lockCanvas(drawPosition
								% xSize, sub.length, 25);
						renderer.drawSamples(drawPosition % xSize, sub, canvas,
								true);
						renderer.unlockCanvas(canvas);

						drawPosition += d;
						// How far the due time of drawPosition lies ahead of elapsed time; the
						// pause is clamped to 0..length*8 ms, 8 ms per sample being 125 samples
						// per second. E.g. due 4000, elapsed 3950, length 12 gives 50.
						int duration = (int) (timeForPosition(drawPosition) - (System
								.currentTimeMillis() - startTime));
						int delayTime = length * 8;
						pause = (duration > 0) ? ((duration < delayTime) ? duration
								: delayTime)
								: 0;

						//计算下次时间点，然后睡眠

					}
				}
			}
		}

		/**
		 * Clears the whole surface and draws grid lines; exceptions are swallowed, and the finally
		 * block posts whatever canvas was locked.
		 */
		private void drawGrid() {
			Canvas c = null;
			try {
				c = holder.lockCanvas(new Rect(0, 0, surfaceView.getWidth(),
						surfaceView.getHeight()));
				c.drawColor(Color.TRANSPARENT, Mode.CLEAR);

				// xdpi/5.08 is the pixels in 5 mm, about 63 at 320 dpi.
				float dpmm = (float) (dpiScale * 125 / 2.54);

				// draw grid
				for (int i = 0; i < viewHeight; i += dpmm)
					c.drawLine(0, i, viewWidth, i, gridPaint);

				for (int i = 0; i < viewWidth; i += dpmm)
					c.drawLine(i, 0, i, viewHeight, gridPaint);
			} catch (Exception e) {
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
		}

		/**
		 * Repaints the current pass from column 0 up to drawPosition modulo xSize, reading from
		 * the pass's first sample index; at column 0 nothing is drawn.
		 */
		public void redrawBacklog() {
			float sampleStep = dpiScale * 2;
			int xSize = (int) (surfaceView.getWidth() / sampleStep);
			int position = drawPosition % xSize;
			if (position == 0)
				return;

			// The trace restarts from the mapped point (0, 0) instead of joining the previous
			// batch's last point.
			renderer.resetLastPoint();

			int offset = drawPosition - position;
			int[] samples = new int[1024 * channelCount];

			int drawn = 0;
			while (drawn < position) {
				int length = renderer.fillSamples(offset + drawn, samples);
				if (length == 0)
					break;
				if (position - drawn < length)
					length = position - drawn;

				int[] sub = new int[length];
				System.arraycopy(samples, 0, sub, 0, length);
				Canvas canvas = renderer.lockCanvas(drawn, sub.length, 0);
				renderer.drawSamples(drawn, sub, canvas, true);
				renderer.unlockCanvas(canvas);

				drawn += length / renderer.getSamplesPerPixel();
			}
		}

	}

	/**
	 * An interrupt ends the sleep early, with its stack trace printed.
	 */
	private void sleepMillis(int delay) {
		try {
			Thread.sleep(delay);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	interface WaveRenderer {
		/** Reset X position */
		public void resetLastPoint();

		/** Create canvas used for rendering */
		public Canvas lockCanvas(int front, int count, int back);

		/** Draw samples to canvas */
		public void drawSamples(int offset, int[] sub, Canvas canvas,
				boolean draw);

		/** Post batch to screen */
		public void unlockCanvas(Canvas canvas);

		/** Query sample pixel coefficient */
		public int getSamplesPerPixel();

		/** Fill buffer with samples, return actual nsamples added to buffer */
		public int fillSamples(int offset, int[] buffer);
	}

	class EcgWaveRenderer implements WaveRenderer {

		/**
		 * Endpoint of the previous segment, kept between batches so successive calls join up; null
		 * until the first point or resetLastPoint.
		 */
		private WaveMapper.Point2 lastPoint = null;

		@Override
		public void resetLastPoint() {
			lastPoint = scale.toScreen(0, 0);
		}

		@Override
		public Canvas lockCanvas(int front, int count, int back) {

			float sampleStep = dpiScale * 2;

			// Starting one column early repaints the joining segment; e.g. sampleStep 3.2, front
			// 10, count 12, back 25 locks x 28 to 150.
			int x1 = (front == 0) ? 0 : (int) ((front - 1) * sampleStep);
			int x2 = (int) ((front + count * 1 + back) * sampleStep);
			
			int surfaceMaxwidth = surfaceView.getWidth();
			x2 = (x2>surfaceMaxwidth)?surfaceMaxwidth:x2;

			Rect clip = new Rect(x1, 0, x2, surfaceView.getHeight());

			return holder.lockCanvas(clip);
		}

		@Override
		public void drawSamples(int offset, int[] sub, Canvas canvas,
				boolean draw) {
			// A failed lock yields null, and the batch is then dropped.
			if (canvas == null)
				return;

			// Skip stuff if there's no per-channelCount sample, but same X
			// pixel(not
			// likely unless zoomed out heavily)
			int length = sub.length / 1;
			int[] copy = new int[length];
			for (int i = 0, j = 0; i < copy.length; i++, j++) {
				copy[i] = sub[j];
			}
			sub = copy;

			if (draw) {
				canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
				// draw grid
				float dpmm = (float) (dpiScale * 125 / 2.54);
				for (int i = 0; i < viewHeight; i += dpmm)
					canvas.drawLine(0, i, viewWidth, i, gridPaint);

				for (int i = 0; i < viewWidth; i += dpmm)
					canvas.drawLine(i, 0, i, viewHeight, gridPaint);
			}

			for (int i = 0; i < sub.length; i++) {

				WaveMapper.Point2 p2 = scale.toScreen(i + offset, sub[i]);
				if (lastPoint == null)
					lastPoint = p2;
				// A point near the left edge after one far right means the sweep wrapped; moving
				// the last x to 0 avoids a line across the view.
				if (p2.x < 10 && lastPoint.x > 300) {
					lastPoint.x = 0;
				}
				// 32767 marks a gap in the data; no line is drawn into or out of it
				boolean isGap = (sub[i] == 32767 || i > 0
						&& sub[i - 1] == 32767);
				if (!isGap) {
					canvas.drawLine(lastPoint.x, lastPoint.y, p2.x, p2.y,
							tracePaint);
				} 
				lastPoint = p2;
			}
		}

		@Override
		public void unlockCanvas(Canvas canvas) {
			if (canvas != null)
				holder.unlockCanvasAndPost(canvas);
		}

		@Override
		public int getSamplesPerPixel() {
			return 1;
		}

		@Override
		public int fillSamples(int position, int[] buffer) {

			// Waves hold 125 samples, indexed by position/125; an unaligned position joins the
			// tail of wave sec with the head of wave sec + 1. E.g. 260 gives offset 10, sec 2:
			// samples 10-124 of wave 2, then 0-9 of wave 3, 125 in all.
			int sampleOffset = position % 125;
			int sec = (position - sampleOffset) / 125;
			int nsamples = 0;
			if (sampleOffset == 0) {
				EcgWave ecgwave = EcgWaveManager.getInstance().getWave(
						position / 125);
				if (ecgwave != null) {
					copyChannel(ecgwave.ecgData, 0, buffer, 0, 125);
					nsamples += 125;
				}
			} else {
				EcgWave ecgwave = EcgWaveManager.getInstance().getWave(sec);
				boolean firstWaveMissing = false;
				if (ecgwave != null) {
					copyChannel(ecgwave.ecgData, sampleOffset, buffer, 0,
							125 - sampleOffset);
					nsamples += 125 - sampleOffset;
				} else {
					firstWaveMissing = true;
				}
				// If wave sec + 1 is missing, only 125 - sampleOffset samples are returned.
				ecgwave = EcgWaveManager.getInstance().getWave(sec + 1);
				if (ecgwave != null) {
					if (firstWaveMissing) {
						// When only the later wave exists, 32767 gap markers take the earlier
						// wave's place, so the later samples still start at index 125 -
						// sampleOffset.
						Arrays.fill(buffer, 0, 125 - sampleOffset, 32767);
						nsamples += 125 - sampleOffset;
					}
					copyChannel(ecgwave.ecgData, 0, buffer, nsamples, sampleOffset);
					nsamples += sampleOffset;
				}

			}

			// 0 when no needed wave exists, and never more than 125.
			return nsamples;
		}

		/**
		 * Reads only even indices, element 2*(offset+i), so a full wave needs ecgData of at least
		 * 249 elements.
		 */
		private void copyChannel(short[] ecg, int offset, int[] buffer, int bOffset, int count) {
			for (int i = 0; i < count; i++)
				buffer[bOffset + i] = ecg[2 * (offset + i)];
		}
	}

	private int samplesPerTick() {
		// Used as milliseconds per column when the sweep finds no data.
		return channelCount == 1 ? 8 : 4;
	}

	private int timeForPosition(int position) {

		// Whole seconds of 125 samples plus the 3000 ms start delay; integer division steps it
		// once per second, e.g. 137 gives 4000.
		return position / 125 * 1000 + 3000;
	}

	public void startDrawing(int delay, long start) {
		synchronized (this) {
			// delay counts whole 125-sample waves, e.g. 3 moves the sweep to sample 375;
			// redrawPending then repaints the pass up to there.
			drawPosition = 125 * delay;
			startTime = start;
			redrawPending = true;
			scrolling = true;
		}

		Log.v(tag, "start draw");
	};
}
