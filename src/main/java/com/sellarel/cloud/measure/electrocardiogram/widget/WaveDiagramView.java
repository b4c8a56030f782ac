/*
 * Draws an ECG trace on a transparent SurfaceView over a millimetre-style grid, in either
 * one-channel or three-channel layout, pulling samples from the EcgRecordCache singleton.
 * surfaceChanged must run first: it stores the holder and the landscape canvas size and builds the
 * two coordinate mappers that the renderers and background drawing use. startDrawing then starts a
 * DrawThread, which loops fetching samples through the active WaveRenderer and, for each chunk,
 * locks a dirty rect, draws and posts it. The sample index position is shared: the thread advances
 * it, while seekTo, scrollBy and onScroll move it under the same monitor. The drawing,
 * scrollLocked, redrawPending and centered flags are set from outside and read by the thread on
 * each pass.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sellarel.cloud.measure.electrocardiogram.EcgSettings;
import com.sellarel.cloud.measure.electrocardiogram.cache.EcgRecordCache;
import com.sellarel.cloud.measure.electrocardiogram1Channel.util.CoordinateMapper;
import com.sellarel.mcloud.data.bean.java.EcgSlice;

import java.util.Arrays;

/**
 * Serves as both the surface lifecycle callback and a gesture listener, so the same object that
 * paints the wave also turns scroll gestures into moves of the sample position.
 */
public class WaveDiagramView extends GestureDetector.SimpleOnGestureListener implements SurfaceHolder.Callback {


	private final String logTag = "WaveDiagramCV";

	protected SurfaceView surfaceView;
	protected DrawThread drawThread;
	protected SurfaceHolder holder;

	protected int canvasWidth, canvasHeight;

	protected Paint wavePaint;
	protected Paint textPaint;
	protected Paint majorGridPaint, minorGridPaint;
	/**
	 * Horizontal pixels per sample in three-channel mode; single-channel drawing uses three times
	 * this value.
	 */
	private float scale = 0;

	private CoordinateMapper waveMapper, gridMapper;
	private WaveRenderer renderer;
	private int mode = 1;		// 1. 单通道, 3. 三通道
    /**
     * Index of the next sample to draw. The draw thread, seekTo, scrollBy and alignToGrid all read
     * or change it.
     */
    private int position = 0;
	/**
	 * Wall-clock origin for pacing; sampleToTime(position) is added to it to get the moment a
	 * sample is due.
	 */
	private long startTimeMillis;

	private boolean running = false;
	/**
	 * When false, the thread draws nothing and, in locked mode, only advances position so the
	 * trace keeps time while hidden.
	 */
	private boolean drawing = true;
	/**
	 * True selects live paced drawing from position; false makes each pass repaint the whole
	 * window starting at position. enableScrolling is the only place that changes it, and it only
	 * sets it to false.
	 */
	private boolean scrollLocked = true;
	/**
	 * Set by setCentered and enableDrawing; the thread then repaints the background and, in the
	 * paced loop, replays the current sweep through alignToGrid.
	 */
	private boolean redrawPending = false;
	/**
	 * Halves the single-channel vertical excursion and the calibration mark height.
	 */
	private boolean centered = false;

	private WaveRenderer singleRenderer;
	private WaveRenderer multiRenderer;

	public WaveDiagramView(SurfaceView surfaceView, DisplayMetrics dm, int visualMode) {

		Log.v(logTag, "density = " + dm.density + "xdpi =" + dm.xdpi + "scale =" + dm.scaledDensity);
		// For example, density 3 gives 3 * 160 / 250 = 1.92 px per sample.
		scale = dm.density * 160 / 250;

		this.surfaceView = surfaceView;

		// A translucent format placed above the window lets the PorterDuff CLEAR fills leave
		// see-through pixels instead of black.
		this.surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		this.surfaceView.getHolder().addCallback(this);
		this.surfaceView.setZOrderOnTop(true);

		wavePaint = new Paint();
		wavePaint.setColor(0xFFBDBDBD);
		wavePaint.setStyle(Paint.Style.STROKE);
		wavePaint.setStrokeCap(Paint.Cap.ROUND);
		wavePaint.setStrokeWidth(2);
		wavePaint.setAntiAlias(true);

		textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setStrokeWidth(1);
		textPaint.setTextSize(12);

		majorGridPaint = new Paint();
		majorGridPaint.setColor(0xffe5e5e5);
		majorGridPaint.setStrokeWidth(2);

		minorGridPaint = new Paint();
		minorGridPaint.setColor(0xffe5e5e5);
		minorGridPaint.setStrokeWidth(1);

		mode = visualMode;
		singleRenderer = new SingleChannelRenderer();
		multiRenderer = new MultiChannelRenderer();
		// Only mode 1 selects the single-channel renderer; every other value uses the
		// multi-channel one.
		renderer = mode == 1 ? singleRenderer : multiRenderer;
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		System.out.println("<<>>#surfaceCreated");
	}

