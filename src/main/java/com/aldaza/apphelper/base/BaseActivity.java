package com.aldaza.apphelper.base;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;

public class BaseActivity extends Activity {

    /**
     * Scales a view to 1.1 while it has focus and back to 1.0 when it loses it, over 300 ms. Frames
     * that arrive while the activity is finishing are dropped.
     */
    public void configTabText(View view, boolean hasFocus) {
        // Each change starts from the other's end value, not the current scale. A focus swap in
        // mid-animation therefore jumps to 1.0 or 1.1 before it animates.
        ValueAnimator animator = hasFocus ? ValueAnimator.ofFloat(1.0f, 1.1f) : ValueAnimator.ofFloat(1.1f, 1.0f);
        animator.setDuration(300);
        // The listener outlives this call and runs on every frame for the whole 300 ms.
        animator.addUpdateListener(animation -> {
            // Stops touching the view once the activity is finishing, since frames can still
            // arrive after that.
            if (isFinishing()) {
                return;
            }
            view.setScaleX((Float) animation.getAnimatedValue());
            view.setScaleY((Float) animation.getAnimatedValue());
        });
        animator.start();
    }
}
