package com.sellarel.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Pictures of the app's resources, e.g. the thumbnails that shares carry.
 */
public final class BitmapHelper {

    private BitmapHelper() {
    }

    /**
     * The drawable as a picture (a bitmap resource, or any drawable drawn at its own size).
     */
    public static Bitmap loadBitmap(Context context, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap != null) {
            return bitmap;
        }
        Drawable drawable = context.getResources().getDrawable(resId);
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The drawable as JPEG bytes of at most maxKb kilobytes, the picture shrunk until they fit.
     */
    public static byte[] loadBitmap(Context context, int resId, float maxKb) {
        Bitmap bitmap = loadBitmap(context, resId);
        int limit = (int) (maxKb * 1024);
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            if (out.size() <= limit || bitmap.getWidth() <= 8 || bitmap.getHeight() <= 8) {
                return out.toByteArray();
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 3 / 4, bitmap.getHeight() * 3 / 4, true);
        }
    }
}