	/**
	 * Runs before any drawing can succeed, because it sets holder and canvasWidth, which
	 * lockCanvas, drawBackground and the thread's slotsPerWindow depend on.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int w, int h) {
		System.out.println("<<>>#surfaceChanged, width =" + canvasWidth);
		holder = surfaceView.getHolder();

		// The longer side is always taken as width, so a 1080 x 1920 surface is treated as 1920
		// wide and 1080 high.
		canvasWidth = w > h ? w : h;
		canvasHeight = w >= h ? h : w;

		// With scale 1.92 this is (int)(480 / 2.54) = 188.
		int pt = (int) (250 * scale / 2.54);

		// The wave mapper uses three times the scale to match SingleChannelRenderer.lockCanvas,
		// and splits the height by mode. The grid mapper uses the plain scale and a quarter of the
		// height.
		waveMapper = new CoordinateMapper(0, -1, 0, canvasWidth, scale * 3, 0, 3495, 0, canvasHeight / mode, pt);

		gridMapper = new CoordinateMapper(0, -1, 0, canvasWidth, scale, 0, 3495, 0, (int) (canvasHeight * 0.25f), pt);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		System.out.println("<<>>#surfaceDestroyed");
	}

	/**
	 * Canvas 访问转换类
	 */

	public interface WaveRenderer {

		/**
		 * 初始化
		 * 
		 * @param position
		 *            开始采样点的索引
		 * @return 错误代码
		 */
		int prepare(int position);

		/**
		 * 读取数据
		 * 
		 * @param position
		 *            开始采样点的索引
		 * @param buffer
		 *            填充数据缓冲区，作为输出参数
		 * @return 填充的数据
		 */
		int fetchData(int position, short[] buffer);

		/**
		 * 读取画板
		 *
		 * @param position
		 *            开始采样点的索引
		 * @param length
		 *            采样点数量
		 * @param hotArea
		 *            热区, 基于length向右延伸的区域
		 */
		Canvas lockCanvas(int position, int length, int hotArea);

		/**
		 * 绘制波形
		 *
		 * @param position
		 *            开始采样点的索引
		 * @param data
		 *            用于绘制的数据
		 * @param canvas
		 *            画板
		 */
		void drawWave(int position, short[] data, Canvas canvas, boolean clearWhenRepeat);

		/**
		 * 提交画板
		 *
		 * @param canvas
		 *            画板
		 */
		void releaseCanvas(Canvas canvas);

		/**
		 *
		 * @return 通道数, 1 或 n
		 */
		int getChannelCount();

		/**
		 * @param count
		 *            设置通道数
		 * @return 错误代码0=成功，其他=失败
		 */
		public int setChannelCount(int count);

	}

	/**
	 * Canvas 访问转换类
	 */

	public class MultiChannelRenderer implements WaveRenderer {
		/**
		 * Starts at 3 and is replaced by the channel count of the first slice fetched, after which
		 * channelInfoKnown keeps it fixed.
		 */
		public int channelCount = 3;

		/**
		 * Last drawn point per channel, so each chunk joins the previous one. There are three
		 * slots, indexed by channel in drawWave.
		 */
		private CoordinateMapper.Point2 lastPoints[] = new CoordinateMapper.Point2[3];

		private boolean channelInfoKnown = false;
		
		@Override
		public int getChannelCount() {
			return channelCount;
		}

		/**
		 * Requests 15 slices, 40 positions apart, starting at position, and discards them.
		 * alignToGrid calls it with 0.
		 */
		@Override
		public int prepare(int position) {
			EcgRecordCache dataManager = EcgRecordCache.getInstance();
			for (int i=0;i<15;i++){
				dataManager.getSlice(position+40*i,3);
			}
			return 0;
		}

		private int lastIndex = 0;

