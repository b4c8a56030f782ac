/*
 * Stores and reads string and int values in one private SharedPreferences file whose name, the
 * static PREFERENCE_NAME, is looked up again on every call.
 */
package com.sellarel.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {


    /**
     * Public and mutable; changing it sends every later read and write to a different preferences
     * file.
     */
    public static String PREFERENCE_NAME = "mcloud_preference";//外部传进来

    public static boolean saveString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        // commit writes synchronously and returns whether the write succeeded.
        return edit.commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getString(key, defValue);
    }

    public static boolean saveInt(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key, value);

        return edit.commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        // defValue is returned only when the key is absent.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(key,
                defValue);
    }
}
