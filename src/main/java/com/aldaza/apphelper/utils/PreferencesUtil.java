/*
 * Wraps the default SharedPreferences of BaseApplication.appContext with typed getters and
 * setters. Each call fetches the preferences again, and each write is a one-key edit.
 */
package com.aldaza.apphelper.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.aldaza.apphelper.base.BaseApplication;

/**
 * The app's settings, kept in its default SharedPreferences.
 */
public class PreferencesUtil {

    private static SharedPreferences preferences() {
        // The app context must be set before any call.
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext);
    }

    public static String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but the new value can be read at once through
        // the same preferences.
        preferences().edit().putString(key, value).apply();
    }

    public static int getInt(String key) {
        // A missing key reads as 0.
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }
}
