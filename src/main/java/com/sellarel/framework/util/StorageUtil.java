package com.sellarel.framework.util;

import android.os.Environment;

/**
 * The external storage.
 */
public final class StorageUtil {

    private StorageUtil() {
    }

    /**
     * The external storage is mounted, readable and writable.
     */
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The root of the external storage.
     */
    public static String getStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