		/**
		 * Fills buffer with interleaved samples for channelCount * 2 - 1 consecutive slices
		 * starting at position and returns the number of shorts written, not frames. A missing
		 * slice is padded with the first value of a later slice that was found.
		 */
		@Override
		public int fetchData(int position, short[] buffer) {
			int packetCount = EcgSettings.fastMode?30:40;
			// With 3 channels and normal mode: 40 * 3 / 3 = 40 frames per slice, so each slice
			// gives up to 120 shorts.
			int samplePerTunnel = packetCount * 3 / channelCount;
			int last = position % samplePerTunnel;
			System.out.println("out data:s_startfetchBuffer"+"　start index = "+position+"last ="+last);
			boolean sliceCached[] = new boolean[7];
			int length = 0;
			// Position lies on a slice boundary. For example, position 80 reads slices at 80, 120,
			// 160, 200 and 240, up to 600 shorts in all.
			if (last == 0) {
				Log.v("3 CHANNEL","data load index = "+position+", for 2");
				for (int i = 0; i < (channelCount * 2 - 1); i++) {
					EcgRecordCache dataManager = EcgRecordCache.getInstance();
					EcgSlice slice =
							dataManager.getSlice(position + i * samplePerTunnel, 3);
					// Despite the name, true here marks a slice that could not be fetched and
					// still owes padding.
					sliceCached[i] = slice == null;
					if (sliceCached[i]) {
						Log.e("3 CHANNEL","data load index = "+(position + i * samplePerTunnel)+" for 2 failed");
						continue;
					}

					// The first successful slice fixes the channel count and recomputes the slice
					// size. Later slices are not checked again.
					if (channelInfoKnown == false) {
						channelCount = slice.chanel;
						packetCount = EcgSettings.fastMode?30:40;
						samplePerTunnel = packetCount * 3 / channelCount;
						channelInfoKnown = true;
					}

					// Before the current slice's data, each earlier missing slot is filled with a
					// whole slice worth of this slice's first value, keeping later data at its
					// expected offset.
					for (int j = 0; j < i; j++) {
						if (sliceCached[j]) {
							Arrays.fill(buffer, length, length + samplePerTunnel * channelCount, slice.ecgChanel[0]);
							length += samplePerTunnel * channelCount;
							sliceCached[j] = false;
						}
					}

					int len = Math.min(slice.ecgChanel.length,samplePerTunnel * channelCount);
					System.arraycopy(slice.ecgChanel, 0, buffer, length, len);
					length += len;
				}
			} else {
				// Position is inside a slice. index is that slice's start, and last is the number
				// of frames already past it.
				int index = position - last;
				Log.v("3 CHANNEL","data load index = "+index+", for 3");
				EcgRecordCache dataManager = EcgRecordCache.getInstance();
				EcgSlice slice =
						dataManager.getSlice(index, 3);
				if (slice != null) {
					if (channelInfoKnown == false) {
						channelCount = slice.chanel;
						packetCount = EcgSettings.fastMode?30:40;
						samplePerTunnel = packetCount * 3 / channelCount;
						channelInfoKnown = true;
					}

					// Only the tail of the first slice is used. With 40 frames per slice and last
					// 10, up is 30, so the last 90 shorts are copied.
					int up = (samplePerTunnel - last);
					int len = Math.min(slice.ecgChanel.length,up * channelCount);
					int startIndex = Math.max(0, slice.ecgChanel.length - len);
					System.arraycopy(slice.ecgChanel, startIndex, buffer, 0, len);
					length += len;
				} else {
					sliceCached[0] = true;
				}

				for (int i = 1; i < (channelCount * 2 - 1); i++) {
					slice = dataManager.getSlice(index + i * samplePerTunnel, 3);
					if (slice == null) {
						sliceCached[i] = true;
						continue;
					}

					int len = Math.min(slice.ecgChanel.length,samplePerTunnel * channelCount);
					System.arraycopy(slice.ecgChanel, 0, buffer, length, len);
					length += len;
				}

				// The slice after the five full ones supplies the first last frames, so the total
				// matches the aligned case (90 + 480 + 30 = 600).
				slice = dataManager.getSlice(index + (channelCount * 2 - 1) * samplePerTunnel,
						3);
				if (slice != null) {
					for (int j = 0; j < (channelCount * 2 - 1); j++) {
						if (sliceCached[j]) {
							// The first slot owed only its tail, so it is padded with
							// samplePerTunnel - last frames rather than a full slice.
							int filled = (j == 0) ? (samplePerTunnel - last) : samplePerTunnel;
							Arrays.fill(buffer, length, length + filled * channelCount, slice.ecgChanel[0]);
							length += filled * channelCount;
							sliceCached[j] = false;
						}
					}
					int len = Math.min(slice.ecgChanel.length, last * channelCount);
					System.arraycopy(slice.ecgChanel, 0, buffer, length, len);
					length += len;
				}
			}

			return length;
		}

