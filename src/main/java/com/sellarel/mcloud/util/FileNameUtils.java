/*
 * Builds file names as type-id-uid.ext, or source-type-id-uid.ext, where the uid from
 * MeasureUidUtil.createUid keeps files with the same id apart.
 */
package com.sellarel.mcloud.util;

public class FileNameUtils {

    public static String buildFileName(int id, String type, String ext) {
        return type + "-" + id + "-" + MeasureUidUtil.createUid() + "." + ext;
    }

    public static String buildFileName(int id, String source, String type, String ext) {
        return source + "-" + type + "-" + id + "-" + MeasureUidUtil.createUid() + "." + ext;
    }

}
