/*
 * Draws a live ECG trace on a translucent SurfaceView from its own thread. surfaceCreated starts a
 * thread that runs a Looper and publishes the static drawHandler, and other code posts EcgWave
 * messages to it. Each message drops every tenth sample, divides the rest by 20 into
 * currentBuffer, and moves them into the newer half of the 450-point historyBuffer. The handler
 * then advances brushPos across 225 steps and redraws a narrow strip ahead of the pen every 4
 * steps. surfaceChanged sets the scales and allocates the real buffers, so it must run before any
 * message is handled. running is volatile, but the other fields shared with the draw thread are
 * not.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sellarel.mcloud.background.ecg.data.EcgWave;

public class EcgCanvas extends SurfaceView implements SurfaceHolder.Callback,
        Runnable {
    /**
     * Locked during each refresh so the draw thread updates the surface one strip at a time.
     */
    private SurfaceHolder holder;
    /**
     * Compared in surfaceDestroyed to decide whether the static handler's looper belongs to this
     * view.
     */
    private Thread drawThread;

    private float plotWidth = 240;// 初始化绘制范围，在 surfaceChanged 中按实际尺寸调整
    private float plotHeight = 432;// 初始化绘制范围，在 surfaceChanged 中按实际尺寸调整

    private volatile boolean running = false;// 线程运行标志

    /**
     * Static, so every instance shares it and the most recently started draw thread's handler
     * wins. It is null until run has prepared its looper.
     */
    public static volatile Handler drawHandler;

    private static final int ADC_DASHBOARD_VALUE = 5242;// 10484/2

    private int overLimitCount;// 超过 ADC_DASHBOARD_VALUE 的点数
    /**
     * getScaleFactor maps 0, 1 and 2 to 1, 0.5 and 0.25, and any other value to 1.
     */
    private int zoomLevel;// 缩放比例

    /**
     * The one-element placeholders must be replaced by surfaceChanged before data arrives, because
     * each message writes up to 225 values.
     */
    private float[] currentBuffer = {38.0F};// 屏幕填充范围缓存
    private float[] historyBuffer = {38.0F};// 屏幕填充范围缓存

    /**
     * Counts pen steps since the last message, and onDraw reads the 8 history points that end at
     * this index.
     */
    private int fillIndex = 0;
    /**
     * Runs from 0 to 449 and wraps back to 0.
     */
    private int brushPos = 0;// 绘图笔位置

    private Paint wavePaint = new Paint();
    private Paint majorGridPaint = new Paint();
    private Paint cursorPaint = new Paint();

    /**
     * These timestamps feed only the log line in onDraw.
     */
    private long drawStartTime = 0;
    private long drawEndTime = 0;
    private long lastDrawTime = 0;

    public EcgCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHolder();
        // Combined with the translucent format, the surface is drawn above the window contents.
        setZOrderOnTop(true);
    }

    private void initHolder() {
        holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * Pixels per history point horizontally; 450 points span the full width.
     */
    private float xStep;
    private float yScale;

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int format, int width,
                               int height) {

        plotHeight = height;// 初始化绘制范围，需要经过后期调整
        plotWidth = width;// 初始化绘制范围，需要经过后期调整，
        // For a 1080 × 1920 surface, xStep is 2.4 and yScale is 6.4.
        xStep = plotWidth * 1.0f / 450;
        yScale = plotHeight / 300;
        // Integer division happens before widening to double, so a width of 1080 gives 1 and
        // anything under 720 gives 0. Android treats a stroke width of 0 as a hairline.
        widthScale = width / 720;
        heightScale = height / 1280;
        // The trace starts at the vertical centre, which matches the zero line used in onDraw.
        lastY = height / 2;

        /*********************************
         * 画笔属性描述
         **********************************/
        // 设置画笔过程
        wavePaint.setStrokeWidth((float) widthScale * 1);
        wavePaint.setAntiAlias(true);
        wavePaint.setColor(0xFF78C8FF);
        wavePaint.setStyle(Style.STROKE);
        wavePaint.setStrokeCap(Cap.ROUND);

        // 画笔属性
        majorGridPaint.setStrokeWidth((float) widthScale * 2);
        majorGridPaint.setAntiAlias(true);
        majorGridPaint.setColor(0xFFE8E8E8);
        majorGridPaint.setStyle(Style.STROKE);
        majorGridPaint.setStrokeCap(Cap.ROUND);

        // 画笔属性
        cursorPaint.setStrokeWidth((float) widthScale * 5);
        cursorPaint.setAntiAlias(true);
        cursorPaint.setColor(0xFF3EDADA);
        cursorPaint.setStyle(Style.STROKE);
        cursorPaint.setStrokeCap(Cap.ROUND);
        // The solid blur of radius 8 gives the cursor dot a glow around its stroke.
        BlurMaskFilter blurFilter = new BlurMaskFilter(8, Blur.SOLID);
        cursorPaint.setMaskFilter(blurFilter);

        // 重新分配缓存
        currentBuffer = new float[225];// 屏幕填充范围缓存
        historyBuffer = new float[450];// 屏幕填充范围缓存

    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        // Set before the thread starts, because the handler loop checks it on every step.
        running = true;
        drawThread = new Thread(EcgCanvas.this);
        drawThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        running = false;
        Handler handler = drawHandler;
        // Only quits when the shared handler's looper runs on this view's thread, so a looper
        // owned by another instance is left alone.
        if (handler != null && handler.getLooper().getThread() == drawThread) {
            handler.getLooper().quit();
        }
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    @Override
    public void run() {

        // Gives this thread a message queue, so the Handler below binds to it rather than to the
        // UI thread.
        Looper.prepare();

        drawHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);

                EcgWave ecgWave = (EcgWave) msg.obj;
                short[] buffer = ecgWave.ecgData;
                int bufferLength = buffer.length;
                int bufferStart = 0;

                // The over-limit counter restarts whenever the wave's timestamp is a multiple of
                // 5.
                if (ecgWave.timeStamp % 5 == 0) {
                    // 只记录5s内带有超增益的点数
                    overLimitCount = 0;
                }

                // Indexes 0, 10, 20 and so on are dropped. Each kept sample is integer-divided by
                // 20, so 1000 and 1019 both become 50.
                for (int index = 0; index < bufferLength; index++) {
                    if (buffer[index] > ADC_DASHBOARD_VALUE) {
                        overLimitCount++;
                    }
                    if (index % 10 != 0) {// 丢点，将数据长度降低为原来的90%
                        currentBuffer[bufferStart] = buffer[index] / 20;
                        bufferStart++;
                    }
                }
                // 历史缓存前移，后半部分填入当前数据
                System.arraycopy(historyBuffer, 225, historyBuffer, 0,
                        225);
                // The older half has just been shifted to the front, and the new 225 points fill
                // indexes 225 to 449, which are the ones onDraw reads.
                System.arraycopy(currentBuffer, 0, historyBuffer, 225,
                        225);
                // Restarting at 0 means onDraw begins with the start of the new batch.
                fillIndex = 0;

                long start = System.currentTimeMillis();
                int i = 0;
                // Steps the pen 225 times with no delay, so the pace depends only on refresh cost.
                // Clearing running stops the loop early when the surface is destroyed.
                while (running && i < (225)) {
                    if (frameCounter == 4) {// 每走4格，强制刷新画布
                        frameCounter = 0;// 重置为0
                        synchronized (holder) {
                            refreshCanvas();
                        }
                    }

                    i++;
                    brushPos++;
                    fillIndex++;
                    frameCounter++;

                    // Wrapping at 450 makes the pen restart from the left edge.
                    if (brushPos >= 450) {// 每走满450个点后，刻度从新回到原位进行绘制
                        brushPos = 0;
                    }
                }

                long handler_end = System.currentTimeMillis();
                Log.v("EcgCanvas", "handler draw cost = " + (handler_end - start)
                        + "brush = " + brushPos);
            }
        };
        Looper.loop();
    }

    /**
     * Locks only the strip from brushPos + 2 to brushPos + 8 points, so brushPos 100 with xStep
     * 2.4 covers x 244 to 259. The strip is 600 × yScale tall, which is twice plotHeight. If the
     * canvas is null, the frame is skipped.
     */
    public void refreshCanvas() {

        long start = System.currentTimeMillis();

        Rect dirtyArea = new Rect((int) ((brushPos + 2) * xStep + offsetX), 0, (int) ((brushPos + 8)
                * xStep + offsetX), (int) (600 * yScale));

        Canvas canvas = holder.lockCanvas(dirtyArea);
        if (canvas == null)

            return;

        // Mode.CLEAR makes the strip transparent whatever colour is passed.
        canvas.drawColor(0xFFD9EEFF, Mode.CLEAR);
        drawGrid(canvas);
        // View.draw calls onDraw, which adds the latest wave segment over the grid.
        draw(canvas);
        holder.unlockCanvasAndPost(canvas);

        long refreshEnd = System.currentTimeMillis();
        Log.v("EcgCanvas", "refresh cost = " + (refreshEnd - start));
    }

    /**
     * Stays 0, which is fully transparent, until setLineColor is called.
     */
    private int lineColor;
    private float offsetX = 0;// 网格绘图offset

    public void setLineColor(int color) {
        this.lineColor = color;
        // 0xFF444444 is replaced with the same blue used for the wave paint.
        if (color == 0xFF444444) {// 满增益
            this.lineColor = 0xFF78C8FF;
        }
    }

    private int frameCounter = 0;// 采样周期内重绘计数（1:4）

    /**
     * Spacing is 4% of plotHeight, and 25 steps reach exactly plotHeight, so 1920 px gives 76.8 px
     * cells. Every fifth line uses the major paint. This method changes wavePaint's colour and
     * stroke, and onDraw sets them back afterwards.
     */
    private void drawGrid(Canvas canvas) {

        float beginCm = plotHeight * 0.04f;// 网格间距
        float endCm = 25 * beginCm;// 网格终止尺寸

        // 画笔属性描述
        wavePaint.setColor(0xFFEEEEEE);
        wavePaint.setStrokeWidth((float) widthScale / 1);

        int count = 0;
        for (float cmY = 0; cmY <= endCm; cmY += beginCm) {
            canvas.drawLine(0, cmY, plotWidth, cmY, (count % 5 == 0) ? majorGridPaint
                    : wavePaint);
            count += 1;
        }

        count = 0;
        for (float cmY = 0; cmY < plotWidth; cmY += beginCm) {
            canvas.drawLine(cmY, 0, cmY, endCm, (count % 5 == 0) ? majorGridPaint
                    : wavePaint);
            count += 1;
        }
    }

    private float lastX = 0;// 上一个点在画布上的x坐标
    private float lastY = 0;// 上一个点在画布上的y坐标

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        wavePaint.setColor(lineColor);
        wavePaint.setStrokeWidth(3f);
        wavePaint.setAntiAlias(true);

        drawStartTime = System.currentTimeMillis();

        // The path starts at the last drawn point, so each 8-point chunk joins the previous one.
        Path wavePath = new Path() ;
        int start = brushPos ;
        int bufferFillEnd = fillIndex ;
        wavePath.moveTo(lastX, lastY);

        // 为提高绘图效率，每次最多绘制8个点
        int offset = 8 ;

        // 每次处理 8个点
        int i = start ;
        // j ranges over the 8 points before fillIndex. With fillIndex below 8, j is negative, but
        // j + 225 stays within the array.
        int j = bufferFillEnd - offset ;
        while(i < start + offset && j < bufferFillEnd){
            float ratio = getScaleFactor();
            // Subtracting from the centre makes positive values go up; with plotHeight 1920, value
            // 50 and ratio 0.5, y = 960 − 25 = 935.
            float valueY = ((plotHeight / 2) - ratio * (historyBuffer[j + 225]));
            wavePath.lineTo(offsetX + i * xStep , valueY);
            lastX = offsetX + i * xStep ;
            lastY = valueY ;

            i ++ ;
            j ++ ;
        }
        canvas.drawPath(wavePath,wavePaint);
        // The glowing cursor marks the newest point.
        canvas.drawPoint(lastX,lastY,cursorPaint);

        drawEndTime = System.currentTimeMillis();

        Log.v("EcgCanvas", "draw cost = " + (drawEndTime - drawStartTime) + ", gap =" + (drawStartTime - lastDrawTime) +"width ="+ xStep);

        lastDrawTime = drawStartTime;

    }

    private double widthScale;// 笔画放缩比例
    private double heightScale;// 笔画放缩比例

    /**
     * 根据放缩比例 匹配图像缩放比例
     *
     * @return ratio 缩放比例
     */
    private float getScaleFactor() {
        float ratio = 1;
        switch (zoomLevel) {
            case 0:
                ratio = 1F;
                break;
            case 1:
                ratio = 0.5F;
                break;
            case 2:
                ratio = 0.25F;
                break;
        }
        return ratio;
    }

}