		/**
		 * @param data
		 *            要绘制的多通道数据
		 * @param canvas
		 */
		@Override
		public void drawWave(int position, short[] data, Canvas canvas, boolean clearWhenRepeat ) {
			// Draws interleaved multi-channel data starting at x slot position. Each channel is
			// shifted down by j * offsetY, and segments continue from lastPoints.
			if (null == canvas) {
				return;
			}

			Log.v("3 CHANNEL", "drawBuffer start = " + position);

			short[] orgData = new short[data.length];
			short dataMin = 0x7fff;
			short dataMax = 0;
			for (int i = 0; i < orgData.length; i++) {
				orgData[i] = data[i];

				if (orgData[i] > dataMax) {
					dataMax = orgData[i];
				} else if (orgData[i] < dataMin) {
					dataMin = orgData[i];
				}
			}

			Log.v("3 CHANNEL","draw input range  =[" + dataMin + "," + dataMax + "]");

			// If surfaceChanged never ran, the grid mapper is built here from the locked canvas
			// size. The pt value equals the one in surfaceChanged, since 10 / 25.4 = 1 / 2.54.
			if (gridMapper == null) {
				channelCount = 3;
				canvasHeight = canvas.getHeight();
				canvasWidth = canvas.getWidth();

				int pt = (int) (250 * scale * 10 / 25.4);
				gridMapper = new CoordinateMapper(0, -1, 0, canvasWidth, scale, 0, 3495, 0,(int) (canvasHeight * 0.25f), pt);
			}

			// The first draw starts every channel's segment from the mapped origin.
			if (lastPoints[0] == null) {
				lastPoints[0] = gridMapper.toPoint(0, 0);
				lastPoints[1] = gridMapper.toPoint(0, 0);
				lastPoints[2] = gridMapper.toPoint(0, 0);
			}

			CoordinateMapper.Point2 point;
			float scale = WaveDiagramView.this.scale;
			// Vertical spacing between channel traces. For example, a height of 1080 gives 324 px.
			int offsetY = (int) (canvasHeight * 0.3);
			try {
				if (clearWhenRepeat) {
					// Clear the canvas if we need to wrap the wave
					canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
					// One large grid cell. With scale 1.92 it is about 94.5 px, so minor lines
					// fall about 18.9 px apart and every fifth line is major.
					float cellSize = (float) (scale * 125 / 2.54);
					float xcellSize = cellSize * 0.2f;
					for (float i = 0, count = 0; i < canvasHeight; i += xcellSize) {
						Paint paint = (count % 5 == 0) ? majorGridPaint : minorGridPaint;

						canvas.drawLine(0, i, canvasWidth, i, paint);

						Log.v("3 CHANNEL","draw line count="+(int) count+",%5="+((int) count % 5)+", paint="+paint);
						count++;
					}

					for (float i = 0, count = 0; i < canvasWidth; i += xcellSize, count++) {
						Paint paint = (count % 5 == 0) ? majorGridPaint : minorGridPaint;
						canvas.drawLine(i, 0, i, canvasHeight, paint);
					}
				}

				// Three calibration bars, each 8 * scale wide and spanning the mapped values 0 to
				// 3495, plus a baseline for each channel. These are always three, whatever
				// channelCount holds.
				CoordinateMapper.Point2 p0 = gridMapper.toPoint(0, 0);
				CoordinateMapper.Point2 p1 = gridMapper.toPoint(0, 3495);
				Rect rect = new Rect(p0.x, p0.y, (int) (p0.x + 8 * scale), p1.y);
				canvas.drawRect(rect, majorGridPaint);
				canvas.drawLine(position, rect.top, canvasWidth + position, rect.top, majorGridPaint);

				// 第二通道
				rect.top += offsetY;
				rect.bottom += offsetY;
				canvas.drawRect(rect, majorGridPaint);
				canvas.drawLine(position, rect.top, canvasWidth + position, rect.top, majorGridPaint);

				// 第三通道
				rect.top += offsetY;
				rect.bottom += offsetY;
				canvas.drawRect(rect, majorGridPaint);
				canvas.drawLine(position, rect.top, canvasWidth + position, rect.top, majorGridPaint);

				for (int i = 0; i < orgData.length; i++) {
					int ii = i + position;
					for (int j = 0; j < channelCount; j++) {
						point = gridMapper.toPoint(ii, orgData[channelCount * i + j]);

						// When x wraps from the right side to the left edge (for example, last 950
						// and new 4), the segment is started at x 0 instead of crossing the
						// screen.
						if (point.x < 10 && lastPoints[j].x > 800) {
							lastPoints[j].x = 0;
						}

						// A jump of more than 100 px, as after a seek or scroll, also restarts the
						// segment at x 0.
						if (point.x > lastPoints[j].x + 100 || point.x < lastPoints[j].x - 100) {
							lastPoints[j].x = 0;
						}

						System.out.println("["+lastPoints[j].x + lastPoints[j].y+"]");
						canvas.drawLine(lastPoints[j].x, lastPoints[j].y + j * offsetY, point.x, point.y + j * offsetY,
								wavePaint);

						lastPoints[j] = point;
					}

				}
			} catch (Exception e) {
				// 数据越界或画布失效时结束本次绘制
			}
		}

		/**
		 * Locks only the strip being drawn, converting sample slots to pixels with the plain
		 * scale. Here length is a count of shorts, not frames.
		 */
		@Override
		public Canvas lockCanvas(int position, int length, int hotArea) {

			Canvas canvas;
			float scale = WaveDiagramView.this.scale;
			// The strip starts one slot left of position so the joining segment from the previous
			// point is inside it. With scale 1.92, position 100, length 36 and hotArea 50, this
			// gives startx 190 and endx (int)(186 * 1.92) = 357.
			int startx = (position == 0) ? 0 : (int) ((position - 1)* scale);
			int endx = (int) ((length*1 + position + hotArea )* scale);

			if (endx > surfaceView.getWidth()) {

				endx = surfaceView.getWidth();
			}

			canvas = holder.lockCanvas(new Rect(startx, 0, endx, surfaceView.getHeight()));
			System.out.println("drawRect"+	position+" :[" + startx + "," + endx+ "]");
			return canvas;
		
		}

		@Override
		public void releaseCanvas(Canvas canvas) {
			if (null != canvas) {
				holder.unlockCanvasAndPost(canvas);
			}
		}

		/**
		 * If called before the first slice is fetched, that slice's channel count replaces this
		 * value.
		 */
		@Override
		public int setChannelCount(int count) {
			channelCount = count;
			return 0;
		}

	}

	/**
	 * Handles one channel at three times the pixel scale, reading 83 samples per slice window.
	 */
	class SingleChannelRenderer implements WaveRenderer {
		private CoordinateMapper.Point2 lastPoint = null;

