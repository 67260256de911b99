/*
 * Helpers for floating views. One builds window parameters for a full-width, content-height
 * overlay anchored bottom-left; the other two run matching 100 ms scale animations that enlarge a
 * view slightly and then restore it.
 */
package com.aldaza.apphelper.utils;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;

public class UIViewUtils {

    public static WindowManager.LayoutParams createWrapLayoutParams() {
        // TYPE_PHONE creates an overlay window. FLAG_NOT_FOCUSABLE keeps key input going to the
        // windows behind it, and TRANSLUCENT lets transparent areas of the view show through.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        return layoutParams;
    }

    /**
     * The view scales to 110% width and 105% height; ViewNormal animates both axes back to 1.
     */
    public static void ViewLarge(View view) {
        ViewCompat.animate(view)
                .setDuration(100)
                .scaleX(1.1f)
                .scaleY(1.05f)
                .start();
    }

    public static void ViewNormal(View view) {
        ViewCompat.animate(view)
                .setDuration(100)
                .scaleX(1f)
                .scaleY(1f)
                .start();
    }
}
