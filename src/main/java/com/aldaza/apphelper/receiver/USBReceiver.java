/*
 * Reacts to storage broadcasts. Every action first triggers
 * ServiceStartupHelper.startCoreServices. A media-mounted event then saves the mount path under
 * UsbPath in preferences, and an unmounted or eject event clears that entry to an empty string.
 * isMounted scans /proc/mounts and is used here only to log whether the new mount is listed.
 */
package com.aldaza.apphelper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.aldaza.apphelper.ui.ServiceStartupHelper;
import com.aldaza.apphelper.utils.LogUtils;
import com.aldaza.apphelper.utils.PreferencesUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class USBReceiver extends BroadcastReceiver {

    /**
     * Returns true when any line of /proc/mounts contains path as a substring, so a path also
     * matches a longer mount point that begins with it. Read errors are printed and yield false.
     */
    public static boolean isMounted(String path) {
        boolean mounted = false;
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/mounts"));
            try {
                String readLine;
                while ((readLine = bufferedReader.readLine()) != null) {
                    if (readLine.contains(path)) {
                        mounted = true;
                        break;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                bufferedReader.close();
                return false;
            } catch (Throwable throwable) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                throw throwable;
            }
            bufferedReader.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        } catch (Throwable e) {
            try {
                e.printStackTrace();
            } catch (Exception printException) {
                printException.printStackTrace();
            }
        }
        return mounted;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.log("action = " + action);
        // Runs before the action checks, so core services are started for every broadcast this
        // receiver gets, not only for mounts.
        ServiceStartupHelper.startCoreServices(context, action);
        if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {//判断为挂载action
            Uri data = intent.getData();
            // The mount point is the path part of the intent's data URI; an empty path returns
            // early and leaves the stored value unchanged.
            String mountPath = data.getPath();//获取挂载路径
            LogUtils.log("mountPath = " + mountPath);
            if (TextUtils.isEmpty(mountPath))
                return;
            // Later readers of UsbPath see the most recent mount, because a second mount
            // overwrites the first.
            PreferencesUtil.putString("UsbPath", mountPath);
            LogUtils.log("onReceive: U盘挂载" + isMounted(mountPath));
        } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED) || action.equals(Intent.ACTION_MEDIA_EJECT)) {//判断为已移除action
            LogUtils.log("onReceive: U盘移除了");
            // An empty string marks that no drive is mounted; the key itself is kept rather than
            // removed.
            PreferencesUtil.putString("UsbPath", "");
        }
    }

}