		/**
		 * Clears the last point so the next draw starts from the mapped origin instead of joining
		 * an old trace.
		 */
		@Override
		public int prepare(int position) {
            lastPoint = null;
			return 0;
		}

		/**
		 * Returns up to 83 samples for the 83-sample window holding position, split across two
		 * slices when position is not at a window start. Slices are requested at multiples of 250.
		 */
		@Override
		public int fetchData(int position, short[] buffer) {
			EcgSlice sliceInUse;

			// For position 200: start 34, sliceIndex (166 / 83) * 250 = 500. This copies 49 values
			// from offset 34, then 34 values from slice 750.
			int start = position % 83;
			int copyCount = 83;
			int sliceIndex = (position - start) / 83 * 250;

			Log.v(logTag, "wave fetch time = [" + sliceIndex / 250 + "]");

			if (start == 0) {
				sliceInUse = EcgRecordCache.getInstance().getSlice(sliceIndex, 1);
				if (sliceInUse != null) {
					System.arraycopy(sliceInUse.ecgChanel, 0, buffer, 0, 83);
				} else {
					copyCount = 0;
				}
			} else {
				boolean firstPartIsNull = false;
				sliceInUse = EcgRecordCache.getInstance().getSlice(sliceIndex, 1);

				if (sliceInUse != null) {
					int len = 83 - start;
					System.arraycopy(sliceInUse.ecgChanel, start, buffer, 0, len);

					copyCount = len;
				} else {
					firstPartIsNull = true;
					copyCount = 0;
				}

				sliceIndex += 250; // 起始索引为此处
				sliceInUse = EcgRecordCache.getInstance().getSlice(sliceIndex, 1);

				if (sliceInUse != null) {
					// If the first slice was missing but the second exists, its share is filled
					// with 0x7fff, which drawWave treats as a gap.
					if (firstPartIsNull) {
						int length = 83 - start;
						Arrays.fill(buffer, 0, length, (short) 0x7fff);
						copyCount += length;
					}
					// If the second slice is missing, only the first part is returned, and a miss
					// on both returns 0.
					System.arraycopy(sliceInUse.ecgChanel, 0, buffer, copyCount, start);
					copyCount += start;
				}
			}

			return copyCount;
		}

		/**
		 * @param data
		 *            要绘制的单通道数据
		 * @param canvas
		 */
		@Override
		public void drawWave(int position, short[] data, Canvas canvas, boolean clearWhenRepeat) {
			// Draws single-channel samples from x slot position, joining to lastPoint and moving
			// each y to sit above the calibration baseline.
			Log.v(logTag, "drawBuffer+");
			if (null == canvas) {
				return;
			}

			// With a divisor of 1, dataMotu is a plain copy of data.
			int motuDiff = 1;
			if (lastPoint == null)
				lastPoint = waveMapper.toPoint(0, 0);

			short[] dataMotu = new short[data.length / motuDiff];
			for (int i = 0, j = 0; i < dataMotu.length;) {
				dataMotu[j] = data[i];
				i += 1;
				j += 1;

			}

			float cellSize = (float) (scale * 125 / 2.54);
			CoordinateMapper.Point2 point;
			if (clearWhenRepeat) {
                // Clear the canvas if we need to wrap the wave
                canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                float xcellSize = cellSize * 0.2f;
                for (float i = 0, count = 0; i < canvasHeight; i += xcellSize) {
                    Paint paint = (count % 5 == 0) ? majorGridPaint : minorGridPaint;

                    canvas.drawLine(0, i, canvasWidth, i, paint);
                    count++;
                }

                for (float j = 0, count = 0; j < canvasWidth; j += xcellSize, count++) {
                    Paint paint = (count % 5 == 0) ? majorGridPaint : minorGridPaint;
                    canvas.drawLine(j, 0, j, canvasHeight, paint);
                }
            }

			// The calibration baseline sits 4 cells down. The mark is 2 cells high, or 1 cell when
			// centered.
			float calibrationOffset = cellSize*4;
			float calibrationWidth=cellSize*2;
			if(centered) calibrationWidth = cellSize;


			canvas.drawRect(new Rect(0,(int)calibrationOffset,8,(int)(calibrationOffset-(int)calibrationWidth)),majorGridPaint);

			for (int i = 0; i < dataMotu.length;) {
				int ii = position + i * 1;

				point = waveMapper.toPoint(ii, dataMotu[i++]);

				// The point's distance above the canvas bottom is measured upward from the
				// baseline instead. With height 1080, mapped y 980 and cell 94.49, y becomes 277,
				// or 327 when centered, because the 100 px distance is halved.
				if(centered) 	point.y = (int)(calibrationOffset-(canvasHeight - point.y) / 2);
				else point.y = (int)(calibrationOffset-(canvasHeight - point.y));

				// A wrap from past x 300 to the left edge resets the joining point to x 0.
				if (point.x < 10 && lastPoint.x > 300) {
					lastPoint.x = 0;
				}

				// No segment is drawn to or, from the third sample on, from a 0x7fff gap marker.
				boolean skipDraw = false;
				if(0x7fff == dataMotu[i-1] ) {
					skipDraw = true;
				}

				if(i > 2) {
					if(0x7fff == dataMotu[i-1-1] ) {
						skipDraw = true;
					}
				}


				if(skipDraw == false) {
					canvas.drawLine(lastPoint.x, lastPoint.y, point.x, point.y, wavePaint);
				}

				lastPoint = point;
			}

			Log.v(logTag, "drawBuffer-");

		}

