/*
 * Looks up resource ids by name and type in the app's own package, through
 * Resources.getIdentifier. A name that is not found gives 0, not an exception.
 */
package com.sellarel.framework.util;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package (0 when there is none).
 */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    /**
     * For example, name "app_name" with type "string" gives the id of the app_name string, or 0 if
     * the package has no such string.
     */
    private static int find(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return find(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return find(context, name, "drawable");
    }

    public static int getLayoutId(Context context, String name) {
        return find(context, name, "layout");
    }

    /**
     * The id of a view.
     */
    public static int getId(Context context, String name) {
        return find(context, name, "id");
    }

    /**
     * Like getViewId and getIdentifier, gives the same result as getId.
     */
    public static int getIdId(Context context, String name) {
        return getId(context, name);
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name);
    }

    public static int getIdentifier(Context context, String name) {
        return getId(context, name);
    }
}
