package com.sellarel.mcloud.util;

/**
 * Names of the files uploaded to the file server.
 */
public final class FileUploadNames {

    private FileUploadNames() {
    }

    /**
     * The extension of the path without its dot, or "" when it has none.
     */
    public static String fileSuffix(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot + 1) : "";
    }

    /**
     * "tag-record-size.suffix": what the file belongs to, its record's server id and its size.
     */
    public static String buildUploadName(String tag, Long recordId, long size, String suffix) {
        return tag + "-" + recordId + "-" + size + (suffix == null || suffix.isEmpty() ? "" : "." + suffix);
    }
}
