/*
 * Rounds the corners of a picture Glide loads, with a radius fixed in pixels when the transform is
 * built. equals, hashCode and the disk-cache key all depend on the radius, so Glide keeps results
 * of different radii apart and reuses those of equal ones.
 */
package com.sellarel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/** Glide transformation: the picture with rounded corners (4 dp unless given). */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "com.sellarel.widget.GlideRoundTransform";

    private final int radius;

    public GlideRoundTransform(Context context) {
        this(context, 4);
    }

    public GlideRoundTransform(Context context, int radiusDp) {
        // From dp to pixels: 4 dp at density 2 gives 8.
        this.radius = Math.round(context.getResources().getDisplayMetrics().density * radiusDp);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Rounds the bitmap as given; outWidth and outHeight are not used.
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
        // Four big-endian bytes of the radius follow the class id in the key, so two radii never
        // yield the same key.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }
}
