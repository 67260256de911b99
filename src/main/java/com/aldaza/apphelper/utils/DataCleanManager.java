/*
 * Wipes the app's own stored data, directory by directory, and then posts a bus event for the
 * restart dialog.
 */
package com.aldaza.apphelper.utils;

import android.content.Context;

import com.aldaza.apphelper.base.BaseApplication;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class DataCleanManager {

    /**
     * Clears the app's caches, files, preferences and databases, then asks for the restart dialog
     * with "show_restart_dialog".
     */
    public static void clearAllData() {
        Context context = BaseApplication.appContext;
        deleteContents(context.getCacheDir());
        // The external cache may be null when no external storage is mounted; deleteContents skips
        // a null folder.
        deleteContents(context.getExternalCacheDir());
        deleteContents(context.getFilesDir());
        File prefsDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        File[] prefs = prefsDir.listFiles();
        if (prefs != null) {
            for (File file : prefs) {
                String name = file.getName().replace(".xml", "");
                // Clearing through the SharedPreferences object also empties its in-memory copy,
                // which deleting the file alone would leave for later writes to restore.
                context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
                file.delete();
            }
        }
        for (String database : context.databaseList()) {
            context.deleteDatabase(database);
        }
        EventBus.getDefault().post("show_restart_dialog");
    }

    private static void deleteContents(File dir) {
        // Only the folder's contents are deleted; the folder itself stays.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                FileUtils.deleteRecursively(file);
            }
        }
    }
}