		@Override
		public Canvas lockCanvas(int position, int length, int hotArea) {
			Log.v(logTag, "fetchCanvas+");
			Canvas canvas;
			// The pixel step is tripled to match waveMapper. With scale 1.92, position 50, length
			// 12 and hotArea 50, this locks x 282 to 645.
			float scale = 3 * WaveDiagramView.this.scale;
			int startx = (position == 0) ? 0 : (int) ((position - 1) * scale);
			int endx = (int) ((length * 1 + position + hotArea) * scale);
			if (endx > surfaceView.getWidth()) {

				endx = surfaceView.getWidth();
			}
			synchronized (holder) {
				canvas = holder.lockCanvas(new Rect(startx, 0, endx, surfaceView.getHeight()));
			}
			Log.v(logTag, "fetchCanvas-");
			return canvas;
		}

		@Override
		public void releaseCanvas(Canvas canvas) {
			Log.v(logTag, "releaseCanvas+");
			synchronized (holder) {
				if (null != canvas) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
			Log.v(logTag, "releaseCanvas-");
		}

		@Override
		public int getChannelCount() {
			return 1;
		}

		@Override
		public int setChannelCount(int count) {
			return 0;
		}
	}

	/**
	 * Repaints on its own thread. It holds its own monitor for each drawing pass, and every change
	 * to position inside it is made under the outer object's monitor.
	 */
	class DrawThread extends Thread {
		private int timeInterval; // in ms

        /**
         * @param timeInterval
         *            两次绘图间隔
         */
		public DrawThread( int timeInterval ) {
			// Sets the outer running flag, which stopDrawing clears to end the loop.
			running = true;
			this.timeInterval = timeInterval;

		}

		@Override
		public void run() {
			// Pixels per sample slot: three times scale for one channel, plain scale otherwise.
			float scale = mode == 1 ? WaveDiagramView.this.scale * 3 : WaveDiagramView.this.scale;
			// 1024 shorts per channel, which holds the 600 shorts the multi-channel fetch can
			// return.
			int windowsSize = 1024 * mode;
			short[] fetchBuffer = new short[windowsSize];

			while (running) {
				// While hidden, the thread sleeps one interval and, in locked mode, advances
				// position by interval / step. With a 40 ms interval that is 3 samples for one
				// channel and 10 for three.
				if (drawing == false) {
					sleepMillis(timeInterval);
					if (scrollLocked)
						synchronized (WaveDiagramView.this) {
							position += timeInterval / getStepSize();
						}
					continue;
				}

				Log.e(logTag, "xyz DrawThread running");

				// 窗口可容纳的采样点数
				int slotsPerWindow = (int) (canvasWidth / scale);
				// A zero width means surfaceChanged has not run. The thread then ends, but
				// drawThread stays set, so startDrawing will not start another.
				if (0 == slotsPerWindow) {
					return;
				}

				synchronized (drawThread) {

					// Scrolling mode repaints the whole window from position on each pass,
					// advancing x by the frames each fetch returned.
					if (!scrollLocked) {
						drawBackground();
						int length;
						for (int i = 0; i < slotsPerWindow; i += (length / renderer.getChannelCount())) {
							length = renderer.fetchData(position + i, fetchBuffer);
							if (length == 0) {
								break;
							}

							short[] drawBuffer = new short[length];
							System.arraycopy(fetchBuffer, 0, drawBuffer, 0, length);
							Canvas canvas = renderer.lockCanvas(i, drawBuffer.length, 0);
							renderer.drawWave(i, drawBuffer, canvas, false);
							renderer.releaseCanvas(canvas);
						}

						sleepMillis(timeInterval);
					} else {
						// Live mode draws one fetched buffer in chunks and paces them against
						// startTimeMillis.
						int length;
						if (redrawPending) {
							drawBackground();
						}
						// The buffer is zeroed so values left over from a longer earlier fetch
						// cannot be drawn.
						Arrays.fill(fetchBuffer, (short) 0);
						length = renderer.fetchData(position, fetchBuffer);
						// On a fetch miss, 12 samples are skipped and the thread sleeps their
						// duration: 144 ms for one channel or 48 ms for three.
						if (length == 0) {

							// 直接运行下个时间段的数据
							synchronized (WaveDiagramView.this) {
								position += 12;
							}
							sleepMillis(12 * getStepSize());
							Log.e(logTag, "wave sec =[" + sampleToTime(position) / 1000 + "] get data failed.");
							continue;
						}

						for (int i = 0; i < length;) {
							// Replays the part of the sweep already behind position so the screen
							// is complete after a redraw.
							if (redrawPending && drawing) {
								drawBackground();
								alignToGrid();
								redrawPending = false;
							}

							// A chunk never crosses the right edge. With 333 slots and position
							// 330, step is 3, so the next chunk starts at slot 0.
							int step = slotsPerWindow - (position % slotsPerWindow );
							if (step > 12) {
								step = 12;
							}

							// The step is converted to shorts for the renderer and capped by what
							// remains in the buffer.
							step = Math.min( length - i, step * renderer.getChannelCount());

							short[] drawBuffer = new short[step];
							System.arraycopy(fetchBuffer, i, drawBuffer, 0, step);

							if (drawing) {
								// A hot area of 50 slots widens the locked strip ahead of the
								// wave. Since the clip is that strip, the clear and regrid blank
								// the area in front of the trace.
								Canvas canvas =	renderer.lockCanvas(position % slotsPerWindow, drawBuffer.length, 50);
								renderer.drawWave(position % slotsPerWindow, drawBuffer, canvas, true);
								renderer.releaseCanvas(canvas);
							}

							synchronized (WaveDiagramView.this) {
								position += step / renderer.getChannelCount();
							}

							// The chunk waits until its samples are due. A negative result
							// (falling behind) means no wait. The wait is capped at step *
							// stepSize, which is 144 ms for a 12-sample chunk.
							long wait = startTimeMillis + sampleToTime(position) - System.currentTimeMillis();
							if (wait < 0)
								wait = 0;		// 加速回放
							if( wait > step * getStepSize()) {
								wait = step * getStepSize();
							}

							sleepMillis((int) wait);
							Log.i(logTag, "wave wait time = "+wait);
							i += step;
						}
					}
				}

			}
		}

