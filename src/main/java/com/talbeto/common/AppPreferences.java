/*
 * Static wrapper over one private SharedPreferences file. initPreferences must run before any
 * other method, because every method uses the preferences field, which is null until then.
 */
package com.talbeto.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存储
 */
public class AppPreferences {
    private static final String PREF_NAME = "app_config";
    private static SharedPreferences preferences;

    public static void initPreferences(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringValue(String key) {
        return preferences.getString(key, null);
    }

    public static void setStringValue(String key, String value) {
        // apply() updates the in-memory values at once and writes the file in the background.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * A missing key returns 0, not null, despite the boxed return type; getLongValue behaves the
     * same way with 0L.
     */
    public static Integer getIntegerValue(String key) {
        return preferences.getInt(key, 0);
    }

    public static void setIntegerValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static Long getLongValue(String key) {
        return preferences.getLong(key, 0L);
    }

    public static void setLongValue(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static void delete(String key) {
        preferences.edit().remove(key).apply();
    }

    public static void clearAllConfig() {
        preferences.edit().clear().apply();
    }
}
