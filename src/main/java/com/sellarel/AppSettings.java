/*
 * Keeps app-wide flags in the default shared preferences. The singleton holds no data, so each
 * call reads or writes the preferences through the Application instance.
 */
package com.sellarel;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's own settings, the same for every account.
 */
public class AppSettings {

    private static final String KEY_WELCOME_STATE = "welcome_state";
    /** The welcome pages have been shown. */
    public static final int WELCOME_SHOWN = 1;

    private static AppSettings instance;

    private AppSettings() {
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(CloudApplication.getInstance());
    }

    public boolean shouldShowWelcome() {
        // Any stored value other than WELCOME_SHOWN, including the default 0 when nothing was
        // saved, keeps the welcome pages showing.
        return getPreferences().getInt(KEY_WELCOME_STATE, 0) != WELCOME_SHOWN;
    }

    public void setWelcomeState(int state) {
        getPreferences().edit().putInt(KEY_WELCOME_STATE, state).apply();
    }
}
