/*
 * Gives the app's external data directory and byte-order swaps that convert numbers to
 * little-endian for RandomAccessFile's big-endian writes.
 */
package com.taltavel.lmtpdecorder.help;

import android.os.Environment;

import java.io.File;

public class StorageUtils {
    public static File getDataDirectory() {
        // Creates ".../taltavel/data" under external storage on first use.
        File dir = new File(Environment.getExternalStorageDirectory() + "/taltavel/data");
        if (!dir.exists())
            dir.mkdirs();

        return dir;
    }

    public static int swapInt(int i) {
        // Reverses the four bytes, for example 0x12345678 becomes 0x78563412.
        return (i & 0xFF) << 24 | ((i >> 8 ) & 0xFF) << 16 | ((i >> 16) & 0xFF) << 8 | ((i >> 24) & 0xFF);
    }

    public static short swapShort(short s) {
        // Swaps the two bytes, for example 16 (0x0010) becomes 0x1000.
        return (short)((s & 0xFF) << 8 | ((s >> 8) & 0xFF));
    }
}
