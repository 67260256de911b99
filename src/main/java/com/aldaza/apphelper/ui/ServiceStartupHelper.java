package com.aldaza.apphelper.ui;

import android.content.Context;
import android.content.Intent;

import com.aldaza.apphelper.receiver.SpeechService;
import com.aldaza.apphelper.utils.LogUtils;

public class ServiceStartupHelper {

    /**
     * Starts the app's background services; from names the caller for the log.
     */
    public static void startCoreServices(Context context, String from) {
        // The from value only labels the log line.
        LogUtils.log("startCoreServices from " + from);
        // Only IllegalStateException is caught; any other failure reaches the caller.
        try {
            context.startService(new Intent(context, SpeechService.class));
        } catch (IllegalStateException e) {
            // Android 8+ refuses starts while the app is in the background.
            LogUtils.log("startCoreServices: " + e);
        }
    }
}
