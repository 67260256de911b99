/*
 * On a boot-completed broadcast this receiver waits 200 ms. It then schedules an alarm that opens
 * the app's launch activity 200 ms later and kills the current process, so the app comes back up
 * in a fresh process after boot.
 */
package com.aldaza.apphelper.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class BootBroadcastReceiver extends BroadcastReceiver {
    public final String logTag = "AutoStartReceiver"; //log tag
    public final String bootAction = "android.intent.action.BOOT_COMPLETED"; //开机启动key值

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(logTag, intent.getAction());
        if (bootAction.equals(intent.getAction())) {
            // A Handler made this way binds to the calling thread's looper, and onReceive runs on
            // the main thread, so the runnable runs there too.
            Handler handler = new Handler();
            //延迟200毫秒后重启App
            handler.postDelayed(new RestartRunnable(context), 200);
        }
    }


    /**
     * 重启App
     */
    public class RestartRunnable implements Runnable {
        public final Context context;

        public RestartRunnable(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The alarm has to be set before killProcess, because nothing after that call runs.
            // RTC uses wall-clock time and does not wake a sleeping device.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 200, PendingIntent.getActivity(
                    context, 0, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE));
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

}
