/*
 * Reads an installed app's channel from its manifest meta-data, and checks whether the market
 * config held in BaseApplication gives a package any channel IDs.
 */
package com.aldaza.apphelper.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.aldaza.apphelper.base.BaseApplication;
import com.aldaza.apphelper.entity.AllApp;
import com.aldaza.apphelper.entity.AppMarketConfig;
import com.aldaza.apphelper.entity.BannerHotApp;

public class AppChannelUtil {

    /**
     * The installed app's UMENG_CHANNEL meta-data, or "" when the app or the value is absent.
     */
    public static String getChannel(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                // Meta-data values may be numbers or booleans; String.valueOf turns, for example,
                // the integer 7 into "7".
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "";
    }

    /**
     * True when the market config lists channel IDs for this package.
     */
    public static boolean isLoadChannel(String packageName) {
        // Without a loaded market config, no package has channels.
        if (BaseApplication.appMarketConfigBean == null || BaseApplication.appMarketConfigBean.getAppMarketConfig() == null) {
            return false;
        }
        AppMarketConfig config = BaseApplication.appMarketConfigBean.getAppMarketConfig();
        if (config.getAllApps() != null) {
            for (AllApp app : config.getAllApps()) {
                // packageName must not be null. An entry with an empty channel ID does not end the
                // search; a later entry for the same package, here or among the banner apps, can
                // still return true.
                if (packageName.equals(app.getPackageName()) && app.getChannelID() != null && !app.getChannelID().isEmpty()) {
                    return true;
                }
            }
        }
        if (config.getBannerHotApps() != null) {
            for (BannerHotApp app : config.getBannerHotApps()) {
                if (packageName.equals(app.getPackageName()) && app.getChannelID() != null && !app.getChannelID().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }
}
