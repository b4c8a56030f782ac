/*
 * Draws a framing mask over the camera preview. It fills everything outside a centred rectangle
 * three units wide by four tall, then draws corner marks on the right edge and dashed lines along
 * the top and bottom edges. Margins and mark sizes are converted from dp to pixels once in init.
 * onDraw recomputes the rectangle from the current view size on every draw and reuses one Paint
 * and one Path.
 */
package com.sellarel.libEdgeDetection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class MirrorscopeView extends View {
    private Paint paint;
    private int color = Color.parseColor("");
    private Path path;
    private int margin; //左右的间距
    private int cornerLength = 0; //角标的长度
    private int lineWidth = 0; //角标的线宽
    private int innerOffset;

    public MirrorscopeView(Context context) {
        super(context);
        init(context);
    }

    public MirrorscopeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public MirrorscopeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    //初始化设置相关参数
    private void init(Context context) {
        //初始化画笔
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        //初始化相关的边距和角标大小
        margin = (int) dpToPx(context, 25);
        cornerLength = (int) dpToPx(context, 20);
        lineWidth = (int) dpToPx(context, 3);
        innerOffset = (int) dpToPx(context, 14);
    }


    /**
     * Returns −1 for a null context; otherwise it scales by display density. For example, 25 dp at
     * density 3.0 gives 75 px.
     */
    public static float dpToPx(Context context, float dp) {
        if (context == null) {
            return -1;
        }
        return dp * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //获取当前画布长宽
        int width = getWidth();
        int height = getHeight();

        //备份线宽
        float strokeWidth = paint.getStrokeWidth();

        //计算布局参数,左右边距为 25dp，根据宽度来得到相应的留白上下边距
        int topMargin = (height - (int) ((width - margin * 2) * 4f / 3f)) / 2;
        //得到4:3图片展示的居中矩形框区域
        int left = margin;
        int top = topMargin;
        int right = width - margin;
        int bottom = height - topMargin;

        //填充矩形框外部区域
        paint.setColor(color);
        paint.setPathEffect(null);
        // The four filled bands cover the area outside the box. The top band spans the full width,
        // the right band runs from the box top to the view bottom, the bottom band runs left of
        // the box's right edge, and the left band lies between them.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        //上部填充
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width, top);
        path.lineTo(0, top);
        path.close();
        canvas.drawPath(path, paint);

        //右边填充
        path.reset();
        path.moveTo(right, top);
        path.lineTo(width, top);
        path.lineTo(width, height);
        path.lineTo(right, height);
        path.lineTo(right, top);
        path.close();
        canvas.drawPath(path, paint);

        //下部填充
        path.reset();
        path.moveTo(right, bottom);
        path.lineTo(right, height);
        path.lineTo(0, height);
        path.lineTo(0, bottom);
        path.lineTo(right, bottom);
        path.close();
        canvas.drawPath(path, paint);

        //左边填充
        path.reset();
        path.moveTo(0, top);
        path.lineTo(left, top);
        path.lineTo(left, bottom);
        path.lineTo(0, bottom);
        path.lineTo(0, top);
        path.close();
        canvas.drawPath(path, paint);

        //右上角和右下角的角标
        int x1 = right -  cornerLength;
        int y1 = cornerLength;

        // The corner marks are filled rectangles drawn just outside the box edges, lineWidth thick
        // and cornerLength long.
        paint.setStrokeWidth(lineWidth);
        paint.setColor(Color.parseColor(""));
        //右上角横线
        canvas.drawRect(x1, top - lineWidth, right + lineWidth, top, paint);
        //右上角竖线
        canvas.drawRect(right, top, right + lineWidth, top + cornerLength, paint);
        //右下角竖线
        canvas.drawRect(right, bottom - cornerLength, right + lineWidth, bottom + lineWidth, paint);
        //右下角横线
        canvas.drawRect(right - cornerLength, bottom, right + lineWidth, bottom + lineWidth, paint);

        //绘制上下两条虚线
        paint.setColor(Color.parseColor(""));
        // gap keeps the dashes clear of the corners by three mark lengths on each side. The
        // remaining span is split into 8 segments, and each dash fills the segment minus a third
        // of it. Example: a box 930 wide with cornerLength 60 gives gap 180, segment 570 / 8 = 71,
        // and dash 71 − 23 = 48.
        int gap = cornerLength * 3;
        int mw = (right - left - 2 * gap) / 8; //每段虚线的间距
        //上边线框
        for (int i = 0; i < 8; i++) {
            canvas.drawLine(left + gap + i * mw, top, left + gap + (i + 1) * mw - mw / 3, top, paint);
        }
        //下线框
        for (int i = 0; i < 8; i++) {
            canvas.drawLine(left + gap + i * mw, bottom, left + gap + (i + 1) * mw - mw / 3, bottom, paint);
        }

        //恢复原有线宽设置，防止影响后面操作
        paint.setStrokeWidth(strokeWidth);
    }


}
