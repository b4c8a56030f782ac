/*
 * Stand-in for the audiorecorder library (com.buihha.audiorecorder, an MP3 recorder over native
 * LAME; not served by any registry): where recordings are kept.
 */
package com.buihha.audiorecorder;

import android.os.Environment;

public final class StorageUtil {

    private StorageUtil() {
    }

    /** The external storage root when mounted, else the data directory. */
    public static String getStoragePath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return Environment.getDataDirectory().getAbsolutePath();
    }
}