        // 绘制空白背景
		private void drawBackground() {
			if (!drawing)
				return;

			Canvas canvas = null;
			try {

				// Locks and clears the entire surface. Here scale is the outer field, so the cell
				// size matches the renderers' grid.
				canvas = holder.lockCanvas(new Rect(0, 0, surfaceView.getWidth(), surfaceView.getHeight()));
				// Clear the canvas if we need to wrap the wave

				canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
				float cellSize = (float) (scale * 125 / 2.54);
				float xcellSize = cellSize * 0.2f;
				for (float i = 0, count = 0; i < canvasHeight; i += xcellSize) {
					Paint paint = (count % 5 == 0) ? majorGridPaint : minorGridPaint;
					canvas.drawLine(0, i, canvasWidth, i, paint);
					count++;
				}

				for (float j = 0, count = 0; j < canvasWidth; j += xcellSize, count++) {
					Paint paint = (count % 5 == 0) ? majorGridPaint : minorGridPaint;
					canvas.drawLine(j, 0, j, canvasHeight, paint);
				}

				// Only the three-channel layout gets calibration bars and baselines here, drawn
				// across the full width.
				if (mode == 3) {
					float scale = WaveDiagramView.this.scale;
					int offsetY = (int) (canvasHeight * 0.3);

					CoordinateMapper.Point2 p0 = gridMapper.toPoint(0, 0);
					CoordinateMapper.Point2 p1 = gridMapper.toPoint(0, 3495);
					Rect rect = new Rect(p0.x, p0.y, (int) (p0.x + 8 * scale), p1.y);
					canvas.drawRect(rect, majorGridPaint);
					canvas.drawLine(0, rect.top, canvasWidth, rect.top, majorGridPaint);

					// 第二通道
					rect.top += offsetY;
					rect.bottom += offsetY;
					canvas.drawRect(rect, majorGridPaint);
					canvas.drawLine(0, rect.top, canvasWidth, rect.top, majorGridPaint);

					// 第三通道
					rect.top += offsetY;
					rect.bottom += offsetY;
					canvas.drawRect(rect, majorGridPaint);
					canvas.drawLine(0, rect.top, canvasWidth, rect.top, majorGridPaint);
				}
			} catch (Exception e) {
				// 画布不可用时跳过本次背景绘制
			} finally {
				// The canvas is posted only if one was obtained, including when drawing threw
				// partway.
				if (null != canvas && canvas.getWidth() > 0) {
					holder.unlockCanvasAndPost(canvas);
				}
			}

		}

		/**
		 * Redraws the current sweep from its left edge up to position, so re-enabled drawing does
		 * not leave the left part of the window blank.
		 */
		public void alignToGrid() {

			float scale = mode == 1 ? WaveDiagramView.this.scale * 3 : WaveDiagramView.this.scale;
			// 窗口可容纳的采样点数
			int slotsPerWindow = (int) (surfaceView.getWidth() / scale);
			// With 333 slots and position 700: slotInUse 34, so samples 666 to 699 are drawn at
			// slots 0 to 33.
			int slotInUse = position % slotsPerWindow;
			if (slotInUse == 0) {
				return;
			}

			// Resets the renderer's joining point (single channel) before redrawing from slot 0.
			renderer.prepare(0);

			int windowsSize = 1024 * mode;

			short[] fetchBuffer = new short[windowsSize];

			int startIndex = position - slotInUse;

			int length;
			for (int i = 0; i < slotInUse; i += ((length / renderer.getChannelCount()))) {

				length = renderer.fetchData(startIndex + i, fetchBuffer);

				if (length == 0) {
					break;
				}

				// The last chunk is trimmed so drawing stops at the current position.
				if (slotInUse - i < length) {
					length = slotInUse - i;
				}

				short[] drawBuffer = new short[length];
				System.arraycopy(fetchBuffer, 0, drawBuffer, 0, length);
				Canvas canvas = renderer.lockCanvas(i, drawBuffer.length, 0);
				renderer.drawWave(i, drawBuffer, canvas, true);
				renderer.releaseCanvas(canvas);
			}
		}
	}

