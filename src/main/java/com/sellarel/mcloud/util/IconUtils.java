package com.sellarel.mcloud.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/**
 * Addresses of the app's own drawables, for views that load pictures by address.
 */
public class IconUtils {

    /**
     * The android.resource:// address of a drawable of this app.
     */
    public static Uri getIconPath(Context context, int drawableId) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName())
                .appendPath(String.valueOf(drawableId))
                .build();
    }
}
