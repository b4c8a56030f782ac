package com.sellarel.libEdgeDetection;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 置于顶层的透明 SurfaceView
 */
public class DrawLineAdapter extends SurfaceView implements SurfaceHolder.Callback {
    protected SurfaceHolder holder = null;
    private int surfaceWidth;
    private int surfaceHeight;
    private Canvas canvas;
    private Bitmap bitmap;

    public DrawLineAdapter(Context context, AttributeSet atr) {
        super(context, atr);
        holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSPARENT);
        setZOrderOnTop(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        bitmap = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ALPHA_8);
        canvas = new Canvas(bitmap);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseSurface();
    }

    @TargetApi(14)
    public void releaseSurface(){
        if (Build.VERSION.SDK_INT >= 14)
            getHolder().getSurface().release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }
}
