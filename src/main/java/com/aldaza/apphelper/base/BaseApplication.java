/*
 * Process-wide setup and state: onCreate initialises the utility library, records the singleton
 * and context, opens the apphelper.db database and fills the static app lists once. Everything
 * static here is shared by all screens and stays null or empty until onCreate has run.
 */
package com.aldaza.apphelper.base;

import android.app.Application;
import android.content.Context;

import com.aldaza.apphelper.dao.ApplicationDirectDao;
import com.aldaza.apphelper.dao.DaoMaster;
import com.aldaza.apphelper.dao.DaoSession;
import com.aldaza.apphelper.entity.AppInfo;
import com.aldaza.apphelper.entity.AppMarketConfigBean;
import com.aldaza.apphelper.entity.LaunchConfigBean;
import com.aldaza.apphelper.entity.UserConfigModel;
import com.aldaza.apphelper.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {
    public static Context appContext;
    /**
     * Set from the fetched config document by HttpHelper.loadAsyncData on a worker thread; null
     * until that succeeds.
     */
    public static AppMarketConfigBean appMarketConfigBean;
    public static LaunchConfigBean launchConfigBean;
    public static UserConfigModel userConfig;
    /**
     * The market's reload writes homeAppList and launcherSystemApps while the popups read appList
     * and systemAppList, so each pair is one list under two names.
     */
    public static List<AppInfo> appList = new ArrayList<>();
    public static List<AppInfo> homeAppList = appList;
    public static List<AppInfo> systemAppList = new ArrayList<>();
    public static List<AppInfo> launcherSystemApps = systemAppList;
    /**
     * Every launchable app, user and system.
     */
    public static List<AppInfo> appInfoList = new ArrayList<>();

    private static BaseApplication instance;
    private DaoSession daoSession;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // blankj's Utils first: FileUtils' static block reads Utils.getApp().
        com.blankj.utilcode.util.Utils.init(this);
        instance = this;
        appContext = this;
        // DevOpenHelper drops and recreates every table when the schema version rises, so stored
        // quick-launch rows do not survive an upgrade.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "apphelper.db");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        // Cleared and refilled in place rather than reassigned, so the alias homeAppList keeps
        // pointing at the filled list.
        appList.clear();
        appList.addAll(AppUtils.getHomeAppList(this, daoSession));
        systemAppList.clear();
        systemAppList.addAll(AppUtils.getLauncherSystemApps());
        // A separate list: user apps first, then system apps, copied at this moment.
        appInfoList.clear();
        appInfoList.addAll(appList);
        appInfoList.addAll(systemAppList);
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public ApplicationDirectDao getApplicationDirectDao() {
        return daoSession.getApplicationDirectDao();
    }
}
