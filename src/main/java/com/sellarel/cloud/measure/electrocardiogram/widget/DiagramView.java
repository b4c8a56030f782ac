/*
 * Draws a fixed-size ECG chart page with a grid of minor and major lines, time-of-day labels and
 * the waveform taken from a WaveRenderer. setData supplies the renderer, the start time, the grid
 * paints and the scale, and triggers a redraw. Until setData is called, onDraw draws nothing. The
 * physical size comes from pixelsPerCm, which each constructor computes once from the Activity's
 * display density.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.sellarel.cloud.measure.electrocardiogram.cache.EcgRecordCache;
import com.sellarel.cloud.measure.electrocardiogram.graph.TimeUtil;

public class DiagramView extends View {

    private Paint gridPaint;
    private Paint minorGridPaint;
    private Paint textPaint;

    /**
     * 每厘米对应的像素数
     */
    private float pixelsPerCm = 1.0f;

    /**
     * Height and width in centimetres. The constructors multiply them by pixelsPerCm to get the
     * pixel size.
     */
    private final int baseHeight = 6;
    private final float baseWidth = 77.6f;
    private final int height;
    private final int width;

    private WaveDiagramView.WaveRenderer dataSource = null;
    private long sampleIndex;
    private int scale;


    public DiagramView(Context context) {
        super(context);
        // computePixelsPerCm must run before height and width are derived, since both are final
        // and computed from it.
        computePixelsPerCm();
        initPaints();
        height = (int) (baseHeight * pixelsPerCm);
        width = (int) (baseWidth * pixelsPerCm);
    }

    public DiagramView(Context context, AttributeSet attr) {
        super(context, attr);
        computePixelsPerCm();
        initPaints();
        height = (int) (baseHeight * pixelsPerCm);
        width = (int) (baseWidth * pixelsPerCm);
    }

    private void initPaints() {
        textPaint = new Paint();
        textPaint.setColor(Color.DKGRAY);
        textPaint.setStrokeWidth(1f);
        textPaint.setTextSize(12);
    }

    private void computePixelsPerCm() {
        Context context = getContext();
        // Without an Activity, no display metrics are read and a fixed value is used instead.
        if (!(context instanceof Activity)) {
            pixelsPerCm = 94.48819f;
            return;
        }

        Activity activity = (Activity) context;
        final DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        // density*160 gives dots per inch, and dividing by 2.54 gives dots per centimetre. For
        // example, density 2 gives about 125.98, making the view about 9776 px wide and 755 px
        // tall.
        pixelsPerCm = metrics.density * 160f / 2.54f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is forced to the computed pixel width, while height still follows the parent's
        // spec.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    public void setData(WaveDiagramView.WaveRenderer dataSouerce, long time, Paint gridPaint, Paint minorGridPaint, int scale) {
        this.dataSource = dataSouerce;
        // Dividing by 4 turns time into a sample index, and onDraw divides that by 250 for whole
        // seconds. For example, time 10000 gives sample 2500 and second 10.
        this.sampleIndex = time / 4;
        this.gridPaint = gridPaint;
        this.minorGridPaint = minorGridPaint;
        this.scale = scale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dataSource == null) {
            return;
        }
        short[] toDraw = new short[3072];
        // Grid lines are 0.2*scale pixels apart, and every fifth line uses the major gridPaint.
        float miniPixel = 0.2f * scale;
        int index = (int) sampleIndex;

        for (float h = 0, count = 0; h < height; h += miniPixel, count++) {
            canvas.drawLine(0, h, width, h, count % 5 == 0 ? gridPaint : minorGridPaint);
        }

        for (float w = 0, count = 0; w < width; w += miniPixel, count++) {
            canvas.drawLine(w, 0, w, height, count % 5 == 0 ? gridPaint : minorGridPaint);
        }

        // Draws 32 labels at x = 5*scale*i. Each label is recordStartTime plus the label's second,
        // in milliseconds.
        for (int i = 0; i <= 31; i++) {
            int second = (int) (sampleIndex / 250 + i);
            canvas.drawText(TimeUtil.formatTimeOfDay(EcgRecordCache.recordStartTime + second * 1000), 5 * scale * i, 100f, textPaint);
        }

        // Fetches chunks of up to 3072 values starting at index, trims each to the returned length
        // and draws it at x offset drawed. Dividing len by the channel count gives the per-channel
        // step. The loop ends on an empty fetch or once drawed passes 7500.
        for (int drawed = 0; drawed <= 7500; ) {
            int len = dataSource.fetchData(index, toDraw);
            if (len == 0) {
                break;
            }
            short[] toDraw1 = new short[len];
            System.arraycopy(toDraw, 0, toDraw1, 0, len);
            dataSource.drawWave(drawed, toDraw1, canvas, false);
            
            int delt = len / dataSource.getChannelCount();
            index += delt;
            Log.v("DiagramView", "drawed =" + drawed + "total_len= " + width);
            drawed += delt;
        }
    }
}
