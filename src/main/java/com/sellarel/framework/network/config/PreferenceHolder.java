/*
 * Holds one process-wide SharedPreferences, the app's default preferences, set by init; the field
 * is static, so getPreferences returns null until init has run with a Context.
 */
package com.sellarel.framework.network.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 保存一些标志性信息
 */

public final class PreferenceHolder {
    public final static PreferenceHolder INSTANCE = new PreferenceHolder();

    private static SharedPreferences preferences;

    private PreferenceHolder() {
    }

    public final void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public final SharedPreferences getPreferences() {
        return preferences;
    }
}
