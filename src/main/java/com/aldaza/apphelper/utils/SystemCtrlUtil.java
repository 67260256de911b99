/*
 * Runs package tasks outside the installer screen: a silent install through the pm command, and a
 * check of whether an archive's package is installed.
 */
package com.aldaza.apphelper.utils;

import android.content.pm.PackageInfo;

import com.aldaza.apphelper.base.BaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class SystemCtrlUtil {

    /**
     * Installs silently with "pm install -r"; true when pm reports Success.
     */
    public static boolean installApk(File apkFile) {
        try {
            Process process = new ProcessBuilder("pm", "install", "-r", apkFile.getAbsolutePath())
                    .redirectErrorStream(true).start();
            StringBuilder output = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line);
            }
            reader.close();
            // Both must hold: exit code 0 and "Success" in the joined output. Any exception gives
            // false.
            return process.waitFor() == 0 && output.toString().contains("Success");
        } catch (Exception e) {
            LogUtils.log("installApk: " + e);
            return false;
        }
    }

    /**
     * Reads the package name inside the archive and asks whether that package is installed.
     */
    public static boolean isApkInstalled(File apkFile) {
        PackageInfo info = BaseApplication.appContext.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
        // An unreadable archive gives null info and so false.
        return info != null && AppUtils.isPackageInstalled(info.packageName);
    }
}
