package com.sellarel.mcloud.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * A preferences file of its own (named by {@link #getConfigKey()}), read and written as a map of
 * keys to values.
 */
public abstract class PreferenceStore {

    protected abstract Context getContext();

    /**
     * The name of the preferences file.
     */
    protected abstract String getConfigKey();

    protected SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(getConfigKey(), Context.MODE_PRIVATE);
    }

    /**
     * All stored values.
     */
    public HashMap<String, Object> readAll() {
        return new HashMap<String, Object>(getPreferences().getAll());
    }

    /**
     * Stores the values in the background.
     */
    public void write(Map<String, Object> values) {
        fill(getPreferences().edit(), values).apply();
    }

    /**
     * Stores the values at once; false when the write failed.
     */
    public boolean commit(Map<String, Object> values) {
        return fill(getPreferences().edit(), values).commit();
    }

    private static SharedPreferences.Editor fill(SharedPreferences.Editor editor, Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                editor.putString(key, String.valueOf(value));
            }
        }
        return editor;
    }

    /**
     * The stored value, or the default when there is none.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(String key, T defValue) {
        Object value = getPreferences().getAll().get(key);
        return value == null ? defValue : (T) value;
    }

    public String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public Long getLong(String key, Long defValue) {
        return getValue(key, defValue);
    }

    public boolean contains(String key) {
        return getPreferences().contains(key);
    }
}
