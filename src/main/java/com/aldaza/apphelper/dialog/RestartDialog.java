package com.aldaza.apphelper.dialog;

import android.content.Context;
import android.content.Intent;

import com.aldaza.apphelper.R;

/**
 * Says that the app's data was cleared and offers to restart the app: its launch activity opens
 * again in a fresh task.
 */
public class RestartDialog extends BaseDialog {
    public RestartDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_restart);
        findViewById(R.id.restartBtn).setOnClickListener(v -> {
            // Needs this package to have a launch activity; the call returns null otherwise.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // NEW_TASK lets a non-activity context start it. CLEAR_TASK removes the old task's
            // activities so the app starts over.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            dismiss();
        });
        findViewById(R.id.cancelBtn).setOnClickListener(v -> dismiss());
    }
}
