package com.sellarel.framework.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Files and streams.
 */
public final class IoUtil {

    private IoUtil() {
    }

    /**
     * Closes the stream, if any, ignoring a failure to close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with a stream that won't close
            }
        }
    }

    /**
     * Deletes the file at the path; false when it could not be deleted.
     */
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