	/**
	 * Has effect only while no thread exists. The thread starts with drawing off, so enableDrawing
	 * is needed before anything is painted.
	 */
	public void startDrawing(long startTime) {
		if (drawThread == null) {
			synchronized (this) {
				// Pacing targets are set 800 ms after the given start time.
				startTimeMillis = startTime + 800;
			}
			position = 0;
			drawing = false;
			drawThread = new DrawThread(40);
			drawThread.start();
		}
	}

	/**
	 * Ignored until startDrawing has run, because the thread is what applies it.
	 */
	public void setCentered(boolean centered) {
		if (drawThread == null)
			return;
		this.centered = centered;
		redrawPending = true;
	}

	/**
	 * Also requests a redraw, so the background and the current sweep are restored.
	 */
	public void enableDrawing() {
		if (drawThread == null)
			return;
		drawing = true;
		redrawPending = true;
	}

	public void disableDrawing() {
		if (drawThread == null)
			return;
		drawing = false;
	}

	/**
	 * Switches the thread to whole-window repaint mode. Gestures move position only after this.
	 */
	public void enableScrolling() {
		this.scrollLocked = false;
	}

	/**
	 * Takes an absolute time and converts its offset from startTimeMillis into a sample index,
	 * clamped at 0. It always returns 0.
	 */
	public int seekTo(long position) {
		if (drawThread == null)
			return 0;

		int ret = 0;
		long time = position - startTimeMillis;
		synchronized (this) {
			this.position = timeToSample(time);
			if (this.position < 0)
				this.position = 0;
			ret = 0;
			System.out.println("data seek to" + this.position);
		}
		return ret;
	}

	/**
	 *
	 * @param scrollPixel
	 *            要滚动的幅度
	 * @return 返回滚动的幅度, 0或负数为失败
	 */
	public int scrollBy(int scrollPixel) {
		if (drawThread == null)
			return 0;

		synchronized (this) {
			// Pixels are added directly as sample slots, and the method returns the requested
			// amount even when clamping changed it.
			position += scrollPixel;
			if (position < 0)
				position = 0;
			System.out.println("data seek to" + position);
		}

		return scrollPixel;
	}

	/**
	 * Waits at most one second for the thread. It then clears drawThread so startDrawing can start
	 * a new one. If interrupted, the old thread reference is kept.
	 */
	public void stopDrawing() {
		try {
			if (null != drawThread) {
				running = false;
				drawThread.join(1000);
				drawThread = null;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public WaveRenderer getRenderer() {
		return renderer;
	}

	public Paint getMajorGridPaint() {
		return majorGridPaint;
	}

	public Paint getMinorGridPaint() {
		return minorGridPaint;
	}

	public int getGridCellSize() {
		return (int) (scale * 125 / 2.54); // 定位为单个格的大小
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		System.out.print("Gesture onSingleTapUp ");
		return false;
	}

	/**
	 * distanceX is positive when the finger moves left, which moves position forward. Only the
	 * three-channel layout responds.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		System.out.println("Gesture onScroll distance x=" + distanceX);
		if (scrollLocked)
			return false;
		if (mode == 3) {
			scrollBy((int) distanceX);
		}

		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	/**
	 * Returns false while scrolling is locked; otherwise the default handling applies.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (scrollLocked)
			return false;

		System.out.println("Gesture onFling called");

		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		System.out.println("Gesture onDown called");
		return super.onDown(e);
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return super.onSingleTapConfirmed(e);
	}

	/**
	 * One channel runs at 83 samples per second, 12 ms apart; for example, 2500 ms gives 2 * 83 +
	 * 500 / 12 = 207. Three channels use 4 ms per sample, and any other mode returns 0.
	 */
	private int timeToSample(long millis) {
		if (mode == 1) {
			return (int) (millis/1000*83+millis%1000/getStepSize());
		}

		else if (mode == 3) {
			return (int) (millis / getStepSize());
		} else {
			return 0;
		}
	}

	/**
	 * This is the inverse of timeToSample, losing the sub-step remainder. For example, 207 gives 2
	 * * 1000 + 41 * 12 = 2492 ms.
	 */
	private int sampleToTime(int position) {
		if (mode == 1) {
			return (position/83) * 1000 +(position%83) * getStepSize();
		}

		else {
			return getStepSize() * position;
		}
	}

	/**
	 * Milliseconds per sample: 12 for one channel, 4 otherwise.
	 */
	private int getStepSize() {
		return mode == 1 ? 12 : 4;
	}

    /**
     * 定时器
     * @param millis
     */
	private void sleepMillis(int millis) {
		// Any exception, including an interruption, is printed and swallowed, so the loop keeps
		// running until running is cleared.
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

}
