/*
 * Shows a custom toast with a spinning animation while background processes not on a saved
 * whitelist are killed, then reports how much memory was freed. showCleanToast inflates the view,
 * stores the message and animation views in static fields, and calls cleanBackgroundApps.
 * cleanBackgroundApps kills processes, samples available memory before and after, and posts both
 * figures to resultHandler with a 1.5-second delay. ToastResultHandler then reads the static
 * killedProcessCount and messageView to set the result text, stops the animation, and cancels the
 * toast five seconds later. Because these fields are shared statics, a second call before the
 * message arrives replaces the views and count that the pending message will use.
 */
package com.aldaza.apphelper.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldaza.apphelper.R;
import com.aldaza.apphelper.base.BaseApplication;
import com.aldaza.apphelper.view.CircleAnimationView;

import java.util.List;

public class ToastUtil {

    public static CustomToast cleanToast;
    public static Context appContext;
    public static TextView messageView;
    public static CircleAnimationView circleAnimationView;
    /**
     * This is reset at the start of each cleanup and read later by the handler to choose between
     * the "already optimal" text and the freed-memory text.
     */
    public static int killedProcessCount = 0;

    public static void showCleanToast(Context context) {
        // The toast and inflater use BaseApplication's application context; the context argument
        // is only passed on to the cleanup.
        cleanToast = new CustomToast(BaseApplication.appContext);
        LayoutInflater inflater = (LayoutInflater) BaseApplication.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView = inflater.inflate(R.layout.item_clean_cache_tosk, null);
        messageView = toastView.findViewById(R.id.message);

        messageView.setText("准备释放空间");
        circleAnimationView = toastView.findViewById(R.id.circleAnimationView);
        circleAnimationView.setCenterImageView(R.mipmap.ico_speed);
        circleAnimationView.startAnimations();
        // The cleanup runs synchronously on the calling thread before the toast is shown; only its
        // result message is delayed.
        cleanBackgroundApps(context);

        cleanToast.setView(toastView);
        cleanToast.setGravity(Gravity.BOTTOM, 0, 80);
        cleanToast.setDuration(5000);
        cleanToast.show();
    }

    public static void cleanBackgroundApps(Context context) {
        appContext = context;
        // Counts this cleanup's kills only.
        killedProcessCount = 0;

        // The whitelist is a JSON string array stored under "whitePackage". When it is absent or
        // empty, every eligible package is killed.
        List<String> whitePackageList = null;
        String whitePackageString = PreferencesUtil.getString("whitePackage", null);
        if (whitePackageString != null) {
            Gson gson = new Gson();
            whitePackageList = gson.fromJson(whitePackageString, new WhitePackageListType().getType());
        }

        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = null;
        //得到正在运行的进行信息清单
        List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
        //得到正在运行的服务信息
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
        //获取系统可用内存(清理前)
        long freeMemBefore = getAvailableMemory();

        PackageManager pm = appContext.getPackageManager();
        if (processList != null) {
            for (int i = 0; i < processList.size(); i++) {
                ActivityManager.RunningAppProcessInfo procInfo = processList.get(i);
                // Larger importance values mean less important processes, so foreground and
                // visible processes are skipped and only service, cached and similar processes are
                // cleaned.
                if (procInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    // Each package of each process is handled separately, so a package shared by
                    // two processes is killed and counted twice; the counter tracks kill requests,
                    // not distinct processes.
                    for (int m = 0; m < procInfo.pkgList.length; m++) {
                        packageName = procInfo.pkgList[m];//包名

                        String name = null;//应用名
                        try {
                            // The lookup throws NameNotFoundException for packages that are not
                            // installed; those are printed and skipped without being killed.
                            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
                            name = pm.getApplicationLabel(ai).toString();

                            //杀死所有与包名有关的所有进程
                            if (whitePackageList != null && whitePackageList.size() > 0) {
                                if (!whitePackageList.contains(packageName)) {
                                    activityManager.killBackgroundProcesses(packageName);
                                    killedProcessCount += 1;
                                }
                            } else {
                                activityManager.killBackgroundProcesses(packageName);
                                killedProcessCount += 1;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        //获取系统可用内存(清理后)
        long freeMemAfter = getAvailableMemory();

        // Both figures are megabytes, so the int casts keep them whole. For example, 1830 before
        // and 1912 after later shows "已释放82M内存".
        Message message = new Message();
        message.arg1 = (int) freeMemBefore;
        message.arg2 = (int) freeMemAfter;
        resultHandler.sendMessageDelayed(message, 1500L);
    }

    /**
     * 获得系统可用内存，返回MB
     */
    public static long getAvailableMemory() {
        // This relies on appContext having been set by cleanBackgroundApps.
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        // Integer division by 1,048,576 converts bytes to whole megabytes, so 3,221,225,472 bytes
        // gives 3072.
        return memoryInfo.availMem / (1024 * 1024);
    }

    /**
     * Handler(Callback) binds to the Looper of whichever thread first initialises ToastUtil, and
     * messages are processed on that thread.
     */
    public static Handler resultHandler = new Handler(new ToastResultHandler());

    public static class ToastResultHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            final long before = msg.arg1;
            final long after = msg.arg2;
            if (killedProcessCount == 0) {
                messageView.setText("已达最佳状态");
            } else {
                // The text shows after minus before in megabytes, using the two figures passed in
                // arg1 and arg2.
                messageView.setText("已释放" + (after - before) + "M内存");
            }
            if (circleAnimationView != null) {
                circleAnimationView.stopAnimations();
            }
            Handler handler = new Handler(Looper.getMainLooper());
            // The toast is dismissed on the main looper five seconds after the result text
            // appears.
            handler.postDelayed(new DismissToastTask(), 5000);
            return false;
        }

        public class DismissToastTask implements Runnable {
            @Override
            public void run() {
                cleanToast.cancel();
            }
        }
    }

    /**
     * Subclassing TypeToken keeps the List<String> type argument so Gson can deserialise the
     * stored JSON into a typed list.
     */
    public static class WhitePackageListType extends TypeToken<List<String>> {
    }
}
