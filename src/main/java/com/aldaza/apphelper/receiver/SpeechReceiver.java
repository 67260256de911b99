/*
 * Answers any broadcast it receives by reading the stored voice_switch setting and sending a new
 * broadcast that carries it under the extra key voice_switch.
 */
package com.aldaza.apphelper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.aldaza.apphelper.utils.PreferencesUtil;

public class SpeechReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean request = intent.getExtras().getBoolean("request");
        String name = intent.getExtras().getString("package_name");

        // The value comes from PreferencesUtil, so it reflects whatever was last saved there, not
        // anything in the incoming intent.
        int voiceSwitch = PreferencesUtil.getInt("voice_switch");
        Log.e("广播-->语音", request + "==" + voiceSwitch);

        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("voice_switch", voiceSwitch);

        resultIntent.putExtras(bundle);
        context.sendBroadcast(resultIntent);

    }
}
