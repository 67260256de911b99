/*
 * Broadcast receiver whose onReceive ignores every intent it gets, including boot-completed.
 */
package com.aldaza.apphelper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    public final String bootAction = "android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
