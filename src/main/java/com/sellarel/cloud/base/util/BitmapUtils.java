package com.sellarel.cloud.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.View;

import java.io.ByteArrayOutputStream;

/** Pictures for sharing: a view drawn to a bitmap, a bitmap made small enough to send. */
public class BitmapUtils {

	/** The view as it is drawn now (at least 1x1 pixels). */
	public static Bitmap captureView(View view) {
		int width = Math.max(1, view.getWidth());
		int height = Math.max(1, view.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * The bitmap as JPEG bytes of at most maxKb kilobytes (the quality is lowered step by step down
	 * to 10); the bitmap is recycled afterwards when recycle is set.
	 */
	public static byte[] compressBitmap(Bitmap bitmap, boolean recycle, float maxKb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > maxKb * 1024 && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		if (recycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}

	public static int dpToPx(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
