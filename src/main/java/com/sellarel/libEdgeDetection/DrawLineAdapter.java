/*
 * Transparent overlay surface that sits above the camera preview and outlines the four detected
 * document corners. surfaceChanged records the surface size, and drawCorners maps preview-frame
 * coordinates onto it. Until a size has arrived, surfaceWidth stays 0 and drawCorners does
 * nothing.
 */
package com.sellarel.libEdgeDetection;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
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
        // A transparent format, together with being ordered above other surfaces, lets the camera
        // preview show through everywhere except the drawn outline.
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

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void releaseSurface(){
        // The capture activity also calls this just before taking a picture, not only when the
        // surface is destroyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            getHolder().getSurface().release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    /**
     * Draws the outline of the four corners found in a preview frame of the given size; the
     * preview is shown turned a quarter clockwise.
     */
    public void drawCorners(int[] corners, int frameWidth, int frameHeight) {
        // corners holds four x,y pairs in preview-frame pixels, so at least 8 values are needed.
        if (surfaceWidth == 0 || corners == null || corners.length < 8) {
            return;
        }
        // After the quarter turn, frame width runs along the screen's height. That is why scaleX
        // divides by frameHeight and scaleY divides by frameWidth.
        float scaleX = surfaceWidth * 1f / frameHeight;
        float scaleY = surfaceHeight * 1f / frameWidth;
        Path path = new Path();
        for (int i = 0; i < 4; i++) {
            // Example: a 1280x720 frame on a 1080x1920 surface gives scaleX = scaleY = 1.5, so
            // corner (100, 200) is drawn at x = (720 − 200) × 1.5 = 780 and y = 100 × 1.5 = 150.
            float x = (frameHeight - corners[2 * i + 1]) * scaleX;
            float y = corners[2 * i] * scaleY;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
        // lockCanvas can return null when the surface is not ready, and that frame is then
        // skipped.
        Canvas surfaceCanvas = holder.lockCanvas();
        if (surfaceCanvas == null) {
            return;
        }
        // Clearing to transparent first removes the previous outline, so only the latest one stays
        // visible.
        surfaceCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        surfaceCanvas.drawPath(path, paint);
        holder.unlockCanvasAndPost(surfaceCanvas);
    }
}
