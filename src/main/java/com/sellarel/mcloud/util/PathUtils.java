package com.sellarel.mcloud.util;

/**
 * Parts of file paths.
 */
public class PathUtils {

    /**
     * The file's own name: what follows the last '/' of the path ("a/b/c.jpg" gives "c.jpg").
     */
    public static String toFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
