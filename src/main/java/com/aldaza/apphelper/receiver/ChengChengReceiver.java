package com.aldaza.apphelper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.aldaza.apphelper.utils.PreferencesUtil;

public class ChengChengReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // getExtras() returns null when the intent carries no extras, which throws here. request and
        // name are read but not used.
        boolean request = intent.getExtras().getBoolean("request");
        String name = intent.getExtras().getString("package_name");
        int voiceSwitch = PreferencesUtil.getInt("voice_switch");
        Log.e("广播-->>发送传递给橙橙", "" + voiceSwitch);
        Intent resultIntent = new Intent();
        // The concatenated action is "action.ikantvdesk.send.chengchengtv"; the reply carries only
        // voice_switch.
        resultIntent.setAction("action.ikantvdesk.send." +
                "chengcheng" + "tv");
        Bundle bundle = new Bundle();
        bundle.putInt("voice_switch", voiceSwitch);
        resultIntent.putExtras(bundle);
        context.sendBroadcast(resultIntent);

    }
}
