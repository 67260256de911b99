/*
 * Writes each message to logcat at info level under the tag apphelper.
 */
package com.aldaza.apphelper.utils;

import android.util.Log;

public class LogUtils {
    public static void log(String message) {
        Log.i("apphelper", message);
    }
}
