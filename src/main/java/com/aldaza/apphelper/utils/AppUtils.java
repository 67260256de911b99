/*
 * Gathers app helpers used across screens. It installs an apk through the system installer and
 * checks whether an app is installed, by package name or by archive. It lists launchable user or
 * system apps and builds the child-mode list from lock flags in BaseApplication.launchConfigBean.
 * It also converts icons to and from Base64 PNG text. Every launcher list comes from the one
 * PackageManager query in getLauncherApps, which the user, home and child-mode lists build on.
 */
package com.aldaza.apphelper.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.aldaza.apphelper.base.BaseApplication;
import com.aldaza.apphelper.dao.DaoSession;
import com.aldaza.apphelper.entity.AppInfo;
import com.aldaza.apphelper.entity.FivePlusApp;
import com.aldaza.apphelper.entity.LaunchConfigBean;
import com.aldaza.apphelper.entity.MovieItem;
import com.blankj.utilcode.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppUtils {

    /**
     * Opens the file to everyone, then hands it to the package installer.
     */
    public static void chmodAndInstallApk(Context context, File apkFile) {
        // Lets other processes, the installer among them, read the file before the intent is sent.
        modifyPermissions(apkFile.getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context may be the application context, which can start activities
        // only in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(FileUtils.getFileUri(intent, apkFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Makes the file or folder readable, writable and executable by all, as chmod 777 does.
     */
    public static void modifyPermissions(String path) {
        File file = new File(path);
        // The false argument applies each permission bit to everyone, not only to the owner.
        file.setReadable(true, false);
        file.setWritable(true, false);
        file.setExecutable(true, false);
    }

    /**
     * Takes a package name or the path of an .apk file; for a path, the archive's package is
     * checked.
     */
    public static boolean isPackageInstalled(String packageNameOrPath) {
        if (packageNameOrPath == null || packageNameOrPath.isEmpty()) {
            return false;
        }
        // A slash marks a file path. That branch reads the archive's package and calls back here
        // with the bare name, which has no slash, so the recursion stops after one step.
        if (packageNameOrPath.contains("/")) {
            return SystemCtrlUtil.isApkInstalled(new File(packageNameOrPath));
        }
        try {
            BaseApplication.appContext.getPackageManager().getPackageInfo(packageNameOrPath, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns 0 when the package is missing or any other error occurs, so 0 means unknown as well
     * as absent.
     */
    public static int getVersionCodeQuietly(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static List<AppInfo> getLauncherUserApps() {
        return getLauncherApps(false);
    }

    public static List<AppInfo> getLauncherSystemApps() {
        return getLauncherApps(true);
    }

    /**
     * The apps of the home: the user's launchable apps.
     */
    public static List<AppInfo> getHomeAppList(Context context, DaoSession dbtools) {
        return getLauncherUserApps();
    }

    /**
     * The user apps that child mode offers: those the launch config locks (lock_switch 1) are left
     * out.
     */
    public static List<AppInfo> filterChildModelList() {
        // The locked packages are gathered from the movie row, the recreation apps and the
        // FivePlusApp list, and any of the three lists may be absent.
        Set<String> locked = new HashSet<>();
        LaunchConfigBean config = BaseApplication.launchConfigBean;
        if (config != null) {
            List<MovieItem> items = new ArrayList<>();
            if (config.getMovieMode() != null && config.getMovieMode().getMovies() != null) {
                items.addAll(config.getMovieMode().getMovies());
            }
            if (config.getRecreationModel() != null && config.getRecreationModel().getAppsList() != null) {
                items.addAll(config.getRecreationModel().getAppsList());
            }
            // Example: a movie item for package X with lock_switch 1 puts X in the set, and X then
            // drops out of the result; any other switch value keeps it in.
            for (MovieItem item : items) {
                if (item != null && item.getLock_switch() == 1) {
                    locked.add(item.getPackageName());
                }
            }
            if (config.getLauncherConfig() != null && config.getLauncherConfig().getFivePlusApps() != null) {
                for (FivePlusApp app : config.getLauncherConfig().getFivePlusApps()) {
                    if (app != null && app.getLock_switch() == 1) {
                        locked.add(app.getPackageName());
                    }
                }
            }
        }
        // With no config the set is empty, and every launchable user app is returned.
        List<AppInfo> result = new ArrayList<>();
        for (AppInfo info : getLauncherUserApps()) {
            if (!locked.contains(info.getPackageName())) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * PNG bytes of the drawable as Base64 text without line breaks.
     */
    public static String drawableToBase64(Drawable drawable) {
        if (drawable == null) {
            // A null drawable gives null rather than empty text.
            return null;
        }
        byte[] png = ImageUtils.bitmap2Bytes(ImageUtils.drawable2Bitmap(drawable), Bitmap.CompressFormat.PNG, 100);
        // NO_WRAP keeps the text on one line; the DEFAULT decoding in decodeBase64ToDrawable reads
        // it back.
        return Base64.encodeToString(png, Base64.NO_WRAP);
    }

    public static Drawable decodeBase64ToDrawable(String base64) {
        return ImageUtils.bytes2Drawable(Base64.decode(base64, Base64.DEFAULT));
    }

    /**
     * One entry per package that has a launcher activity, user or system apps as asked.
     */
    private static List<AppInfo> getLauncherApps(boolean system) {
        PackageManager pm = BaseApplication.appContext.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        Map<String, AppInfo> apps = new LinkedHashMap<>();
        // Each launcher activity is one ResolveInfo, so an app with several of them appears
        // several times. Only its first entry is kept, with that activity's label and icon, and
        // the LinkedHashMap keeps the query order.
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(intent, 0)) {
            ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;
            // Updated system apps still carry FLAG_SYSTEM, so they count as system apps.
            boolean isSystem = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (isSystem != system || apps.containsKey(applicationInfo.packageName)) {
                continue;
            }
            AppInfo appInfo = new AppInfo();
            appInfo.setName(String.valueOf(resolveInfo.loadLabel(pm)));
            appInfo.setPackageName(applicationInfo.packageName);
            appInfo.setIcon(resolveInfo.loadIcon(pm));
            apps.put(applicationInfo.packageName, appInfo);
        }
        return new ArrayList<>(apps.values());
    }
}
