package com.aldaza.apphelper.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * A toast that shows a custom view; a duration over 2000 ms gives the long toast.
 */
public class CustomToast {
    private final Toast toast;

    public CustomToast(Context context) {
        // show must follow setView; a Toast built this way has no view of its own.
        toast = new Toast(context);
    }

    public void setView(View view) {
        toast.setView(view);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    public void setDuration(int durationMillis) {
        // Only two lengths exist; 2000 itself gives short, 3000 gives long.
        toast.setDuration(durationMillis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public void show() {
        toast.show();
    }

    public void cancel() {
        toast.cancel();
    }
}
