/*
 * Service that, while it exists, holds a dynamically registered receiver that answers broadcasts
 * with the saved voice_switch value, in the same way as SpeechReceiver. The receiver is created
 * and registered in onCreate and unregistered in onDestroy, so it lives as long as the service.
 */
package com.aldaza.apphelper.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.aldaza.apphelper.utils.PreferencesUtil;

public class SpeechService extends Service {
    public VoiceSwitchReceiver voiceReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients can start this service but cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        voiceReceiver = new VoiceSwitchReceiver();
        IntentFilter filter = new IntentFilter();
        //动态注册
        registerReceiver(voiceReceiver, filter);
        super.onCreate();
    }


    /**
     * An inner, non-static class, so onReceive can call the enclosing service's sendBroadcast
     * directly.
     */
    public class VoiceSwitchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean request = intent.getExtras().getBoolean("request");
            String name = intent.getExtras().getString("package_name");
            int voiceSwitch = PreferencesUtil.getInt("voice_switch");
            Log.e("广播----------", request + "==" + voiceSwitch);

            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("voice_switch", voiceSwitch);

            resultIntent.putExtras(bundle);
            sendBroadcast(resultIntent);

        }
    }

    @Override
    public void onDestroy() {
        if (voiceReceiver != null) {
            // Pairs with registerReceiver in onCreate; skipping it would leave the receiver
            // registered after the service is gone.
            unregisterReceiver(voiceReceiver);
        }
        super.onDestroy();
    }
}
