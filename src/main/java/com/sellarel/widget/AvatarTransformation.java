/*
 * Cuts a bitmap to a circle through Glide's circleCrop. equals, hashCode and updateDiskCacheKey
 * all depend only on a fixed ID, so every instance counts as the same transformation. Glide's
 * memory and disk caches can therefore reuse a result whichever instance produced it.
 */
package com.sellarel.widget;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/** Glide transformation of an avatar: the picture cut to a circle. */
public class AvatarTransformation extends BitmapTransformation {

    private static final String ID = "com.sellarel.widget.AvatarTransformation";

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AvatarTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The ID's bytes enter the disk-cache key. Changing ID makes earlier cached circles
        // unreachable.
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
    }
}
