/*
 * Contract for animation types that return the animators to run on a view.
 */
package com.aldaza.apphelper.view;

import android.animation.Animator;
import android.view.View;

/**
 * @功能描述: 动画基类
 */
public interface BaseAnimation {
    Animator[] getAnimators(View view);
}
