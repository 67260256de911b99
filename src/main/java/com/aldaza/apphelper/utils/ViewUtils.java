package com.aldaza.apphelper.utils;

import android.view.View;

import com.aldaza.apphelper.R;

public class ViewUtils {

    /**
     * Scales a view to 1.1 while it has focus and back to 1.0 after, over 300 ms.
     */
    public static void scaleOnFocus(View view, boolean hasFocus) {
        float scale = hasFocus ? 1.1f : 1.0f;
        // Each call animates from the current scale, so quick focus changes glide instead of
        // jumping.
        view.animate().scaleX(scale).scaleY(scale).setDuration(300).start();
    }

    /**
     * As scaleOnFocus, and gives the parent the focused or plain item frame.
     */
    public static void scaleOnFocusWithFrame(View parent, View view, boolean hasFocus) {
        // The frame changes at once, while the scale animates after it.
        parent.setBackgroundResource(hasFocus ? R.drawable.item_home : R.drawable.item_home_false);
        scaleOnFocus(view, hasFocus);
    }
}
